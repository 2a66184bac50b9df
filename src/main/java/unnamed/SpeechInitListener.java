/*
 * Waits for the app's speech engine to finish starting, then speaks one text in the app's
 * language.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import telsanix.driver.OsmandApplication;

/** Speaks a navigation hint with the app's speech engine once the engine is ready. */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final OsmandApplication app;
    public final String text;

    public SpeechInitListener(OsmandApplication app, String text) {
        this.app = app;
        this.text = text;
    }

    @Override
    public final void onInit(int status) {
        // A failed start or a missing engine is only logged; the text is not spoken later.
        if (status != TextToSpeech.SUCCESS || app.tts == null) {
            app.writeLog("speech not ready: " + text);
            return;
        }
        // The language is set on each call, so the text follows the current app language.
        app.tts.setLanguage(new Locale(app.getLanguage()));
        // QUEUE_FLUSH drops whatever is still being spoken so the newest hint is heard; "route" is
        // the utterance id.
        app.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "route");
    }
}
