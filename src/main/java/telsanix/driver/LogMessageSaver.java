package telsanix.driver;

import org.json.JSONObject;

/**
 * Appends a log message to the application's buffer and persists the whole buffer.
 */
public final class LogMessageSaver extends Thread {
    public final OsmandApplication app;
    public final String prefix;
    public final String text;

    public LogMessageSaver(String paramString1, String paramString2, OsmandApplication paramOsmandApplication) {
        this.app = paramOsmandApplication;
        this.prefix = paramString1;
        this.text = paramString2;
    }

    @Override
    public final void run() {
        try {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("prefix", this.prefix);
            localJSONObject.put("text", this.text);
            // The buffer holds every entry added so far, not just this one.
            this.app.logMessageBuffer.put(localJSONObject);
            OsmandApplication localOsmandApplication = this.app;
            // Saves the whole buffer, not just this entry, so each save grows with the buffer.
            localOsmandApplication.saveSetting("log_msg_buf", localOsmandApplication.logMessageBuffer.toString());
            return;
        } catch (Exception localException) {
            // Errors from building or saving the entry go to the app's handler, and the thread
            // then ends.
            this.app.logException(localException);
        }
    }
}
