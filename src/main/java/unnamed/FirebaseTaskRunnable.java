/*
 * Runnable that performs one messaging token operation when run, selected by kind, and hands the
 * messaging instance and completion source to MessagingTasks. Kind 0 requests the token and kind 1
 * deletes it.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseTaskRunnable implements Runnable {
    public final int kind;
    public final FirebaseMessaging messaging;
    public final TaskCompletionSource source;

    public FirebaseTaskRunnable(FirebaseMessaging messaging, TaskCompletionSource source, int kind) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MessagingTasks.getToken(this.messaging, this.source);
                return;
            case 1:
                MessagingTasks.deleteToken(this.messaging, this.source);
                return;
            // Any kind other than 0 or 1 also deletes the token, so an unexpected kind never
            // leaves run without calling a helper.
            default:
                MessagingTasks.deleteToken(this.messaging, this.source);
        }
    }
}
