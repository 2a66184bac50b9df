package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IgnoreCauseFunction extends aa0 implements bx {
    public static final IgnoreCauseFunction INSTANCE = new IgnoreCauseFunction();

    public IgnoreCauseFunction() {
        super(1);
    }

    /**
     * Always yields null. It is cached for classes with no usable constructor.
     */
    @Override
    public final Object invoke(Object it) {
        Intrinsics.checkNotNullParameter((Throwable) it, "it");
        return null;
    }
}
