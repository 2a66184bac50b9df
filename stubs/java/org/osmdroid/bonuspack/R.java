// Stand-in for osmbonuspack's resources (org.osmdroid.bonuspack.R): osmbonuspack is served only by JitPack,
// not by the registries here. Its two navigation arrows are the app's drawables of the same names.
package org.osmdroid.bonuspack;

public final class R {
    public static final class drawable {
        public static final int twotone_navigation_black_48 = isqd.telsanix.R.drawable.twotone_navigation_black_48;
        public static final int round_navigation_white_48 = isqd.telsanix.R.drawable.round_navigation_white_48;
    }
}
