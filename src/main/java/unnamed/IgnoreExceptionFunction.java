/*
 * Shared one-argument function that throws on a null Throwable and otherwise returns null;
 * ThrowableFactory caches it for classes whose instance field count differs from Throwable's.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class IgnoreExceptionFunction extends Lambda implements Function1 {
    public static final IgnoreExceptionFunction INSTANCE = new IgnoreExceptionFunction();

    public IgnoreExceptionFunction() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        Intrinsics.checkNotNullParameter((Throwable) it, "it");
        return null;
    }
}
