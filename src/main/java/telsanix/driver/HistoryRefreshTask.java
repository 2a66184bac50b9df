/*
 * Runnable that repopulates the list of the current HistoryActivity instance, and does nothing
 * when no instance exists.
 */
package telsanix.driver;

import telsanix.activity.HistoryActivity;

public final class HistoryRefreshTask implements Runnable {
    @Override
    public final void run() {
        HistoryActivity historyActivity = HistoryActivity.instance;
        if (historyActivity != null)
            historyActivity.populateList();
    }
}
