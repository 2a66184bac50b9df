/*
 * Pairs a ReceiverMode with the bound value's class, both fixed when built.
 */
package unnamed;

/** A receiver mode together with the class of the bound value. */
public class ReceiverBinding {
    public final ReceiverMode mode;
    public final Class valueClass;

    public ReceiverBinding(ReceiverMode mode, Class valueClass) {
        this.mode = mode;
        this.valueClass = valueClass;
    }
}
