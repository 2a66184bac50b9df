/*
 * Speaks up to two messages through the application's text-to-speech on a thread that its own
 * constructor starts, so creating the object is enough to run it.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

public final class ReplyThread extends Thread {
    public OsmandApplication app;

    public ReplyThread(OsmandApplication app) {
        this.app = app;
        this.start();
    }

    @Override
    public final void run() {
        try {
            // Nothing happens without tts. With govorit_dobro_pojalovat at 1, one message is
            // spoken. When uspel also reads "uspel" or "opozdal", a second message chosen by that
            // value follows after a 7-second pause. With the flag off, only that second message is
            // spoken.
            if (this.app.tts != null) {
                int welcomeSetting = this.app.getIntSetting("govorit_dobro_pojalovat");
                String status = this.app.getSetting("uspel");
                if (welcomeSetting == 1 && (status.equals("uspel") || status.equals("opozdal"))) {
                    this.app.say("");
                    Thread.sleep(7000L);
                } else {
                    if (welcomeSetting == 1) {
                        this.app.say("");
                        return;
                    }

                    if (!status.equals("uspel") && !status.equals("opozdal")) {
                        return;
                    }
                }

                try {
                    // The status is read again after the pause, so the value current at that
                    // moment picks the second message.
                    status = this.app.getSetting("uspel");
                    if (status.equals("uspel")) {
                        this.app.say("");
                        return;
                    }

                    if (status.equals("opozdal")) {
                        this.app.say("");
                        return;
                    }
                } catch (Exception e) {
                    this.app.logException(e);
                }
            }

        } catch (Exception e) {
            this.app.logException(e);
        }
    }
}
