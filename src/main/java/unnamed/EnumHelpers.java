/*
 * Static helpers that map small int codes to names or flags, plus a few small utilities. Codes 1
 * to 5 are white-list states. describeWhiteListState and the is… predicates throw a
 * NullPointerException for any other code, while describeDirection and monthName return the text
 * "null".
 */
package unnamed;

import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class EnumHelpers {
  public final static String describeWhiteListState(int whiteListState) {
    switch(whiteListState) {
      case 1:
        return "WHITE_LISTED";
      case 2:
        return "NOT_WHITE_LISTED";
      case 3:
        return "ERROR_GETTING_STATE";
      case 4:
        return "UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING";
      case 5:
        return "IRRELEVANT_OLD_ANDROID_API";
    }
    throw null;
  }

  /**
   * Returns true for codes 1 to 4 and false only for 5.
   */
  public final static boolean isKnownState(int whiteListState) {
    switch(whiteListState) {
      case 1: return true;
      case 2: return true;
      case 3: return true;
      case 4: return true;
      case 5: return false;
    }
    throw null;
  }

  /**
   * True only for codes 1 and 2.
   */
  public final static boolean isLowerState(int whiteListState) {
    switch(whiteListState) {
      case 1: return true;
      case 2: return true;
      case 3: return false;
      case 4: return false;
      case 5: return false;
    }
    throw null;
  }

  /**
   * True only for codes 1 and 3.
   */
  public final static boolean isPositiveState(int whiteListState) {
    switch(whiteListState) {
      case 1: return true;
      case 2: return false;
      case 3: return true;
      case 4: return false;
      case 5: return false;
    }
    throw null;
  }

  /**
   * Int arithmetic wraps on overflow. For example, ns "a" (hashCode 97) with seed 1 and expMixer
   * 31 gives (1 + 97) * 31 = 3038.
   */
  public final static int hashMix(String ns, int seed, int expMixer) {
    return (seed + ns.hashCode()) * expMixer;
  }

  /**
   * Returns an iterator over one DefaultServiceProvider. Any failure while building it is rethrown
   * as a ServiceConfigurationError that keeps the message and cause.
   */
  public final static Iterator loadServices() {
    try {
      Iterator it = Arrays.asList(new ServiceProvider[]{new DefaultServiceProvider()}).iterator();
      return it;
    } catch (Throwable c) {
      throw new ServiceConfigurationError(c.getMessage(), c);
    }
  }

  public final static String describeDirection(int direction) {
    switch(direction) {
      case 1:
        return "INVARIANT";
      case 2:
        return "IN";
      case 3:
        return "OUT";
    }
    return "null";
  }

  public final static String monthName(int month) {
    switch(month) {
      case 1:
        return "JANUARY";
      case 2:
        return "FEBRUARY";
      case 3:
        return "MARCH";
      case 4:
        return "APRIL";
      case 5:
        return "MAY";
      case 6:
        return "JUNE";
      case 7:
        return "JULY";
      case 8:
        return "AUGUST";
      case 9:
        return "SEPTEMBER";
      case 10:
        return "OCTOBER";
      case 11:
        return "NOVEMBER";
      case 12:
        return "DECEMBER";
    }
    return "null";
  }

  /**
   * Lists 1 through 12, the codes that monthName names.
   */
  public final static int[] _values() {
    return CollectionsKt.toIntArray(CollectionsKt.toList(new IntRange(1, 12)));
  }

  /**
   * Mutates the builder and returns its whole content, not just the appended part. A builder
   * holding "x", given 12 and ';', yields "x12;".
   */
  public final static String appendIntChar(StringBuilder builder, int code, char c) {
    builder.append(code);
    builder.append(c);
    return builder.toString();
  }
}
