/*
 * Runnable that sends one command string over the owner's session connection; any exception from
 * sending goes to that connection's reportError instead of propagating.
 */
package unnamed;

public final class SendCommandTask implements Runnable {
    public final ServerMessageHandler owner;

    public final String command;

    public SendCommandTask(final ServerMessageHandler owner, final String command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            owner.session.connection.commandSender.send(command);
        } catch (Exception error) {
            owner.session.connection.reportError(error);
        }
    }
}
