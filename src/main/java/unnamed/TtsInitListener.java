/*
 * Reacts to the start-up of the text-to-speech engine by setting the language of the default
 * locale, and shows a toast when that fails.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import telsanix.driver.OsmandApplication;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final OsmandApplication app;

    public TtsInitListener(OsmandApplication osmandApplication) {
        this.app = osmandApplication;
    }

    @Override
    public final void onInit(int i) {
        // Status 0 is TextToSpeech.SUCCESS, and any other status shows an initialisation error
        // toast.
        if (i == 0) {
            int language2 = this.app.tts.setLanguage(Locale.getDefault());
            // A setLanguage result of -1 or -2 means missing language data or an unsupported
            // language.
            if (language2 == -1 || language2 == -2) {
                this.app.showToast(this.app, "Язык " + Locale.getDefault().getDisplayLanguage() + " не поддерживается ");
            }
        } else {
            this.app.showToast(this.app, "Ошибка инициализации синтезатора речи");
        }
    }
}
