// Stand-in for material-stepper's VerificationError (the library is served by no registry).
package com.stepstone.stepper;

/** Why a step may not be left. */
public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
