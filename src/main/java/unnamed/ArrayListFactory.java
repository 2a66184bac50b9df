/*
 * A zero-argument Kotlin lambda that returns a new, empty ArrayList on every invoke, shared
 * through the single static instance.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import java.util.ArrayList;

public final class ArrayListFactory extends Lambda implements Provider2 {
    public static final ArrayListFactory instance = new ArrayListFactory();

    public ArrayListFactory() {
        // Arity 0 matches invoke taking no arguments.
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ArrayList<>();
    }
}
