/*
 * A Callable that runs ConfigLoader.load with its stored key, context, font request and attempt
 * count, and returns the loader's result. Any Throwable, Errors included, becomes a Result with
 * code -3 instead of reaching the caller, such as an executor's Future.
 */
package unnamed;

import android.content.Context;

import androidx.core.provider.FontRequest;

import java.util.concurrent.Callable;

public final class ConfigLoadTask implements Callable {

   public final String key;
   public final Context context;
   public final FontRequest loader;
   public final int attempt;

   public Object call() {
      ConfigLoader.Result result;
      try {
         result = ConfigLoader.load(this.key, this.context, this.loader, this.attempt);
      } catch (Throwable e) {
         result = new ConfigLoader.Result(-3);
      }
      return result;
   }

   public ConfigLoadTask(String key, Context context, FontRequest loader, int attempt) {
      this.key = key;
      this.context = context;
      this.loader = loader;
      this.attempt = attempt;
   }
}
