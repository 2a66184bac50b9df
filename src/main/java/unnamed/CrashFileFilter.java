/*
 * Filters crash report files by name alone; the directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the crash reports CrashHandler writes: crash_log_<seconds>.json.
 */
public final class CrashFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // String.matches must match the whole name. For example, "crash_log_42.json" passes, while
        // "crash_log_.json" and "crash_log_42.json.tmp" fail.
        return name.matches("^crash_log_[0-9]+\\.json$");
    }
}
