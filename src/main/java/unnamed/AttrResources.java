package unnamed;

public final class AttrResources {

    public static final int layout_anchorGravity = 2130969072;
    public static final int layout_insetEdge = 2130969127;
    public static final int keylines = 2130969061;
    public static final int statusBarBackground = 2130969492;
    public static final int layout_keyline = 2130969128;
    public static final int layout_behavior = 2130969073;
    public static final int layout_dodgeInsetEdges = 2130969118;
    public static final int layout_anchor = 2130969071;
    public static final int fontProviderFetchStrategy = 2130968973;
    public static final int fontStyle = 2130968978;
    public static final int fontProviderCerts = 2130968972;
    public static final int fontWeight = 2130968980;
    public static final int fontProviderFetchTimeout = 2130968974;
    public static final int fontVariationSettings = 2130968979;
    public static final int fontProviderQuery = 2130968976;
    public static final int alpha = 2130968620;
    public static final int ttcIndex = 2130969640;
    public static final int fontProviderPackage = 2130968975;
    public static final int font = 2130968969;
    public static final int fontProviderAuthority = 2130968971;
    public static final int coordinatorLayoutStyle;

    static {
        coordinatorLayoutStyle = 2130968821;
    }
}
