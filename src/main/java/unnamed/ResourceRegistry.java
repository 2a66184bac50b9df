/*
 * Keeps holders by key and tears all of them down in clear(). Each holder is marked cleared, its
 * tagged values and closeables are closed under each collection's own lock, and its onCleared hook
 * runs. Only then is the map emptied.
 */
package unnamed;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ResourceRegistry {
   public final HashMap<String, BaseMapHolder> holders = new HashMap<>();

   public final void clear() {
      for (BaseMapHolder holder : this.holders.values()) {
         holder.cleared = true;
         HashMap taggedValues = holder.taggedValues;
         if (taggedValues != null) {
            synchronized (taggedValues) {
               for (Object value : holder.taggedValues.values()) {
                  BaseMapHolder.closeValue(value);
               }
            }
         }

         LinkedHashSet closeables = holder.closeables;
         if (closeables != null) {
            synchronized (closeables) {
               Iterator iterator = holder.closeables.iterator();
               while (iterator.hasNext()) {
                  BaseMapHolder.closeValue((Closeable) iterator.next());
               }
            }
         }

         holder.onCleared();
      }

      // Runs after every holder is processed, so if any step throws, the holders stay in the map.
      this.holders.clear();
   }
}
