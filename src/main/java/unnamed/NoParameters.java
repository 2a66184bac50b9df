/*
 * Immutable, empty parameter map: lookups return null, names and entries are empty sets, and EMPTY
 * is the shared instance.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NoParameters implements ParameterMap {
   public static final NoParameters EMPTY = new NoParameters();

    @Override
   public final String toString() {
      return "Parameters " + this.entries();
   }

    @Override
   public final Set<Map.Entry<String, List<String>>> entries() {
      return SetsKt.emptySet();
   }

    @Override
   public final boolean isReadOnly() {
      return true;
   }

    @Override
   public final List<String> getAll(String name) {
      // The name is still checked, so getAll(null) throws even though no entries exist.
      Intrinsics.checkNotNullParameter(name, "name");
      return null;
   }

    @Override
   public final void forEach(Function2<? super String, ? super List<String>, Unit> body) {
      ParameterMapSupport.Defaults.forEach(this, body);
   }

    @Override
   public final boolean equals(Object other) {
      // True for any ParameterMap that reports itself empty, so an empty map of another class
      // compares equal from this side.
      return other instanceof ParameterMap && ((ParameterMap)other).isEmpty();
   }

    @Override
   public final Set<String> names() {
      return SetsKt.emptySet();
   }

    @Override
   public final String get(String name) {
      // Calls getAll only for its null check on name, and its result is discarded.
      this.getAll(name);
      return null;
   }

    @Override
   public final boolean isEmpty() {
      // Always true, so equals against another NoParameters also returns true.
      return true;
   }
}
