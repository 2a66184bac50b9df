package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class QueryParamFormatter extends Lambda implements BlockFunction {
   public static final QueryParamFormatter instance = new QueryParamFormatter();

   @Override
   public Object invoke(Object arg) {
      Pair pair = (Pair)arg;
      Intrinsics.checkNotNullParameter(pair, "it");
      String key = UrlSafeChars.encode((String)pair.first, true);
      arg = pair.second;
      // A null value gives the bare key: ("a", null) -> a, ("a", 1) -> a=1.
      return arg != null ? key + "=" + UrlSafeChars.encode(arg.toString(), true) : key;
   }

   public QueryParamFormatter() {
          super(1);
   }
}
