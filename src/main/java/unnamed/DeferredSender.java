/*
 * Speaks the given text through the application reached via owner.session when run. Any failure is
 * logged to the same application instead of propagating.
 */
package unnamed;

public final class DeferredSender implements Runnable {
    public final ServerMessageHandler owner;
    public final String text;

    public DeferredSender(ServerMessageHandler owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            owner.session.app.say(text);
        } catch (Exception e) {
            owner.session.app.logException(e);
        }
    }
}
