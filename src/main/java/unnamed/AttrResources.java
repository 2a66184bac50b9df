/*
 * Re-exposes attribute resource ids from the AndroidX coordinatorlayout library as static int
 * fields, so code in this package can refer to them without naming the library's R class. Each
 * value is copied from the library's R.attr when this class is initialised, and none is computed
 * here.
 */
package unnamed;

public final class AttrResources {

    /**
     * Coordinator layout attributes for anchoring, inset edges, keylines, the status bar
     * background and behaviours, each holding the same id as its library counterpart.
     */
    public static final int layout_anchorGravity = androidx.coordinatorlayout.R.attr.layout_anchorGravity;
    public static final int layout_insetEdge = androidx.coordinatorlayout.R.attr.layout_insetEdge;
    public static final int keylines = androidx.coordinatorlayout.R.attr.keylines;
    public static final int statusBarBackground = androidx.coordinatorlayout.R.attr.statusBarBackground;
    public static final int layout_keyline = androidx.coordinatorlayout.R.attr.layout_keyline;
    public static final int layout_behavior = androidx.coordinatorlayout.R.attr.layout_behavior;
    public static final int layout_dodgeInsetEdges = androidx.coordinatorlayout.R.attr.layout_dodgeInsetEdges;
    public static final int layout_anchor = androidx.coordinatorlayout.R.attr.layout_anchor;
    /**
     * Font and font-provider attributes, also read from the coordinatorlayout R class rather than
     * from a separate font library class.
     */
    public static final int fontProviderFetchStrategy = androidx.coordinatorlayout.R.attr.fontProviderFetchStrategy;
    public static final int fontStyle = androidx.coordinatorlayout.R.attr.fontStyle;
    public static final int fontProviderCerts = androidx.coordinatorlayout.R.attr.fontProviderCerts;
    public static final int fontWeight = androidx.coordinatorlayout.R.attr.fontWeight;
    public static final int fontProviderFetchTimeout = androidx.coordinatorlayout.R.attr.fontProviderFetchTimeout;
    public static final int fontVariationSettings = androidx.coordinatorlayout.R.attr.fontVariationSettings;
    public static final int fontProviderQuery = androidx.coordinatorlayout.R.attr.fontProviderQuery;
    /**
     * alpha and ttcIndex come from the same R class, so they hold whatever ids that class assigns
     * to them.
     */
    public static final int alpha = androidx.coordinatorlayout.R.attr.alpha;
    public static final int ttcIndex = androidx.coordinatorlayout.R.attr.ttcIndex;
    public static final int fontProviderPackage = androidx.coordinatorlayout.R.attr.fontProviderPackage;
    public static final int font = androidx.coordinatorlayout.R.attr.font;
    public static final int fontProviderAuthority = androidx.coordinatorlayout.R.attr.fontProviderAuthority;
    /**
     * Declared without a value and assigned in the static block below, which still sets it exactly
     * once when the class is initialised.
     */
    public static final int coordinatorLayoutStyle;

    static {
        coordinatorLayoutStyle = androidx.coordinatorlayout.R.attr.coordinatorLayoutStyle;
    }
}
