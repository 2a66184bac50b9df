/*
 * A lookup from a name to several values: get gives one value, getAll the whole list, and forEach
 * walks the entries. ParameterMapSupport.Defaults supplies a forEach built on entries.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Names, each with a list of string values, as URL parameters are. */
public interface ParameterMap {
    Set<Map.Entry<String, List<String>>> entries();

    boolean isReadOnly();

    List<String> getAll(String name);

    /**
     * Takes a Kotlin Function2, so Kotlin lambdas can be passed; each call returns Unit.
     */
    void forEach(Function2<? super String, ? super List<String>, Unit> body);

    Set<String> names();

    String get(String name);

    boolean isEmpty();
}
