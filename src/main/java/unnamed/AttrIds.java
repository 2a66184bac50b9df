package unnamed;

/**
 * These are compile-time constants, inlined into classes compiled against them. Changing a value
 * needs those classes recompiled too.
 */
public final class AttrIds {

  public static final int alpha = 2130968620;

  public static final int font = 2130968969;

  public static final int fontProviderAuthority = 2130968971;

  public static final int fontProviderCerts = 2130968972;

  public static final int fontProviderFetchStrategy = 2130968973;

  public static final int fontProviderFetchTimeout = 2130968974;

  public static final int fontProviderPackage = 2130968975;

  public static final int fontProviderQuery = 2130968976;

  public static final int fontProviderSystemFontFamily = 2130968977;

  public static final int fontStyle = 2130968978;

  public static final int fontVariationSettings = 2130968979;

  public static final int fontWeight = 2130968980;

  public static final int lStar = 2130969062;

  public static final int nestedScrollViewStyle = 2130969329;

  public static final int queryPatterns = 2130969414;

  public static final int shortcutMatchRequired = 2130969450;

  public static final int ttcIndex = 2130969640;
}
