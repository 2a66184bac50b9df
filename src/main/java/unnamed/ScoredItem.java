/*
 * A mutable holder of one int score, 0 until set.
 */
package unnamed;

/** An item with a score used for sorting. */
public class ScoredItem {
    public int score;
}
