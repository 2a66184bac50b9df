/*
 * Static helpers that ParameterMap implementations can delegate to, so forEach visits names in the
 * order that entries() returns them.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Shared behaviour of parameter maps. */
public final class ParameterMapSupport {
    public static final class Defaults {
        /** Calls body with each name and its values. */
        public static void forEach(ParameterMap map, Function2<? super String, ? super List<String>, Unit> body) {
            for (Map.Entry<String, List<String>> entry : map.entries()) {
                // The entry's own list is passed to body, and the invoke result is ignored.
                body.invoke(entry.getKey(), entry.getValue());
            }
        }
    }
}
