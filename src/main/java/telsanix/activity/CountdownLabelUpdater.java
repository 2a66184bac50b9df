/*
 * Runs on the worksheet handler's thread and relabels the photo button as the localized prompt
 * plus "(n)". Here n is total minus fotoCounter, read when this runs rather than when it was
 * posted.
 */
package telsanix.activity;

import androidx.appcompat.widget.AppCompatButton;

import isqd.telsanix.R;

public final class CountdownLabelUpdater implements Runnable {
    public final CountdownTask task;
    public CountdownLabelUpdater(CountdownTask paramCountdownTask) {
        task = paramCountdownTask;
    }
    @Override
    public final void run() {
        String ph = task.worksheet.app.getLocalizedString(R.string.to_make_a_photo);
        AppCompatButton buttonfoto = task.worksheet.findViewById(R.id.buttonfoto);
        buttonfoto.setText(ph+" ("+(task.total-task.worksheet.fotoCounter)+")");
    }
}
