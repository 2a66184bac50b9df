/*
 * Models a three-way load status: a shared SUCCESS instance, a shared IN_PROGRESS instance, and a
 * Failure made per error that carries its throwable. Each state's toString gives a fixed label,
 * and Failure adds the error message.
 */
package unnamed;

import android.annotation.SuppressLint;

public interface LoadStates {
    /**
     * Single shared instances, so callers can compare these two states by reference.
     */
    @SuppressLint("SyntheticAccessor")
    State.Success SUCCESS = new State.Success();
    @SuppressLint("SyntheticAccessor")
    State.InProgress IN_PROGRESS = new State.InProgress();

    abstract class State {

        public static final class Failure extends State {
            public final Throwable error;

            public Failure(Throwable error) {
                this.error = error;
            }

            @Override
            public final String toString() {
                // Example: an error whose message is timeout gives FAILURE (timeout); a null
                // message prints as null, while a null error throws NullPointerException here.
                return String.format("FAILURE (%s)", this.error.getMessage());
            }
        }

        public static final class InProgress extends State {
            @Override
            public final String toString() {
                return "IN_PROGRESS";
            }
        }

        public static final class Success extends State {
            @Override
            public final String toString() {
                return "SUCCESS";
            }
        }
    }
}
