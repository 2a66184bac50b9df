/*
 * Unpacks the secondary dex entries of an APK into separate single-entry zip files in a directory.
 * The APK is opened as a ZipFile when the object is built and stays open until close, which
 * try-with-resources can handle. extractDexes walks the entries upward from classes2.dex, writes
 * or reuses one zip per entry and returns the files in numbering order.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Copies an APK's secondary dex files (classes2.dex, classes3.dex, ...) into a directory, each in
 * its own zip, for MultiDexInstaller to add to the class loader.
 */
public final class SecondaryDexExtractor implements Closeable {
    public final File sourceApk;
    public final File dexDir;
    public final ZipFile apk;

    public SecondaryDexExtractor(File sourceApk, File dexDir) throws IOException {
        this.sourceApk = sourceApk;
        this.dexDir = dexDir;
        // Opening here means a missing or broken APK fails the constructor with an IOException.
        this.apk = new ZipFile(sourceApk);
    }

    // Copies present from an earlier run are reused unless forceReload is set
    public ArrayList<File> extractDexes(Context context, boolean forceReload) throws IOException {
        ArrayList<File> files = new ArrayList<>();
        // Starts at 2 because classes.dex is the primary dex; the first missing number ends the
        // scan, so with classes2 and classes4 present only classes2 is returned.
        for (int i = 2; ; i++) {
            ZipEntry entry = apk.getEntry("classes" + i + ".dex");
            if (entry == null) {
                return files;
            }
            // For base.apk and i = 3 the file is base.apk.classes3.zip.
            File out = new File(dexDir, sourceApk.getName() + ".classes" + i + ".zip");
            if (forceReload || !out.isFile()) {
                // Writes to a .tmp file and then renames it, so a copy cut short never carries the
                // final name and is redone on the next call.
                File tmp = new File(dexDir, out.getName() + ".tmp");
                try (InputStream in = apk.getInputStream(entry);
                     ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
                    // Each zip holds its dex under the single name classes.dex, whatever its
                    // number in the APK.
                    zip.putNextEntry(new ZipEntry("classes.dex"));
                    // Copies in 16 KB chunks; n is the count actually read.
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        zip.write(buffer, 0, n);
                    }
                    zip.closeEntry();
                }
                // A failed rename throws, and the files gathered so far are not returned.
                if (!tmp.renameTo(out)) {
                    throw new IOException("Could not rename " + tmp + " to " + out);
                }
            }
            files.add(out);
        }
    }

    @Override
    public void close() throws IOException {
        apk.close();
    }
}
