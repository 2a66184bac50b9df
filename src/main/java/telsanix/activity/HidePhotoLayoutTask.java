/*
 * Posted by the countdown task once the count runs out. Sets the worksheet's photo layout to GONE,
 * so it is hidden and takes no layout space.
 */
package telsanix.activity;

import android.view.View;
import android.widget.RelativeLayout;

import isqd.telsanix.R;

public final class HidePhotoLayoutTask implements Runnable {
    public final CountdownTask task;
    public HidePhotoLayoutTask(CountdownTask paramCountdownTask) {
        task = paramCountdownTask;
    }

    @Override
    public final void run() {
        RelativeLayout RelativeLayoutFoto = task.worksheet.findViewById(R.id.RelativeLayoutFoto);
        RelativeLayoutFoto.setVisibility(View.GONE);
    }
}
