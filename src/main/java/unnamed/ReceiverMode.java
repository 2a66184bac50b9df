/*
 * A two-valued flag telling whether a binding has a receiver.
 */
package unnamed;

/** Whether a binding has a receiver. */
public enum ReceiverMode {
    NO_RECEIVER, RECEIVER
}
