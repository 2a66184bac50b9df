/*
 * Turns a key/value pair into one query-string part, URL-encoding both sides with spaces written
 * as plus signs.
 */
package unnamed;

import io.ktor.http.CodecsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class QueryParamFormatter extends Lambda implements Function1 {
   public static final QueryParamFormatter instance = new QueryParamFormatter();

   @Override
   public Object invoke(Object arg) {
      Pair pair = (Pair)arg;
      Intrinsics.checkNotNullParameter(pair, "it");
      String key = CodecsKt.encodeURLParameter((String)pair.getFirst(), true);
      arg = pair.getSecond();
      // A null value yields the bare key: ("q", "a b") gives "q=a+b", and ("flag", null) gives
      // "flag".
      return arg != null ? key + "=" + CodecsKt.encodeURLParameter(arg.toString(), true) : key;
   }

   public QueryParamFormatter() {
          super(1);
   }
}
