/*
 * Holds the Entry type for the list that DateRangeDialog acts on; neither type has members.
 */
package unnamed;

/**
 * A list of entries that DateRangeDialog acts on.
 */
public final class Catalog {

    public static class Entry {
    }
}
