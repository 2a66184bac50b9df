// Stand-in for material-stepper's Step/BlockingStep (com.stepstone.stepper:material-stepper is served by no
// registry); the app's step fragment implements it under the R8 name "a" its code uses.
package com.stepstone.stepper;

/** One page of a StepperLayout. */
public interface a {

    /** Checks the page; null lets the stepper go on. */
    VerificationError d();

    /** The page became the current one. */
    void a();

    /** The page's check failed. */
    void i();

    /** "Complete" was pressed on the last page; the callback finishes the stepper. */
    void e(StepperLayout.g callback);

    /** "Back" was pressed. */
    void j(StepperLayout.e callback);

    /** "Next" was pressed; the callback moves on. */
    void g(StepperLayout.i callback);
}
