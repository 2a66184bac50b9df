/*
 * Runs off the calling thread. The prefix and text become one JSON object under the keys prefix
 * and text. Any failure while appending or saving goes to the application's exception logger
 * rather than propagating.
 */
package telsanix.driver;

import org.json.JSONObject;

/**
 * Appends a log message to the application's buffer and persists the whole buffer.
 */
public final class LogMessageSaver extends Thread {
    public final OsmandApplication app;
    public final String prefix;
    public final String text;

    public LogMessageSaver(String prefix, String text, OsmandApplication app) {
        this.app = app;
        this.prefix = prefix;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            JSONObject entry = new JSONObject();
            entry.put("prefix", this.prefix);
            entry.put("text", this.text);
            this.app.logMessageBuffer.put(entry);
            // The buffer is serialized to JSON text and stored under the setting key log_msg_buf.
            this.app.saveSetting("log_msg_buf", this.app.logMessageBuffer.toString());
            return;
        } catch (Exception e) {
            this.app.logException(e);
        }
    }
}
