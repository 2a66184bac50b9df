/*
 * Each run owns one start and one end RunNode, each pointing back at it; wrapDimension reports
 * wrapSize, which other code sets.
 */
package unnamed;

/**
 * A widget's layout run in one direction as SlackTracker walks it: its start and end nodes and the
 * size it takes when it wraps its content (the constraint solver keeps WidgetRun's graph fields
 * package-private).
 */
public class LayoutRun {
    public final RunNode start = new RunNode(this);
    public final RunNode end = new RunNode(this);
    public long wrapSize;

    public long wrapDimension() {
        return wrapSize;
    }
}
