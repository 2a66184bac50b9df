/*
 * Holds shared state arrays for building colour or drawable state lists, which Android matches top
 * down, first match wins.
 */
package unnamed;

/**
 * View state sets used to build tint lists: disabled, checked, pressed, focused and the empty
 * (default) state.
 */
public final class ColorResolver {
    /**
     * A negated attribute matches when that state is absent, so this set matches any view that is
     * not enabled.
     */
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    /**
     * An empty set matches every state, so it must come last in a state list or it hides the
     * entries after it.
     */
    public static final int[] EMPTY_STATE_SET = new int[0];
}
