/*
 * Orders objects by their own compareTo, through a shared singleton instance and a reversed view
 * that delegates to Kotlin's reverse natural order.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE;

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) ComparisonsKt.reverseOrder();
    }

    static {
        INSTANCE = new NaturalOrderComparator();
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Comparable comparable = (Comparable)obj;
        Comparable comparable2 = (Comparable)obj2;
        // A null argument throws here before compareTo runs, and a non-Comparable argument has
        // already failed the casts above.
        Intrinsics.checkNotNull(comparable, "a");
        Intrinsics.checkNotNull(comparable2, "b");
        return comparable.compareTo(comparable2);
    }
}
