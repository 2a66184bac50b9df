/*
 * Kotlin Random whose getImpl returns the calling thread's own java.util.Random from
 * RandomThreadLocal, so each thread draws from its own generator.
 */
package unnamed;

import kotlin.random.AbstractPlatformRandom;
import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {

    public final RandomThreadLocal randomStorage = new RandomThreadLocal();

    @Override
    public final Random getImpl() {
        Object obj = this.randomStorage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }
}
