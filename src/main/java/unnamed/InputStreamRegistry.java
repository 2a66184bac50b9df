package unnamed;

import java.io.InputStream;
import java.util.LinkedHashSet;

public final class InputStreamRegistry {
    // Holds the class descriptor of InputStream.
    public static final LinkedHashSet streamTypes;

    static {
        ClassDescriptor[] types = {LambdaRenderer.describe(InputStream.class)};
        LinkedHashSet set = new LinkedHashSet<>(CapacityUtils.capacityFor(1));
        CollectionUtils.addAll(set, types);
        streamTypes = set;
    }
}
