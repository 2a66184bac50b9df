package unnamed;

import java.util.Map;

/** Keys of the per-descriptor cache. */
public final class Keys {
    /** Element names to their indexes. */
    public static final DescriptorCache.CacheKey<Map<String, Integer>> NAME_INDEX = new DescriptorCache.CacheKey<>();
}
