/*
 * Subclass of EmptyNode whose getValue throws a NullPointerException on every call.
 */
package unnamed;

public final class ValueNode
extends EmptyNode {
    public final String getValue() {
        throw null;
    }
}
