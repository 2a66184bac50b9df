/*
 * Orders ScoredItem elements by descending score, because the second item's score is compared
 * against the first's.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

public final class ScoreComparator<T> implements Comparator {

   public int compare(Object first, Object second) {
      return Intrinsics.compare(((ScoredItem)second).score, ((ScoredItem)first).score);
   }
}
