/*
 * Holds the DEFAULT constants of Policy, Mode and Scheme as static defaults.
 */
package unnamed;

public final class Constants {
    public static final Policy defaultPolicy = Policy.DEFAULT;
    public static final Mode defaultMode = Mode.DEFAULT;
    public static final Scheme defaultScheme = Scheme.DEFAULT;
}
