/*
 * Mirrors seventeen attribute resource IDs from the AndroidX core library as public static final
 * int fields in this package. Each field takes the value of the androidx.core.R.attr field with
 * the same name, so code here can refer to all of them through one local class.
 */
package unnamed;

public final class AttrIds {

  public static final int alpha = androidx.core.R.attr.alpha;

  public static final int font = androidx.core.R.attr.font;

  /**
   * The font-provider group that follows describes a downloadable font: provider authority,
   * certificates, fetch strategy and timeout, package, query and system font family.
   */
  public static final int fontProviderAuthority = androidx.core.R.attr.fontProviderAuthority;

  public static final int fontProviderCerts = androidx.core.R.attr.fontProviderCerts;

  public static final int fontProviderFetchStrategy = androidx.core.R.attr.fontProviderFetchStrategy;

  public static final int fontProviderFetchTimeout = androidx.core.R.attr.fontProviderFetchTimeout;

  public static final int fontProviderPackage = androidx.core.R.attr.fontProviderPackage;

  public static final int fontProviderQuery = androidx.core.R.attr.fontProviderQuery;

  public static final int fontProviderSystemFontFamily = androidx.core.R.attr.fontProviderSystemFontFamily;

  public static final int fontStyle = androidx.core.R.attr.fontStyle;

  public static final int fontVariationSettings = androidx.core.R.attr.fontVariationSettings;

  public static final int fontWeight = androidx.core.R.attr.fontWeight;

  public static final int lStar = androidx.core.R.attr.lStar;

  public static final int nestedScrollViewStyle = androidx.core.R.attr.nestedScrollViewStyle;

  public static final int queryPatterns = androidx.core.R.attr.queryPatterns;

  public static final int shortcutMatchRequired = androidx.core.R.attr.shortcutMatchRequired;

  public static final int ttcIndex = androidx.core.R.attr.ttcIndex;
}
