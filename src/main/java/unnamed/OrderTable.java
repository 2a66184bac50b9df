/*
 * Only a holder for the nested entry type; the outer class has no state.
 */
package unnamed;

import java.util.HashMap;

/**
 * An order list's rows paired with the number they are sorted by (OrderComparator).
 */
public final class OrderTable {

    public static final class OrderEntry {
        /**
         * sortKey is the only value the comparator looks at; row is the list row's name-to-text
         * map, kept as given.
         */
        public final int sortKey;
        public final HashMap<String, String> row;

        public OrderEntry(int sortKey, HashMap<String, String> row) {
            this.sortKey = sortKey;
            this.row = row;
        }
    }
}
