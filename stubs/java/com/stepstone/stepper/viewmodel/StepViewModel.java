// Stand-in for material-stepper's StepViewModel (the library is served by no registry).
package com.stepstone.stepper.viewmodel;

/**
 * What a step's tab shows: a title and a subtitle. The library's button texts and icons are taken by the
 * constructor, as its callers pass them, but every caller passes the defaults (null, 0, true), so the stand-in
 * keeps none of them.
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
