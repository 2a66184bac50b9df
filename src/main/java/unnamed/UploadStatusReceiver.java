/*
 * Forwards every status callback of the upload service's receiver, unchanged, to the method of the
 * same name on driverActivity. That lets the activity handle progress, errors, completion and
 * cancellation without extending the receiver class itself.
 */
package unnamed;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import telsanix.activity.driverActivity;

/**
 * Hands the upload service's status broadcasts to the registration form.
 */
public final class UploadStatusReceiver extends UploadServiceBroadcastReceiver {
    public final driverActivity activity;

    public UploadStatusReceiver(driverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(Context context, UploadInfo uploadInfo) {
        // All four overrides only delegate; any interpretation of the upload info belongs to
        // driverActivity.
        activity.onProgress(context, uploadInfo);
    }

    @Override
    public final void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        activity.onError(context, uploadInfo, serverResponse, exception);
    }

    @Override
    public final void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        activity.onCompleted(context, uploadInfo, serverResponse);
    }

    @Override
    public final void onCancelled(Context context, UploadInfo uploadInfo) {
        activity.onCancelled(context, uploadInfo);
    }
}
