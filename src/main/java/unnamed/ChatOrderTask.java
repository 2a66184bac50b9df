/*
 * Thread that fetches message templates and then opens MessageActivity, passing on the server
 * command that the message answers.
 */
package unnamed;

import android.content.Intent;

import telsanix.activity.MessageActivity;
import telsanix.driver.OsmandApplication;

/**
 * Opens the message to the operator: asks the server for the message templates, waits up to ten
 * seconds for the list (app.messageTemplates is replaced when it arrives), closes the loading
 * dialog and opens MessageActivity. A non-empty command makes the message the answer to that
 * server command ("02:<command>;mes=<text>").
 */
public final class ChatOrderTask extends Thread {
    public final OsmandApplication app;
    public final String command;

    public ChatOrderTask(OsmandApplication app) {
        this(app, "");
    }

    /** The order dialogs' answer passes the command first. */
    public ChatOrderTask(String command, OsmandApplication app) {
        this(app, command);
    }

    public ChatOrderTask(OsmandApplication app, String command) {
        this.app = app;
        this.command = command;
        // The thread starts itself in the constructor, so creating the object is enough to run it.
        start();
    }

    @Override
    public void run() {
        String[] oldTemplates = app.messageTemplates;
        try {
            app.sendCommand("05 get_templates");
            // Polls every 100 ms up to 100 times, about 10 s, until app.messageTemplates is a
            // different array. The check is by reference, so a new list with the same content
            // still ends the wait.
            for (int i = 0; i < 100 && app.messageTemplates == oldTemplates; i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            app.logException(e);
        }
        // This also runs after a timeout or error, so the screen always opens, possibly with the
        // old templates.
        app.hideProgress();
        Intent intent = new Intent(app, MessageActivity.class);
        intent.putExtra("command", command);
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
