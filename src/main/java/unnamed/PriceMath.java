/*
 * A percent helper for fare rules that takes a share of a value off a base.
 */
package unnamed;

/** Percent arithmetic of the fare rules. */
public final class PriceMath {
    /** base less percent of value, the percent taken of hundred: (10, 300, 100, 300) gives 270. */
    public static double subtractPercent(double percent, double value, double hundred, double base) {
        // Another case: (15, 200, 100, 500) gives 500 - 3000 / 100 = 470; a hundred of 0 yields an
        // infinite or NaN result.
        return base - percent * value / hundred;
    }
}
