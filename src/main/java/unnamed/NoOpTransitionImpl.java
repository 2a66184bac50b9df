package unnamed;

/**
 * The fragment transitions that ViewUtils keeps beside the support one: none are run (fragment's
 * own platform implementation is package-private).
 */
public final class NoOpTransitionImpl {
}
