/*
 * Base for dialogs that show content through a list of mode handlers. Subclasses supply the
 * handlers and a base AppCall. showDialog picks the first handler that accepts the content and
 * builds an AppCall from it, or an error call when none succeeds. It then starts that call for a
 * result from the fragment or activity given at construction. canShow asks the same handlers
 * without building anything.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.internal.AppCall;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.FragmentWrapper;
import com.facebook.internal.Validate;

import java.util.List;

public abstract class ShareDialogBase<CONTENT, RESULT> {
    public static final Object LOCK = new Object();
    /**
     * Filled from getModeHandlers on the first canShow or showDialog call and reused after that.
     */
    public List<ModeHandler> handlers;
    public final Activity activity;
    /**
     * Exactly one of activity and fragment is set, depending on the constructor used.
     */
    public final FragmentWrapper fragment;
    public int requestCode;

    public ShareDialogBase(Activity activity, int n) {
        Validate.notNull(activity, "activity");
        this.activity = activity;
        this.fragment = null;
        this.requestCode = n;
    }

    public ShareDialogBase(FragmentWrapper fragmentHolder, int n) {
        Validate.notNull(fragmentHolder, "fragmentWrapper");
        this.activity = null;
        this.fragment = fragmentHolder;
        this.requestCode = n;
        // A fragment wrapper must already be attached to an activity, or construction fails.
        if (fragmentHolder.getActivity() == null) {
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Cannot use a fragment that is not attached to an activity");
            throw illegalArgumentException;
        }
    }

    public boolean canShow(CONTENT content) {
        if (this.handlers == null) {
            this.handlers = this.getModeHandlers();
        }
        for (ModeHandler handler : this.handlers) {
            // canShow passes false for isBestEffort while showDialog passes true, so the two can
            // disagree about the same content.
            if (handler.canShowWith(content, false)) {
                return true;
            }
        }
        return false;
    }

    public abstract AppCall createBaseAppCall();

    public final Activity getActivity() {
        Activity activity;
        Activity activity2 = this.activity;
        // Prefers the activity given directly; otherwise takes it from the fragment wrapper.
        if (activity2 != null) {
            activity = activity2;
        } else {
            FragmentWrapper fragmentHolder = this.fragment;
            activity = fragmentHolder != null ? fragmentHolder.getActivity() : null;
        }
        return activity;
    }

    public abstract List<ModeHandler> getModeHandlers();

    public void show(CONTENT content) {
        this.showDialog(content);
    }

    public void showDialog(CONTENT content) {
        AppCall call = null;
        if (this.handlers == null) {
            this.handlers = this.getModeHandlers();
        }
        for (ModeHandler handler : this.handlers) {
            if (!handler.canShowWith(content, true)) {
                continue;
            }
            try {
                call = handler.createContent(content);
            } catch (FacebookException e) {
                call = this.createBaseAppCall();
                // A validation failure from the handler becomes a base call carrying the error,
                // which is still launched below.
                DialogPresenter.setupAppCallForValidationError(call, e);
            }
            // Only the first accepting handler is used; later handlers are not consulted even if
            // it fails.
            break;
        }
        // Reached when no handler accepts the content or the accepting one returns null.
        if (call == null) {
            call = this.createBaseAppCall();
            DialogPresenter.setupAppCallForValidationError(call, new FacebookException("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14."));
        }
        FragmentWrapper fragmentHolder = this.fragment;
        if (fragmentHolder != null) {
            Intent intent = call.getRequestIntent();
            int code = call.getRequestCode();
            Fragment supportFragment = fragmentHolder.getSupportFragment();
            // The support fragment is preferred; the native fragment is used only when there is
            // none.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, code);
            } else {
                fragmentHolder.getNativeFragment().startActivityForResult(intent, code);
            }
            // marks the call as pending so the activity result can be matched
            call.setPending();
        } else {
            this.activity.startActivityForResult(call.getRequestIntent(), call.getRequestCode());
            call.setPending();
        }
    }

    public abstract class ModeHandler {
        public abstract boolean canShowWith(CONTENT content, boolean isBestEffort);

        public abstract AppCall createContent(CONTENT content);
    }
}
