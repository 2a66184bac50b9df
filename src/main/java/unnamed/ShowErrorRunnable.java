/*
 * Shows an error dialog with the fixed title "Ошибка" and the given text through the app's
 * showMessage, using the static MostSelectCityActivity.instance rather than the stored activity.
 * If showing fails, the exception goes to ErrorNotifier.report with the tag "toast" and is not
 * rethrown.
 */
package unnamed;

import telsanix.activity.MostSelectCityActivity;

public final class ShowErrorRunnable implements Runnable {
    public final MostSelectCityActivity activity;
    public final String errorTitle;
    public final String message;

    @Override
    public final void run() {
        try {
            this.activity.app.showMessage(MostSelectCityActivity.instance, this.errorTitle, this.message);
        } catch (Exception e) {
            ErrorNotifier.report(e, StringUtils.newBuilder(" "), "toast");
        }
    }

    public ShowErrorRunnable(MostSelectCityActivity mostSelectCityActivity, String str) {
        this.activity = mostSelectCityActivity;
        this.errorTitle = "Ошибка";
        this.message = str;
    }
}
