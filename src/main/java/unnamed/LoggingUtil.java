/*
 * Holds a lazily made ClassContextReader, whose getClassContext exposes SecurityManager's
 * protected call-stack view, plus a flag recording that creating it was tried.
 */
package unnamed;

/**
 * slf4j's helper as LoggerAdapter reads it (slf4j keeps its reader of the calling classes private):
 * the reader, made at most once, and the report line on the error stream.
 */
public final class LoggingUtil {
    public static ClassContextReader classContextReader;
    public static boolean readerCreationAttempted;

    /** Gives the classes of the current call stack, innermost first. */
    public static final class ClassContextReader extends SecurityManager {
        @Override
        public Class[] getClassContext() {
            return super.getClassContext();
        }
    }

    public static void report(String message) {
        // Every report line is prefixed with "SLF4J: ".
        System.err.println("SLF4J: " + message);
    }
}
