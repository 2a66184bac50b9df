/*
 * A node of a layout dependency graph, tied to one LayoutRun and listing its dependents and a
 * margin.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One end of a LayoutRun in the layout's dependency graph: the nodes that depend on it and its
 * margin to them.
 */
public final class RunNode {
    public final LayoutRun run;
    /**
     * Untyped and empty at first.
     */
    public final ArrayList<Object> dependents = new ArrayList<>();
    /**
     * 0 until set.
     */
    public int margin;

    public RunNode(LayoutRun run) {
        this.run = run;
    }
}
