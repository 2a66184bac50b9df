/*
 * Handles focus changes on a MaterialMultiAutoCompleteTextView. When both of the view's flags m
 * and n are set, it plays the animator it gets from the view forward on focus gain and backward on
 * focus loss. After that it passes the same event on to the view's own listener y0, if one is set.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;

public final class AutoCompleteFocusListener implements View.OnFocusChangeListener {
    public final MaterialMultiAutoCompleteTextView view;

    @Override
    public final void onFocusChange(View view2, boolean z) {
        MaterialMultiAutoCompleteTextView materialMultiAutoCompleteTextView = this.view;
        if (materialMultiAutoCompleteTextView.m && materialMultiAutoCompleteTextView.n) {
            ObjectAnimator animator = MaterialMultiAutoCompleteTextView.b(materialMultiAutoCompleteTextView);
            if (z) {
                animator.start();
            } else {
                animator.reverse();
            }
        }
        MaterialMultiAutoCompleteTextView materialMultiAutoCompleteTextView2 = this.view;
        if (materialMultiAutoCompleteTextView2.W && !z) {
            materialMultiAutoCompleteTextView2.getClass();
        }
        // The wrapped listener runs last, so it sees the event after the animator has already
        // started or reversed.
        View.OnFocusChangeListener onFocusChangeListener = this.view.y0;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view2, z);
        }
    }

    public AutoCompleteFocusListener(MaterialMultiAutoCompleteTextView materialMultiAutoCompleteTextView) {
        this.view = materialMultiAutoCompleteTextView;
    }
}
