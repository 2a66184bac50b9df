package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pairs a lock file with a Java lock that is shared by all holders of the same lock file path.
 */
public final class FileLockHolder {
    public final File lockFile;

    public final Lock lock;

    public final boolean shared;

    public FileChannel channel;

    /**
     * Java locks by absolute lock file path.
     */
    public static final HashMap LOCKS = new HashMap();

    /**
     * Creates a new FileLockHolder.
     * @param identifier name of the lock file, without the ".lck" extension
     * @param lockDir directory of the lock file
     */
    public FileLockHolder(final String identifier, final File lockDir, final boolean shared) {
        // For example, identifier "db" gives the file "db.lck" inside lockDir.
        this.lockFile = new File(lockDir, StringUtils.concat(identifier, ".lck"));

        // Keying by absolute path means relative and absolute forms of the same file share one
        // lock.
        final String lockFileName = lockFile.getAbsolutePath();
        // Lookup and insert happen under the map's monitor, so all holders of one path get the
        // same lock object.
        synchronized (LOCKS) {
            Lock jlock = (Lock) LOCKS.get(lockFileName);
            if (jlock == null) {
                jlock = new ReentrantLock();
                LOCKS.put(lockFileName, jlock);
            }
            this.lock = jlock;
        }

        this.shared = shared;
    }

    /**
     * Closes the file channel, if any, and releases the Java lock.
     */
    public final void release() {
        if (channel != null) {
            try {
                channel.close();
            } catch (final IOException e) {
                // IGNORE
            }
        }

        // The channel is closed first. ReentrantLock.unlock throws IllegalMonitorStateException if
        // the calling thread does not hold the lock.
        lock.unlock();
    }
}
