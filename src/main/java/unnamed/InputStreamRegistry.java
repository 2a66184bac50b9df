/*
 * Builds, once at class load, an insertion-ordered set whose only element is the Kotlin class of
 * InputStream, sized with mapCapacity for one entry.
 */
package unnamed;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import java.io.InputStream;
import java.util.LinkedHashSet;

public final class InputStreamRegistry {
    // Holds the class descriptor of InputStream.
    public static final LinkedHashSet streamTypes;

    static {
        KClass[] types = {Reflection.getOrCreateKotlinClass(InputStream.class)};
        LinkedHashSet set = new LinkedHashSet<>(MapsKt.mapCapacity(1));
        CollectionsKt.addAll(set, types);
        streamTypes = set;
    }
}
