package unnamed;

import telsanix.driver.OsmandApplication;

public final class DownloadManagerFactory {

    /**
     * Returns a started queue with a disk cache in the directory from CacheDirectorySupplier.
     */
    public static RequestQueue createDownloadManager(OsmandApplication application) {
        ExtendedLegacyHttpClient client = new ExtendedLegacyHttpClient();
        HttpNetwork networkBridge = new HttpNetwork(client);
        CacheDirectorySupplier cacheDirectory = new CacheDirectorySupplier(application.getApplicationContext());
        RequestQueue queue = new RequestQueue(new DiskCache(cacheDirectory), networkBridge);
        // Stops any workers the queue already has before starting new ones, so only one set runs.
        CacheWorker cacheWorker = queue.cacheWorker;
        if (cacheWorker != null) {
            cacheWorker.quit();
        }
        NetworkWorker[] networkWorkers = queue.networkWorkers;
        for (NetworkWorker networkWorker : networkWorkers) {
            if (networkWorker != null) {
                networkWorker.quitRequested = true;
                networkWorker.interrupt();
            }
        }
        queue.cacheWorker = new CacheWorker(queue.cacheQueue, queue.networkQueue, queue.cache, queue.delivery);
        queue.cacheWorker.start();
        // One network worker is started per slot of networkWorkers, so its length sets the thread
        // count.
        for (int i = 0; i < queue.networkWorkers.length; i++) {
            NetworkWorker t = new NetworkWorker(queue.networkQueue, queue.network, queue.cache, queue.delivery);
            queue.networkWorkers[i] = t;
            t.start();
        }
        return queue;
    }
}
