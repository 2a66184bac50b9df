/*
 * Downloads one named file from the update server on a background thread and stores it in app
 * storage, reporting progress and errors through the app. run opens a connection, trying a second
 * host after a connect timeout, then checks the content length and free space. It then streams the
 * body in 1 KB chunks while posting percent updates. All UI work is posted to
 * app.mainActivity.handler, so this thread never touches views directly, and progress shares
 * app.currentDialog with other screens. At the end the dialog is dismissed, the streams are closed
 * and onDownloadComplete receives the file and activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;

import isqd.telsanix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import telsanix.driver.OsmandApplication;

public final class FileDownloadThread extends Thread {
    public String fileName;
    public OsmandApplication app;
    public Activity activity;

    /**
     * The fields are assigned before start() because run reads them at once. new Handler() needs a
     * Looper on the calling thread, so construct this on a looper thread such as the UI thread.
     * The StrictMode policy set afterwards applies to that calling thread, since setThreadPolicy
     * acts on the current thread, not on the download thread.
     */
    public FileDownloadThread(Activity activity, String fileName, OsmandApplication app) {
        Handler h = new Handler();
        this.activity = activity;
        this.app = app;
        this.fileName = fileName;
        start();
        StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
    }

    /**
     * Failures go to the app's exception log instead of being rethrown, so run ends quietly when
     * something goes wrong.
     */
    public final void reportError(Exception e) {
        app.logException(e);
    }

    /**
     * Both paths are made canonical, which resolves dot-dot segments and links, and the target
     * must start with the base plus a separator. For example, base /data/files/src/driver with
     * name ../x resolves to /data/files/src/x and returns false, while name a.apk gives
     * /data/files/src/driver/a.apk and returns true.
     */
    private static boolean isInsideFolder(String base, String name) throws IOException {
        String baseDir = new File(base).getCanonicalPath();
        String target = new File(base + "/" + name).getCanonicalPath();
        return target.startsWith(baseDir + File.separator);
    }

    public final void run() {
        // Without a server session, run does nothing at all.
        if (app.serverSession != null) {
            // The decoded download setting only goes into the log report. The request itself is
            // built from serverHost below.
            String url = URLDecoder.decode(app.getSetting("server_download_adress"));
            String incomingsrc = "";
            String report = DebugLog.join(incomingsrc, "path:", url);
            URL u_rl = null;
            // The base is the http scheme plus serverHost plus /updclient/, and fileName is
            // appended directly, so it must be a path relative to that folder.
            incomingsrc = StringFormatter.concat(StringUtils.newBuilder("http://"), app.serverHost, "/updclient/");
            if (incomingsrc.equals("")) {
                incomingsrc = StringFormatter.concat(StringUtils.newBuilder("http://"), app.serverHost, "/updclient/");
            }

            boolean connect = false;
            URLConnection urlConn = null;
            if (incomingsrc != null) {
                if (fileName != null) {
                    try {
                        u_rl = new URL(incomingsrc + fileName);
                        report = report + " url:" + u_rl;
                        urlConn = u_rl.openConnection();
                        // A five-second connect timeout. A SocketTimeoutException here leads to
                        // the second attempt below, while other exceptions go to the general
                        // catch.
                        urlConn.setConnectTimeout(5000);
                        urlConn.connect();
                        connect = true;
                        report = report + " connect:" + String.valueOf(connect);
                    } catch (SocketTimeoutException timeout) {
                        report = StringBuilderUtils.append(report, " se:").append(timeout.getMessage()).toString();

                        // On timeout, retry against the local update server
                        try {
                            u_rl = new URL("http://192.168.1.100/updclient/" + fileName);
                            urlConn = u_rl.openConnection();
                            urlConn.setConnectTimeout(5000);
                            urlConn.connect();
                        } catch (MalformedURLException malformed) {
                            reportError(malformed);
                        } catch (IOException ioError) {
                            reportError(ioError);
                        }
                        connect = true;
                    } catch (Exception e) {
                        report = StringBuilderUtils.append(report, " e:").append(e.getMessage()).toString();
                        reportError(e);
                    }
                }
            }

            // The report collects the path, URL, connect state or exception messages, and it is
            // written once whatever the outcome.
            app.writeLog(report);
            if (connect) {
                try {
                    String path = "";
                    boolean selld = true;
                    // getContentLength returns -1 when the server sends no length. That case is
                    // treated as a missing file: an error is shown and selld blocks the download.
                    long mFileSize = (long) urlConn.getContentLength();
                    if (mFileSize == -1L) {
                        // Both branches post the same runnable, so the class-name test does not
                        // change what the user sees. The same pattern repeats for every UI post
                        // below.
                        if (this.activity.getClass().getName().endsWith("SampleActivity")) {
                            app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String error = app.getLocalizedString(R.string.error);
                                    String message = app.getLocalizedString(R.string.file_missing);
                                    app.showMessage(activity, error, message);
                                }
                            });
                        } else {
                            app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String error = app.getLocalizedString(R.string.error);
                                    String message = app.getLocalizedString(R.string.file_missing);
                                    app.showMessage(activity, error, message);
                                }
                            });
                        }
                        selld = false;
                    }

                    String state = Environment.getExternalStorageState();
                    final boolean dirs;
                    final boolean dirs1;
                    StatFs statFs;
                    // Only the mounted state sets both flags. In that case the file goes to
                    // src/driver under the app's files directory; in every other state it goes
                    // through openFileOutput.
                    if ("mounted".equals(state)) {
                        dirs = true;
                        dirs1 = true;
                    } else if ("mounted_ro".equals(state)) {
                        dirs = true;
                        dirs1 = false;
                    } else {
                        dirs = false;
                        dirs1 = false;
                    }

                    long endTotalAvailableBlocksMain2;
                    if (dirs && dirs1) {
                        path = this.app.getBaseContext().getFilesDir().getPath();
                        statFs = new StatFs(path);
                        // StatFs is read on the files directory before src/driver is appended.
                        // mkdirs creates that subfolder the first time it is needed.
                        path = path + "/src/driver";
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Free bytes equal block size times available blocks, with both widened to
                        // long first so the product cannot overflow int; for example 4096 times
                        // 500000 gives 2048000000 bytes.
                        endTotalAvailableBlocksMain2 = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
                    } else {
                        statFs = new StatFs(this.app.getBaseContext().getFilesDir().getPath());
                        Environment.getDataDirectory().getPath();
                        endTotalAvailableBlocksMain2 = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
                    }

                    // A file at least as large as the free space is refused, and the user is shown
                    // the shortfall in MB. For example, a 300 MB file with 100 MB free shows 200.
                    // Integer division rounds down, so a shortfall under 1 MB shows as 0.
                    if (endTotalAvailableBlocksMain2 <= mFileSize) {
                        final long mb = (mFileSize - endTotalAvailableBlocksMain2) / 1024L / 1024L;
                        if (this.activity.getClass().getName().endsWith("SampleActivity")) {
                            app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String error;
                                    String text;
                                    // The flash-card wording is used when storage was mounted, and
                                    // the phone wording otherwise.
                                    if (dirs && dirs1) {
                                        error = app.getLocalizedString(R.string.error);
                                        text = app.getLocalizedString(R.string.on_the_flash_card_does_not_have_enough_free_space);
                                        text = text + " " + mb + " " + app.getLocalizedString(R.string.by_removing_unnecessary_files);
                                        app.showMessage(activity, error, text);
                                    } else {
                                        error = app.getLocalizedString(R.string.error);
                                        text = app.getLocalizedString(R.string.phone_does_not_have_enough_free_space);
                                        text = text + " " + mb + " " + app.getLocalizedString(R.string.by_removing_unnecessary_files);
                                        app.showMessage(activity, error, text);
                                    }

                                }
                            });
                        } else {
                            app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String error;
                                    String text;
                                    if (dirs && dirs1) {
                                        error = app.getLocalizedString(R.string.error);
                                        text = app.getLocalizedString(R.string.on_the_flash_card_does_not_have_enough_free_space);
                                        text = text + " " + mb + " " + app.getLocalizedString(R.string.by_removing_unnecessary_files);
                                        app.showMessage(activity, error, text);
                                    } else {
                                        error = app.getLocalizedString(R.string.error);
                                        text = app.getLocalizedString(R.string.phone_does_not_have_enough_free_space);
                                        text = text + " " + mb + " " + app.getLocalizedString(R.string.by_removing_unnecessary_files);
                                        app.showMessage(activity, error, text);
                                    }

                                }
                            });
                        }
                        selld = false;
                    }

                    if (selld) {
                        // The folder check runs only for the files-directory path. openFileOutput
                        // in the other branch rejects names that contain a path separator by
                        // itself. The thrown IOException reaches the outer catch and reportError.
                        if (dirs && dirs1 && !isInsideFolder(path, fileName)) {
                            throw new IOException("Invalid file name: " + fileName);
                        }

                        if (this.activity.getClass().getName().endsWith("SampleActivity")) {
                            this.app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String loading = app.getLocalizedString(R.string.loading2);
                                    app.showProgress(activity, loading);
                                }
                            });
                        } else {
                            this.app.mainActivity.handler.post(new Runnable() {
                                 public void run() {
                                    String loading = app.getLocalizedString(R.string.loading2);
                                    app.showProgress(activity, loading);
                                }
                            });
                        }

                        // openStream makes a second request through u_rl, separate from urlConn.
                        // After the timeout path, u_rl points at the second host.
                        InputStream input = u_rl.openStream();
                        File file;
                        FileOutputStream fos;
                        if (dirs && dirs1) {
                            file = new File(path + "/" + fileName);
                            // createNewFile does nothing when the file already exists, and
                            // FileOutputStream truncates it, so an earlier copy with the same name
                            // is overwritten.
                            file.createNewFile();
                            fos = new FileOutputStream(file);
                        } else {
                            // Mode 0 is private mode, which replaces any existing file with that
                            // name in the app's files directory.
                            fos = this.app.getApplicationContext().openFileOutput(fileName, 0);
                            file = null;
                        }

                        byte[] data = new byte[1024];
                        long total = 0L;

                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += (long) count;
                            // The percentage comes from the running total; for example, 512000 of
                            // 2048000 bytes gives 25. Multiplying by 100 in long keeps large files
                            // from overflowing. One runnable is posted per 1 KB chunk, and each
                            // captures its own final value.
                            final long prgs = 100L * total / mFileSize;
                            if (this.activity.getClass().getName().endsWith("SampleActivity")) {
                                this.app.mainActivity.handler.post(new Runnable() {
                                     public void run() {
                                        String uploaded = app.getLocalizedString(R.string.uploaded);
                                        // An open progress dialog just gets its message updated;
                                        // otherwise a new progress dialog is shown, over
                                        // mainActivity here and over currentActivity in the other
                                        // branch.
                                        if (app.currentDialog != null && app.currentDialog.isShowing()) {
                                            app.currentDialog.setMessage(StringBuilderUtils.append(uploaded, " ").append(prgs).append("%").toString());
                                            app.currentDialog.show();
                                        } else {
                                            app.showProgress(app.mainActivity, StringFormatter.concat(StringBuilderUtils.append(uploaded, " "), prgs, "%"));
                                        }

                                    }
                                });
                            } else {
                                this.app.mainActivity.handler.post(new Runnable() {
                                     public void run() {
                                        String uploaded = app.getLocalizedString(R.string.uploaded);
                                        if (app.currentDialog != null && app.currentDialog.isShowing()) {
                                            app.currentDialog.setMessage(StringBuilderUtils.append(uploaded, " ").append(prgs).append("%").toString());
                                            app.currentDialog.show();
                                        } else {
                                            app.showProgress(app.currentActivity, StringFormatter.concat(StringBuilderUtils.append(uploaded, " "), prgs, "%"));
                                        }

                                    }
                                });
                            }

                            fos.write(data, 0, count);
                        }

                        // Exceptions from closing or from onDownloadComplete are only printed here
                        // and never reach reportError.
                        try {
                            if (this.activity.getClass().getName().endsWith("SampleActivity")) {
                                this.app.mainActivity.handler.post(new Runnable() {
                                     public void run() {
                                        app.dismissDialog();
                                    }
                                });
                            } else {
                                this.app.mainActivity.handler.post(new Runnable() {
                                     public void run() {
                                        app.dismissDialog();
                                    }
                                });
                            }

                            input.close();
                            fos.close();

                            // file is null when openFileOutput was used, so onDownloadComplete
                            // must accept a null file in that case.
                            this.app.onDownloadComplete(file, this.activity);
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }
        }

    }
}
