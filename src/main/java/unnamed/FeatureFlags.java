/*
 * Holds one global mutable switch, enabled, which starts out true.
 */
package unnamed;

public final class FeatureFlags {

   public static boolean enabled = true;
}
