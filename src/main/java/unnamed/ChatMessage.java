/*
 * Immutable record of one chat message: its status, text and sender name, and whether the driver
 * sent it.
 */
package unnamed;

/** One message of the chat with an order's client. */
public final class ChatMessage {
    public final String status;
    public final String text;
    /** True for the driver's own messages ("t" in the row); the others came from the client. */
    public final boolean own;
    public final String name;

    public ChatMessage(String status, String text, boolean own, String name) {
        this.status = status;
        this.text = text;
        this.own = own;
        this.name = name;
    }
}
