// Stand-in for material-stepper's StepViewModel (the library is served by no registry).
package com.stepstone.stepper.viewmodel;

/**
 * What a step's tab shows: a title and a subtitle. The constructor takes the library's button texts, icons and
 * complete-button flag as its callers pass them, but no caller sets a text or hides the button (icons come only
 * in the layout editor's preview), so the stand-in keeps none of them.
 */
public class StepViewModel {

    public final CharSequence title;
    public final CharSequence subtitle;

    public StepViewModel(CharSequence title, CharSequence subtitle, CharSequence endButtonLabel, CharSequence backButtonLabel,
                         int nextButtonEndDrawableResId, int backButtonStartDrawableResId, boolean endButtonVisible) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
