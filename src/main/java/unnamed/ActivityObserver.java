/*
 * Declares paired subscribe and unsubscribe calls, each taking an Android Activity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityObserver {
    void subscribe(Activity act);

    void unsubscribe(Activity act);
}
