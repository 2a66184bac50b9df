/*
 * Enumerates source kinds, each keeping the label string given to it.
 */
package unnamed;

public enum AppSourceType {
    UNKNOWN(""),
    APP("app"),
    DEVELOPER("developer");

    public final String label;

    AppSourceType(String string) {
        this.label = string;
    }
}
