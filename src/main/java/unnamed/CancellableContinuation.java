package unnamed;

import kotlin.coroutines.Continuation;

/** A continuation that can be claimed with tryResume and resumed later with completeResume. */
public interface CancellableContinuation<T> extends Continuation<T> {
    /** Claims the continuation for value; null when it was already claimed or resumed. */
    Object tryResume(T value);

    /** Resumes with the value given to tryResume. */
    void completeResume();
}
