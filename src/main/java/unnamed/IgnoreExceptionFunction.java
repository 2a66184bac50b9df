package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IgnoreExceptionFunction extends aa0 implements bx {
    public static final IgnoreExceptionFunction INSTANCE = new IgnoreExceptionFunction();

    public IgnoreExceptionFunction() {
        super(1);
    }

    /**
     * Returns null for any non-null throwable. It is cached for classes whose field count differs.
     */
    @Override
    public final Object invoke(Object it) {
        Intrinsics.checkNotNullParameter((Throwable) it, "it");
        return null;
    }
}
