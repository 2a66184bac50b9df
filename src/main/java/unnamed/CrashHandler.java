/*
 * Records uncaught crashes whose cause chain contains a com.facebook stack frame as one JSON file
 * each, written through InstrumentUtility.writeFile. Every crash is then handed on to the handler
 * that was installed before this one. sendCrashReports later lists the report files accepted by
 * CrashFileFilter and keeps those with content and a timestamp. It sends the five newest under
 * "crash_reports" and deletes the local files when the server answers with success true.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.internal.Validate;
import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getCanonicalName();
    /**
     * Receives every crash after this handler has run, whether or not a report was written.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler instance;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void sendCrashReports() {
        // find all the crash reports we own
        File crashDirectory = InstrumentUtility.getInstrumentReportDir();

        // A missing report directory counts as having no files, so an empty array is still sent.
        File[] crashFiles;
        if (crashDirectory == null) {
            crashFiles = new File[0];
        } else {
            crashFiles = crashDirectory.listFiles(new CrashFileFilter());
        }

        // Keep only reports with content and a timestamp
        List<CrashReportFile> sortedReportFiles = new ArrayList<CrashReportFile>();
        for (File file : crashFiles) {
            CrashReportFile crashReportFile = new CrashReportFile(file);
            // Files whose content or timestamp could not be read are neither sent nor deleted
            // here.
            boolean valid = crashReportFile.content != null && crashReportFile.timestamp != null;
            if (valid) {
                sortedReportFiles.add(crashReportFile);
            }
        }

        // Sort them by timestamp, newest first
        Collections.sort(sortedReportFiles, new Comparator<CrashReportFile>() {
            @Override
            public int compare(CrashReportFile file1, CrashReportFile file2) {
                // Compares file2 to file1 to get descending order: timestamps 100 and 200 give
                // 200.compareTo(100) > 0, so the 200 report sorts first. The null branches are not
                // reached because invalid files were filtered out above.
                return file1.timestamp == null ?
                        (-1) : (file2.timestamp == null ? 1 : (file2.timestamp.compareTo(file1.timestamp)));
            }
        });

        // Build a JSONArray of at most five reports for transmission
        final JSONArray crashData = new JSONArray();
        // With eight valid reports, only indexes 0 to 4 go into crashData and the other three stay
        // in the list.
        for (int i = 0; i < sortedReportFiles.size() && i < 5; i++) {
            CrashReportFile file = sortedReportFiles.get(i);
            crashData.put(file);
        }

        // Send off the request; on success delete all the local report files
        final List<CrashReportFile> finalReportFiles = sortedReportFiles;
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                boolean success = false;
                try {
                    if (response.getError() == null) {
                        // A response body without a boolean "success" key throws JSONException,
                        // which is swallowed and leaves every file in place.
                        success = response.getJSONObject().getBoolean("success");

                        if (success) {
                            // Iterates the whole valid list, not only the five sent, so reports
                            // beyond the fifth are deleted on success as well.
                            for (int i = 0; finalReportFiles.size() > i; i ++) {
                                CrashReportFile file = finalReportFiles.get(i);
                                InstrumentUtility.deleteFile(file.path);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
        InstrumentUtility.sendReports("crash_reports", crashData, callback);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only crashes with a com.facebook frame anywhere in the cause chain are stored
        boolean facebookRelated = false;
        Throwable currentEx = ex;
        Throwable prevEx = null;
        // Walks the cause chain. The prevEx check stops the walk when a throwable reports itself
        // as its own cause, which would otherwise repeat forever.
        while (currentEx != null && currentEx != prevEx) {
            for (StackTraceElement element : currentEx.getStackTrace()) {
                // Matches by class-name prefix, and the inner break only ends the frame scan for
                // the current throwable.
                if (element.getClassName().startsWith("com.facebook")) {
                    facebookRelated = true;
                    break;
                }
            }
            if (facebookRelated) {
                break;
            }
            prevEx = currentEx;
            currentEx = currentEx.getCause();
        }

        if (facebookRelated) {
            // touch the SDK state so that it is initialized
            Set<LoggingBehavior> loggingBehaviors = FacebookSdk.getLoggingBehaviors();
            Validate.sdkInitialized();
            Context context = FacebookSdk.getApplicationContext();

            String appVersion = null;
            if (context != null) {
                String packageName = context.getPackageName();
                try {
                    // If the package is not found, appVersion stays null and the app_version key
                    // is left out.
                    appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            String reason = null, callstack = null;
            if (ex != null) {
                // Uses the direct cause's description when there is one, otherwise the thrown
                // exception's own description; deeper causes are not consulted for the reason.
                if (ex.getCause() == null) {
                    reason = ex.toString();
                } else {
                    reason = ex.getCause().toString();
                }

                // Frames of every throwable in the chain are appended one after another into one
                // flat array, which is then stored as its JSON string.
                JSONArray callstackItems = new JSONArray();
                Throwable current = ex;
                Throwable prev = null;
                while (current != null && current != prev) {
                    for (StackTraceElement element : current.getStackTrace()) {
                        callstackItems.put(element.toString());
                    }
                    prev = current;
                    current = current.getCause();
                }
                callstack = callstackItems.toString();
            }
            // Seconds since the epoch: 1234 yields the name crash_log_1234.json, so two reported
            // crashes in the same second get the same name.
            Long timestamp = System.currentTimeMillis() / 1000;
            String filename = new StringBuffer("crash_log_").append(timestamp.toString()).append(".json").toString();

            // callstack is null only when ex is null, so a null throwable writes no file.
            if (callstack != null && timestamp != null) {
                JSONObject content = new JSONObject();

                try {
                    content.put("device_os_version", Build.VERSION.RELEASE);
                    content.put("device_model", Build.MODEL);

                    if (appVersion != null) {
                        content.put("app_version", appVersion);
                    }
                    if (timestamp != null) {
                        content.put("timestamp", timestamp);
                    }
                    if (reason != null) {
                        content.put("reason", reason);
                    }
                    if (callstack != null) {
                        content.put("callstack", callstack);
                    }
                } catch (JSONException e) {
                    // Any failed put discards the whole object, and writeFile receives null
                    // instead of partial content.
                    content = null;
                }
                String contentStr = null;
                if (content != null) {
                    contentStr = content.toString();
                }

                InstrumentUtility.writeFile(filename, contentStr);
            }
        }

        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }

}
