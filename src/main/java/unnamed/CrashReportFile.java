/*
 * Wraps one crash report file. The constructor reads its JSON at once through InstrumentUtility
 * and pulls out the timestamp, so later readers use the fields without reading the file again.
 */
package unnamed;

import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;

import org.json.JSONObject;

/**
 * One stored crash report: its file name, its JSON content (null when unreadable) and the
 * "timestamp" written with it (null when absent). Its text form is the JSON that gets sent.
 */
public final class CrashReportFile {
    public final String path;
    public final JSONObject content;
    public final Long timestamp;

    public CrashReportFile(File file) {
        this.path = file.getName();
        // Only the bare file name is passed on, not the full path.
        this.content = InstrumentUtility.readFile(this.path, true);
        // has() is checked first so that a missing key gives null rather than optLong's fallback
        // of 0.
        this.timestamp = this.content != null && this.content.has("timestamp") ? this.content.optLong("timestamp") : null;
    }

    @Override
    public String toString() {
        return this.content != null ? this.content.toString() : null;
    }
}
