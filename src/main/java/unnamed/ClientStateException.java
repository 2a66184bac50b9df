/*
 * IllegalStateException whose message or cause is chosen by kind and kept in the single payload
 * field. getMessage and getCause read payload only for the matching kind and otherwise fall back
 * to the superclass. The call constructor yields a "Response already received" message, while the
 * throwable constructors yield "Client already closed" with an optional cause.
 */
package unnamed;

import io.ktor.client.call.HttpClientCall;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class ClientStateException extends IllegalStateException {
        // 0: payload is the message, 1: payload is the cause
        public int kind;
        public final Serializable payload;

        /**
         * Delegates with a null cause, so kind is 1, payload is null and getCause returns null.
         */
        public ClientStateException() {  this((Throwable)null);  }

        public ClientStateException(HttpClientCall call) {
            super();
            Intrinsics.checkNotNull(call, "call");
            this.kind = 0;
            this.payload = "Response already received: " + call;
        }

        public ClientStateException(Throwable cause) {
            super("Client already closed");
            this.kind = 1;
            this.payload = cause;
        }

        @Override
        public String getMessage() {
            switch (this.kind) {
                case 0:
                    return (String)this.payload;
                default:
                    return super.getMessage();
            }
        }

        @Override
        public Throwable getCause() {
            switch (this.kind) {
                case 1:
                    return (Throwable)this.payload;
                default:
                    return super.getCause();
            }
        }
    }
