package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class ShareDialogBase<CONTENT, RESULT> {
    public static final Object LOCK = new Object();
    public List<ModeHandler> handlers;
    public final Activity activity;
    public final FragmentHolder fragment;
    public int requestCode;

    /**
     * Activity-backed dialog; the fragment stays null.
     */
    public ShareDialogBase(Activity activity, int n) {
        ProviderInit.notNull(activity, "activity");
        this.activity = activity;
        this.fragment = null;
        this.requestCode = n;
    }

    public ShareDialogBase(FragmentHolder fragmentHolder, int n) {
        int n2 = ProviderInit.status;
        this.activity = null;
        this.fragment = fragmentHolder;
        this.requestCode = n;
        // The fragment must already be attached to an activity when this is constructed.
        if (fragmentHolder.getHostActivity() == null) {
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Cannot use a fragment that is not attached to an activity");
            throw illegalArgumentException;
        }
    }

    public boolean canShow(DialogContent content) {
        // Handlers are fetched once and cached. canShow and showDialog share the same list.
        if (this.handlers == null) {
            this.handlers = this.getModeHandlers();
        }
        for (ModeHandler handler : this.handlers) {
            // Probes with isBestEffort false, while showDialog uses true, so the two can disagree.
            if (handler.canShowWith(content, false)) {
                return true;
            }
        }
        return false;
    }

    public abstract DialogCall createBaseAppCall();

    /**
     * Returns the activity if there is one, else the fragment's host activity, else null.
     */
    public final Activity getActivity() {
        Activity activity;
        Activity activity2 = this.activity;
        if (activity2 != null) {
            activity = activity2;
        } else {
            FragmentHolder fragmentHolder = this.fragment;
            activity = fragmentHolder != null ? fragmentHolder.getHostActivity() : null;
        }
        return activity;
    }

    public abstract List<ModeHandler> getModeHandlers();

    public void show(DialogContent content) {
        this.showDialog(content);
    }

    public void showDialog(DialogContent content) {
        Class<DialogCall> lock = DialogCall.class;
        DialogCall call = null;
        if (this.handlers == null) {
            this.handlers = this.getModeHandlers();
        }
        // The first handler that accepts the content wins. If it throws AppRuntimeException, a
        // base call carrying the error is used and no later handler is tried.
        for (ModeHandler handler : this.handlers) {
            if (!handler.canShowWith(content, true)) {
                continue;
            }
            try {
                call = handler.createContent(content);
            } catch (AppRuntimeException e) {
                call = this.createBaseAppCall();
                DialogCalls.attachError(call, e);
            }
            break;
        }
        // When no handler accepts, a base call carrying the error is still launched.
        if (call == null) {
            call = this.createBaseAppCall();
            DialogCalls.attachError(call, new AppRuntimeException("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14."));
        }
        FragmentHolder fragmentHolder = this.fragment;
        if (fragmentHolder != null) {
            Intent intent = (Intent) call.intent;
            int code = call.requestCode;
            Fragment supportFragment = (Fragment) fragmentHolder.supportFragment;
            // The support fragment is preferred; otherwise the native fragment launches.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, code);
            } else {
                ((android.app.Fragment) fragmentHolder.nativeFragment).startActivityForResult(intent, code);
            }
            // waits for any thread holding the DialogCall class lock
            synchronized (lock) {}
        } else {
            // Launches with the call's own request code, not this.requestCode.
            this.activity.startActivityForResult((Intent) call.intent, call.requestCode);
            synchronized (lock) {}
        }
    }

    public abstract class ModeHandler {
        public abstract boolean canShowWith(DialogContent content, boolean isBestEffort);

        public abstract DialogCall createContent(DialogContent content);
    }
}
