package unnamed;

/**
 * The run of a layout helper (a barrier or a guideline); SlackTracker's walks stop there.
 */
public class HelperRun extends LayoutRun {
}
