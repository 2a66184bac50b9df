/*
 * Stores values per AttributeKey in a map whose thread safety depends on mode: mode 1 gets a plain
 * HashMap and every other mode a ConcurrentHashMap. computeIfAbsent returns the stored value or
 * creates one with block.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import io.ktor.util.AttributeKey;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MapCache extends MapOwner {
   public final int mode;
   public final AbstractMap map;

   public MapCache(int mode) {
      this.mode = mode;
      // Every mode except 1 gets a thread-safe map.
      if (mode != 1) {
         this.map = new ConcurrentHashMap<>();
      } else {
         this.map = new HashMap<>();
      }
   }

   @Override
   public final AbstractMap getMap() {
      switch(this.mode) {
      case 0:
         return (ConcurrentHashMap)this.map;
      default:
         return this.map;
      }
   }

   public final Object computeIfAbsent(AttributeKey key, Function0 block) {
      switch(this.mode) {
      // Two threads may both run block here. putIfAbsent keeps whichever value landed first, and
      // both callers return it.
      case 0: {
         Object value = ((ConcurrentHashMap)this.map).get(key);
         if (value == null) {
            value = block.invoke();
            Object previous = ((ConcurrentHashMap)this.map).putIfAbsent(key, value);
            if (previous != null) {
               value = previous;
            }
         }

         return value;
      }
      // Uses put rather than putIfAbsent. A null from block counts as absent, so block runs again
      // on the next call; outside mode 1 the ConcurrentHashMap rejects null values.
      default: {
         Object value = this.getMap().get(key);
         if (value == null) {
            value = block.invoke();
            Object previous = this.getMap().put(key, value);
            if (previous != null) {
               value = previous;
            }
         }

         return value;
      }
      }
   }
}
