package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomBase {

    public final RandomThreadLocal randomStorage = new RandomThreadLocal();

    /**
     * Each thread gets its own Random, created on that thread's first call.
     */
    @Override
    public final Random getRandom() {
        Object obj = this.randomStorage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }
}
