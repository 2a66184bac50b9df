/*
 * Applies a language chosen on the settings screen. The picked name is shown as the summary,
 * saved, read back from the default shared preferences and mapped to a language tag, which becomes
 * both the process default locale and the resource configuration. The main activity and the
 * settings activity are then finished and the application restarted, so screens are rebuilt in the
 * new language.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.Locale;

import telsanix.activity.SettingsActivity;
import telsanix.driver.OsmandApplication;

public final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public LanguageChangeListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        // The new value is expected to be a String, and surrounding spaces are removed before it
        // is shown and stored.
        String trim = ((String) serializable).trim();
        this.fragment.langPref.setSummary(trim);
        this.fragment.app.saveSetting("selected_lang2", trim);
        OsmandApplication osmandApplication = this.fragment.app;
        Context baseContext = osmandApplication.getBaseContext();
        String g;
        synchronized (osmandApplication) {
            g = "";
            try {
                // This read runs under the application lock and returns the stored name; if it
                // fails, the empty string remains and the device default locale is used.
                g = PreferenceManager.getDefaultSharedPreferences(baseContext).getString("selected_lang2", "");
            } catch (Exception e) {
                osmandApplication.logException(e);
            }
        }
        Locale forLanguageTag;
        if (!g.equals("")) {
            osmandApplication.languageTags.put("Русский", "ru-RU");
            osmandApplication.languageTags.put("English", "en-US");
            osmandApplication.languageTags.put("Ozbek", "uz-UZ");
            osmandApplication.languageTags.put("ქართული", "ka-GE");
            osmandApplication.languageTags.put("Azərbaycan", "az-AZ");
            // Display names map to tags, so picking English yields en-US, and
            // Locale.forLanguageTag turns that into a locale with language en and region US.
            String tag = osmandApplication.languageTags.get(g);
            forLanguageTag = !tag.equals("") ? Locale.forLanguageTag(tag) : Locale.getDefault();
        } else {
            forLanguageTag = Locale.getDefault();
        }
        Locale.setDefault(forLanguageTag);
        Configuration configuration = new Configuration();
        configuration.locale = forLanguageTag;
        osmandApplication.getBaseContext().getResources().updateConfiguration(configuration, osmandApplication.getBaseContext().getResources().getDisplayMetrics());
        this.fragment.app.mainActivity.finish();
        this.fragment.app.restart();
        ((SettingsActivity) this.fragment.activity).finish();
        return true;
    }
}
