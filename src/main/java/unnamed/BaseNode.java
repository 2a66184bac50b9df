package unnamed;

/** Common base of the node classes; it has no members. */
public abstract class BaseNode {
}
