/*
 * Shared one-argument function that throws on a null Throwable and otherwise returns null;
 * ThrowableFactory caches it for classes with no usable public constructor.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class IgnoreCauseFunction extends Lambda implements Function1 {
    public static final IgnoreCauseFunction INSTANCE = new IgnoreCauseFunction();

    public IgnoreCauseFunction() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        Intrinsics.checkNotNullParameter((Throwable) it, "it");
        return null;
    }
}
