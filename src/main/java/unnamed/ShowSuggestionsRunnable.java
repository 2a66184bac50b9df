/*
 * Carries one suggestion result and the input text it answers onto the activity's thread, where it
 * stores and then displays them.
 */
package unnamed;

import telsanix.activity.MostSelectCityActivity;

/**
 * Shows the cities Google suggested, on the screen's thread, and keeps them for shorter input.
 */
public final class ShowSuggestionsRunnable implements Runnable {
    public final MostSelectCityActivity activity;
    public final String[][] results;
    public final CharSequence text;

    public ShowSuggestionsRunnable(MostSelectCityActivity activity, String[][] results, CharSequence text) {
        this.activity = activity;
        this.results = results;
        this.text = text;
    }

    @Override
    public void run() {
        // Cached before display, so later shorter input can reuse these results.
        activity.cachedResults = results;
        activity.showSuggestions(results, text);
    }
}
