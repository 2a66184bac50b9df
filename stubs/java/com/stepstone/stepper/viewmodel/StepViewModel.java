// Stand-in for material-stepper's StepViewModel (the library is served by no registry).
package com.stepstone.stepper.viewmodel;

/** What a step shows: a title, a subtitle and its button texts and icons (null or 0: the defaults). */
public class StepViewModel {

    public final CharSequence title;
    public final CharSequence subtitle;
    public final CharSequence endButtonLabel;
    public final CharSequence backButtonLabel;
    public final int nextButtonEndDrawableResId;
    public final int backButtonStartDrawableResId;
    public final boolean endButtonVisible;

    public StepViewModel(CharSequence title, CharSequence subtitle, CharSequence endButtonLabel, CharSequence backButtonLabel,
                         int nextButtonEndDrawableResId, int backButtonStartDrawableResId, boolean endButtonVisible) {
        this.title = title;
        this.subtitle = subtitle;
        this.endButtonLabel = endButtonLabel;
        this.backButtonLabel = backButtonLabel;
        this.nextButtonEndDrawableResId = nextButtonEndDrawableResId;
        this.backButtonStartDrawableResId = backButtonStartDrawableResId;
        this.endButtonVisible = endButtonVisible;
    }
}
