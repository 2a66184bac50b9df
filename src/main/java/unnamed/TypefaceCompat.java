/*
 * Builds Typeface objects for font families, either from an installed system font, from a font
 * provider request, or from bundled resource fonts through an implementation chosen by API level.
 * Results go both to the return value and, when a callback is given, to that callback. Provider
 * results use a shared cache keyed by provider key and weight. Every typeface that
 * createFromFamily returns, other than an installed system font, is also stored in a small LRU
 * cache keyed by createResourceKey.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TypefaceCompat {
   /**
    * Set once in the static block from the device API level and used for every resource-based
    * family.
    */
   public static final FontLoader IMPL;
   /**
    * Holds at most 16 entries, keyed by the string from createResourceKey.
    */
   public static final LruCache<String, Typeface> fontCache;

   /**
    * Provider families go first to an installed font, then to the provider cache, then to a
    * synchronous or asynchronous load. Other families are built by IMPL. The asynchronous path
    * returns null and delivers the font later through the callback.
    */
   public static Typeface createFromFamily(
           Context context,
           FontFamilyInfo.Entry family,
           Resources resources,
           int id, String tag,
           int textStyle,
           int weight,
           FontResources.ResultCallback resultCallback,
           boolean blocking
   ) {
      Typeface typeface = null;
      if (family instanceof FontFamilyInfo.ProviderEntry) {
         FontFamilyInfo.ProviderEntry providerFamily = (FontFamilyInfo.ProviderEntry)family;
         String familyName = providerFamily.systemFontFamilyName;
         Typeface systemTypeface;
         // A named font only counts as installed when creating it gives something other than the
         // default typeface; otherwise the provider is asked.
         if (familyName != null && !familyName.isEmpty()) {
            systemTypeface = Typeface.create(familyName, 0);
            Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
            if (systemTypeface == null || systemTypeface.equals(defaultTypeface)) {
               systemTypeface = null;
            }
         } else {
            systemTypeface = null;
         }

         // An installed font with the requested name is used without asking the provider
         if (systemTypeface != null) {
            if (resultCallback != null) {
               resultCallback.callbackSuccessAsync(systemTypeface, null);
            }

            return systemTypeface;
         }

         // True selects the synchronous lookup below. A blocking call uses it only when the
         // family's fetchMode is 0, and a non-blocking call uses it only when there is no
         // callback.
         boolean isProviderFamily = (blocking ? providerFamily.fetchMode == 0 : resultCallback == null);
         // -1 means no timeout: the load then runs on the calling thread. A blocking call takes
         // the timeout in milliseconds from fetchStrategy.
         int timeoutMs_ = -1;
         if (blocking) {
            timeoutMs_ = providerFamily.fetchStrategy;
         }

         Handler targetHandler = FontResources.ResultCallback.getHandler(null);
         Holder callbackHolder = new Holder(resultCallback);
         ConfigSource requestConfig = providerFamily.request;
         ConfigResultHandler resultHandler = new ConfigResultHandler(callbackHolder, targetHandler);
         // The provider cache key is the provider key, a dash and the weight, so weight 400 gives
         // a key ending in "-400".
         if (isProviderFamily) {
            LruCache<String, Typeface> cache = ConfigLoader.cache;
            StringBuilder cacheKeyBuilder = new StringBuilder();
            cacheKeyBuilder.append(requestConfig.providerKey).append("-").append(weight);
            String cacheKey = cacheKeyBuilder.toString();
            Typeface cached = cache.get(cacheKey);
            if (cached != null) {
               targetHandler.post(new SuccessRunnable(callbackHolder, cached));
               typeface = cached;
            } else if (timeoutMs_ == -1) {
               // With no timeout, the font is loaded on the calling thread and the result is
               // passed to the handler directly.
               ConfigLoader.Result result = ConfigLoader.load(cacheKey, context, requestConfig, weight);
               resultHandler.onResult(result);
               typeface = result.fontTypeface;
            } else {
               ConfigCallable callable = new ConfigCallable(cacheKey, context, requestConfig, weight);

               // The load runs on the shared executor while this thread waits for at most the
               // timeout.
               try {
                  Future future = ConfigLoader.executor.submit(callable);
                  long timeout = timeoutMs_;
                  Object loaded;
                  try {
                     // A failure inside the task is rethrown wrapped in a RuntimeException. A
                     // timeout is turned into an InterruptedException so that it reaches the same
                     // failure branch as a real interrupt.
                     loaded = future.get(timeout, TimeUnit.MILLISECONDS);
                  } catch (ExecutionException e) {
                     throw new RuntimeException(e);
                  } catch (InterruptedException e) {
                     throw e;
                  } catch (TimeoutException e) {
                     throw new InterruptedException("timeout");
                  }

                  ConfigLoader.Result result = (ConfigLoader.Result)loaded;
                  resultHandler.onResult(result);
                  typeface = result.fontTypeface;
               } catch (InterruptedException e) {
                  // On timeout or interrupt, failure code -3 is posted to the callback and the
                  // returned typeface stays null.
                  TypefaceCallback callback = resultHandler.holder;
                  resultHandler.handler.post(new FailureRunnable(callback, -3));
               }
            }
         } else {
            LruCache<String, Typeface> cache = ConfigLoader.cache;
            StringBuilder cacheKeyBuilder = new StringBuilder();
            cacheKeyBuilder.append(requestConfig.providerKey).append("-").append(weight);
            String cacheKey = cacheKeyBuilder.toString();
            Typeface cached = cache.get(cacheKey);
            if (cached != null) {
               targetHandler.post(new SuccessRunnable(callbackHolder, cached));
               typeface = cached;
            } else {
               // Asynchronous path: callers asking for the same key while a load is running share
               // that single load.
               ConfigResultHandlerRunnable pendingCallback = new ConfigResultHandlerRunnable(resultHandler);
               synchronized (ConfigLoader.lock) {
                  SimpleArrayMap<String, ArrayList<ResultConsumer<ConfigLoader.Result>>> pendingRequests = ConfigLoader.pendingRequests;
                  ArrayList<ResultConsumer<ConfigLoader.Result>> callbacks = pendingRequests.getOrDefault(cacheKey, null);
                  // A load for this key is already running; the result arrives through its callbacks
                  if (callbacks != null) {
                     callbacks.add(pendingCallback);
                     return null;
                  }

                  // The first caller for a key registers the list and then starts the load outside
                  // the lock.
                  ArrayList<ResultConsumer<ConfigLoader.Result>> newCallbacks = new ArrayList<>();
                  newCallbacks.add(pendingCallback);
                  pendingRequests.put(cacheKey, newCallbacks);
               }

               // Completion is handled by LoadCompleteCallback for this key, on a handler bound to
               // the current thread's looper or to the main looper when the thread has none.
               LoadTask runnable = new LoadTask(cacheKey, context, requestConfig, weight);
               ThreadPoolExecutor threadPoolExecutor = ConfigLoader.executor;
               LoadCompleteCallback loadCompleteCallback = new LoadCompleteCallback(cacheKey);
               Handler handler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
               threadPoolExecutor.execute(new ConfigLoadRunnable<>(handler, runnable, loadCompleteCallback));
            }
         }
      } else {
         // A resource family goes to the API-specific implementation. The callback then gets
         // either success or failure code -3, posted asynchronously.
         typeface = IMPL.createFromResourceInfo(context, (FontFamilyInfo.ResourceEntry)family, resources, weight);
         if (resultCallback != null) {
            if (typeface != null) {
               resultCallback.callbackSuccessAsync(typeface, null);
            } else {
               resultCallback.callbackFailAsync(-3, null);
            }
         }
      }

      // Only non-null results are stored, keyed by the resource and not by the provider; an
      // installed system font returned above never reaches this point.
      if (typeface != null) {
         fontCache.put(createResourceKey(resources,
                 id, tag, textStyle, weight),
                 typeface);
      }

      return typeface;
   }

   /**
    * The key joins package name, tag, style, id and weight with dashes, so package p, tag t, style
    * 1, id 7 and weight 400 give "p-t-1-7-400".
    */
   public static String createResourceKey(Resources resources, int id, String tag, int textStyle, int weight) {
      return resources.getResourcePackageName(id) + '-' + tag + '-' + textStyle + '-' + id + '-' + weight;
   }

   static {
      // On API 24 and 25 the API 24 implementation is used only if its reflected method was found;
      // otherwise a warning is logged and the base implementation is used.
      int apiLevel = Build.VERSION.SDK_INT;
      boolean api24Usable = false;
      if (apiLevel < 26 && apiLevel >= 24) {
         Method fontMethod = TypefaceCompatApi24Impl.fontMethod;
         if (fontMethod == null) {
            Log.w("TypefaceCompatApi24Impl",
                    "Unable to collect necessary private methods.Fallback to legacy implementation.");
         }
         api24Usable = fontMethod != null;
      }
      // The newest matching implementation wins: 29, 28, 26, then 24 when usable, then the base.
      IMPL = apiLevel >= 29
              ? (FontLoader)(new TypefaceCompatApi29Impl())
              :
              (apiLevel >= 28
                      ? (FontLoader)(new TypefaceCompatApi28Impl())
                      : (apiLevel >= 26
                      ? (FontLoader)(new TypefaceCompatApi26Impl())
                      : (apiLevel >= 24 && api24Usable
                      ? (FontLoader)(new TypefaceCompatApi24Impl())
                      : (FontLoader)(new TypefaceCompatBaseImpl())))
              );
      fontCache = new LruCache<>(16);
   }

   /**
    * Wraps the optional result callback so the result handler and the runnables can report to it;
    * the callback may be null.
    */
   public static final class Holder extends TypefaceCallback {
      public FontResources.ResultCallback callback;

      public Holder(FontResources.ResultCallback callback) {
         this.callback = callback;
      }
   }
}
