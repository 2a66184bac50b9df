package unnamed;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import telsanix.driver.OsmandApplication;

public final class DownloadManagerFactory {

    /**
     * Returns a started queue with a disk cache in the app's cache folder "volley" (Volley.newRequestQueue).
     */
    public static RequestQueue createDownloadManager(OsmandApplication application) {
        HurlStack client = new HurlStack();
        BasicNetwork networkBridge = new BasicNetwork(client);
        DiskBasedCache.FileSupplier cacheDirectory = () -> new File(application.getApplicationContext().getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDirectory), networkBridge);
        // start() stops any workers the queue already has before starting new ones (one cache
        // worker and one network worker per slot), so only one set runs.
        queue.start();
        return queue;
    }
}
