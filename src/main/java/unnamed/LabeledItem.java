/*
 * Declares an item that exposes an index, a description and a name.
 */
package unnamed;

public interface LabeledItem {
    public int index();
    public String description();
    public String name();
}
