/*
 * Dialog handler that finishes the FeedbackActivity it was given, whichever button index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.FeedbackActivity;

/** OK after the feedback was posted: the feedback form closes. */
public final class OkClickListener2 implements DialogInterface.OnClickListener {
    public final FeedbackActivity activity;

    public OkClickListener2(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
