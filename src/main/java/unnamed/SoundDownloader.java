/*
 * Loads the application's sound files on a background thread that its constructors start. run asks
 * the server for the sound names of the current locale, falling back to a built-in list, and for
 * each name either registers an existing local file or calls downloadSound. registerSound fills
 * indexToName and the app-wide soundIndexMap shared through nameToIndex, and loads the file into
 * the app's soundPlayer under the name's list position. Progress, errors and completion are posted
 * as tasks to the main activity's handler, and uiAttached controls the progress and refresh posts.
 */
package unnamed;

import android.os.StatFs;

import isqd.telsanix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public final class SoundDownloader
extends Thread {
    public HashMap<Integer, String> indexToName;
    public OsmandApplication app;
    public boolean uiAttached;
    public HashMap<String, Integer> nameToIndex;

    /**
     * Builds the sound URL from the server host and locale setting, then compares the server's
     * content length with the local length l. Returns "" when they match, after registering the
     * present file, the name after a full download, and "nofile" when the server sends no length,
     * free space is too small or a later step throws; run treats only "nofile" as a failure.
     */
    public final String downloadSound(String string2, int n, long l) {
        String locale = this.app.getSetting("locale");
        String soundLocation = StringUtils.newBuilder("http://").append(this.app.getServerHost()).append("/sound/").append(locale).append("/").toString();
        String fileName = StringUtils.concat(string2, ".mp3");
        URLConnection urlConnection = null;
        URL url = null;
        boolean connected;
        try {
            url = new URL(soundLocation + URLEncoder.encode(fileName, "UTF-8"));
            urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            connected = true;
        }
        catch (MalformedURLException e) {
            this.app.logException(e);
            connected = false;
        }
        catch (IOException e) {
            this.app.logException(e);
            connected = false;
        }
        // a failed connection is not reported as a missing file
        if (!connected) {
            return string2;
        }
        try {
            long contentLength = urlConnection.getContentLength();
            // Equal lengths are taken to mean the local file is already current, so nothing is
            // downloaded.
            if (l == contentLength) {
                this.registerSound(fileName, n, string2);
                return "";
            }
            if (contentLength == -1L) {
                return "nofile";
            }
            StatFs stat = new StatFs(this.app.getBaseContext().getFilesDir().getPath());
            // The block size is widened to long before multiplying, so the free-space product
            // cannot overflow an int.
            if ((long)stat.getBlockSize() * stat.getAvailableBlocks() > contentLength) {
                InputStream input = url.openStream();
                FileOutputStream output = null;
                boolean complete = false;
                try {
                    // Mode 0 is private mode, which overwrites any older file with the same name.
                    output = this.app.appContext.openFileOutput(fileName, 0);
                    byte[] buffer = new byte[1024];
                    int total = 0;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        total += read;
                        long progress = total * 100 / contentLength;
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    complete = true;
                }
                finally {
                    try {
                        input.close();
                    }
                    catch (IOException e) {
                        this.app.logException(e);
                    }
                    // When copying stopped early the partial file is closed and deleted, so a
                    // truncated sound is not left behind; the exception then reaches the catch
                    // below and yields "nofile".
                    if (!complete) {
                        if (output != null) {
                            try {
                                output.close();
                            }
                            catch (IOException e) {
                                this.app.logException(e);
                            }
                        }
                        this.app.appContext.deleteFile(fileName);
                    }
                }
                this.registerSound(fileName, n, string2);
                return string2;
            }
        }
        catch (FileNotFoundException e) {
            this.app.logException(e);
            return "nofile";
        }
        catch (Exception e) {
            this.app.logException(e);
            return "nofile";
        }
        // not enough free space for the file
        return "nofile";
    }

    /**
     * Both maps use the name's position in the list as its index, so the order of names decides
     * the player slot.
     */
    public final void registerSound(String string2, int n, String string3) {
        this.indexToName.put(n, string3);
        this.nameToIndex.put(string3, n);
        this.app.soundPlayer.loadFile(n, string2);
    }

    @Override
    public final void run() {
        // mainActivity is read again before every post and checked for null each time.
        SidemenuSampleActivity sidemenuSampleActivity = this.app.mainActivity;
        if (sidemenuSampleActivity != null && this.uiAttached) {
            sidemenuSampleActivity.handler.post(new SoundDownloadTask(this, ""));
        }
        // Built-in names, used when the server list is unavailable or too short.
        String[] arrstring = new String[]{"alarm2", "logon", "tutum", "gpsconnected", "nogps", "d15", "mario", "rubl", "rublei", "rublya", "gryvna", "gryvni", "gryven", "d0", "d1", "d1a", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9", "d10", "d11", "d12", "d13", "d14", "d15", "d16", "d17", "d18", "d19", "d20", "d30", "d40", "d50", "d60", "d70", "d80", "d90", "d100", "d2e", "d200", "d300", "d400", "d500", "d600", "d700", "d800", "d900", "d1000", "d1000ch", "d1000i", "dpoz", "noname", "bolee3m", "menee3m", "sms_echo", "gromkiy", "telsanix"};
        String[] arrstring2 = arrstring;
        String string2 = this.app.getSetting("locale");
        ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
        String string3 = this.app.postRequest(StringUtils.newBuilder("http://").append(this.app.getServerHost()).append("/sound/").append(string2).append("/config.php").toString(), arrayList);
        // A response containing connectionerror counts as no response, so the built-in list is
        // used.
        if (string3.contains("connectionerror")) {
            string3 = null;
        }
        // the server list is used only when it has more than 10 entries
        if (string3 != null && (arrstring2 = string3.split(",")).length <= 10) {
            arrstring2 = arrstring;
        }
        for (int i = 0; i < arrstring2.length; ++i) {
            String string4 = StringBuilderUtils.appendAll(new StringBuilder(), arrstring2[i], ".mp3");
            File file = new File(this.app.getBaseContext().getFilesDir().getPath(), string4);
            // When this setting is 1, even existing files go through downloadSound, which skips
            // them only if their length matches the server's.
            int n = this.app.getIntSetting("check_sounds_file_at_start");
            if (file.exists() && n != 1) {
                this.registerSound(string4, i, arrstring2[i]);
            } else {
                // Share of names processed so far, truncated; e.g. i = 5 of 50 names gives 10 %.
                String string5 = String.valueOf((int)((double)i / (double)arrstring2.length * 100.0)) + " %";
                SidemenuSampleActivity sidemenuSampleActivity2 = this.app.mainActivity;
                if (sidemenuSampleActivity2 != null && this.uiAttached) {
                    sidemenuSampleActivity2.handler.post(new SoundDownloadTask(this, string5));
                }
                // File.length is 0 for a missing file, so a missing file is downloaded unless the
                // server reports zero length.
                if (this.downloadSound(arrstring2[i], i, file.length()).equals("nofile")) {
                    String string6 = this.app.getLocalizedString(R.string.unable_to_load_audio_file);
                    String string7 = this.app.getLocalizedString(R.string.from_the_server);
                    String string8 = StringBuilderUtils.appendAll(StringBuilderUtils.newBuilder(string6, " "), arrstring2[i], " ", string7);
                    SidemenuSampleActivity sidemenuSampleActivity3 = this.app.mainActivity;
                    // The error notice depends on an activity existing, not on uiAttached.
                    if (sidemenuSampleActivity3 != null) {
                        sidemenuSampleActivity3.handler.post(new SoundErrorTask(this, string8));
                    }
                }
            }
        }
        OsmandApplication osmandApplication = this.app;
        sidemenuSampleActivity = osmandApplication.mainActivity;
        // Completion is announced only when the application's notifySoundsLoaded flag is set.
        if (sidemenuSampleActivity != null && osmandApplication.notifySoundsLoaded) {
            sidemenuSampleActivity.handler.post(new SoundsLoadedTask(this));
        }
        sidemenuSampleActivity = this.app.mainActivity;
        if (sidemenuSampleActivity != null && this.uiAttached) {
            sidemenuSampleActivity.handler.post(new ScreenRefreshTask(this));
        }
    }

    /**
     * Starts the thread immediately; a second start call would throw IllegalThreadStateException.
     */
    public SoundDownloader(OsmandApplication osmandApplication) {
        this.app = osmandApplication;
        this.uiAttached = false;
        this.nameToIndex = osmandApplication.soundIndexMap;
        this.indexToName = new HashMap();
        this.start();
    }

    /**
     * Same as the other constructor but with uiAttached set, so progress and refresh tasks are
     * posted; n is not used.
     */
    public SoundDownloader(OsmandApplication osmandApplication, int n) {
        this.app = osmandApplication;
        this.uiAttached = true;
        this.nameToIndex = osmandApplication.soundIndexMap;
        this.indexToName = new HashMap();
        this.start();
    }
}
