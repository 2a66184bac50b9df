/*
 * Caches values per descriptor in a two-level concurrent map: the outer map is keyed by
 * SerialDescriptor and each inner map by a CacheKey. Both methods use only the NAME_INDEX key, so
 * in this code each descriptor holds at most one value. getOrCompute reads through getCached and
 * calls the provider only on a miss, storing the result for later calls.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DescriptorCache {
    /**
     * Maps each descriptor to its own inner map of CacheKey to cached value; inner maps are
     * created lazily on the first store.
     */
    public final ConcurrentHashMap cache = new ConcurrentHashMap(1);

    public final Object getOrCompute(SerialDescriptor descriptor, Provider2 provider) {
        CacheKey<Map<String, Integer>> cacheKey = Keys.NAME_INDEX;
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Object cached = getCached(descriptor);
        if (cached == null) {
            // A null result from the provider fails the following not-null check, so null is never
            // stored.
            cached = provider.invoke();
            Intrinsics.checkNotNullParameter(cached, "value");
            Object obj = this.cache.get(descriptor);
            // The first value stored for a descriptor creates its inner map.
            if (obj == null) {
                ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap(1);
                this.cache.put(descriptor, concurrentHashMap);
                obj = concurrentHashMap;
            }
            ((Map) obj).put(cacheKey, cached);
        }
        return cached;
    }

    public final Object getCached(SerialDescriptor descriptor) {
        CacheKey<Map<String, Integer>> cacheKey = Keys.NAME_INDEX;
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Object obj = null;
        Map map = (Map) this.cache.get(descriptor);
        if (map != null) {
            obj = map.get(cacheKey);
        }
        return obj == null ? null : obj;
    }

    public static final class CacheKey<T> {
    }
}
