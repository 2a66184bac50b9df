/*
 * Binding for a given value class with mode ReceiverMode.NO_RECEIVER.
 */
package unnamed;

public class NoReceiverBinding extends ReceiverBinding {
    public NoReceiverBinding(Class valueClass) {
        super(ReceiverMode.NO_RECEIVER, valueClass);
    }


}
