/*
 * Blocking helpers: each waits on a Firebase Messaging task and passes the result or the error to
 * a TaskCompletionSource, so the caller's Task finishes either way.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FirebaseMessaging's token work as FirebaseTaskRunnable runs it, through the library's public calls
 * (its own task bodies are private). Each completes source with the outcome or the failure.
 */
public final class MessagingTasks {

    /** Waits for the current registration token. */
    public static void getToken(FirebaseMessaging messaging, TaskCompletionSource source) {
        try {
            // Tasks.await blocks the calling thread and refuses to run on the main thread, so
            // these must run on a worker. Its execution or interrupt failures go to setException.
            source.setResult(Tasks.await(messaging.getToken()));
        } catch (Exception e) {
            source.setException(e);
        }
    }

    /** Waits until the registration token is deleted. */
    public static void deleteToken(FirebaseMessaging messaging, TaskCompletionSource source) {
        try {
            Tasks.await(messaging.deleteToken());
            // deleteToken has no result, so null marks success.
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
