/*
 * A Runnable that, only when a session exists for the app context, requests the app's button
 * auto-detection selection flag over the network. It stores the result in a shared cache keyed by
 * app id. A failed request is logged and replaced by an empty body, so nothing is cached in that
 * case.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ButtonSamplingFetcher implements Runnable {

   public void run() {
      HashSet<Entity> entities = AppHolder.entities;
      ProviderInit.check();
      Context context = AppHolder.context;
      ProviderInit.check();
      String appId = AppHolder.appId;
      SessionManager manager = SessionManager.forContext(context);
      // Without a session nothing is requested and the cache is left as it was.
      if((manager != null ? manager.getSession() : null) != null) {
         JSONObject body;
         try {
            String path = String.format(Locale.US, "%s/button_auto_detection_device_selection", appId);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "is_selected");
            NetworkCallbacks request = new NetworkCallbacks(null, path, parameters, HttpMethod.GET, null);
            request.forceNetwork = true;
            body = request.execute().body;
         } catch (Exception e) {
            Log.e("ix0", "fail to request button sampling api", e);
            // An empty object makes optJSONArray return null, so the cache stays untouched.
            body = new JSONObject();
         }

         if(body != null) {
            JSONArray data = body.optJSONArray("data");
            if(data != null && data.length() > 0) {
               JSONObject first = data.optJSONObject(0);
               if(first != null) {
                  // Only the first element of data is read, and a missing is_selected counts as
                  // false; for example, {"data":[{"is_selected":true}]} caches
                  // SamplingResult(true) under appId.
                  boolean selected = first.optBoolean("is_selected", false);
                  SamplingResult result = new SamplingResult(selected);
                  SharedCacheHolder.cache.put(appId, result);
               }
            }
         }

      }
   }
}
