/*
 * Calls the driver login API in two ways: request posts through a shared Volley queue and answers
 * through Volley's callbacks, while requestNow posts synchronously through the app's postRequest.
 * Both add the same standard fields through withStandardFields, which fills the caller's map in
 * place. Both turn the answer into a JSONObject.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telsanix.driver.OsmandApplication;

/**
 * The login and registration API: a form POST of method_name, the call's fields and the driver's
 * standard fields to http://&lt;serverHost&gt;/driverService2/api.php. The answer is JSON
 * {"method_name": .., "body": ..}.
 */
public final class DriverApiClient {
    /**
     * Static, so every client shares one queue, created on the first asynchronous request.
     */
    private static RequestQueue queue;
    public final OsmandApplication app;

    public DriverApiClient(OsmandApplication app) {
        this.app = app;
    }

    public String url() {
        // Built on each call, so a changed serverHost takes effect on the next request.
        return "http://" + app.serverHost + "/driverService2/api.php";
    }

    /** Adds the fields every call carries, where the call did not set them itself; a field without a value goes empty. */
    public HashMap<String, String> withStandardFields(HashMap<String, String> params) {
        // putIfAbsent also fills a key that the caller mapped to null; a non-null value from the
        // caller always wins.
        params.putIfAbsent("phone", app.login);
        params.putIfAbsent("firmId", app.firmId);
        params.putIfAbsent("id_bort", app.idBort);
        params.putIfAbsent("fbtoken", app.getFbToken());
        params.putIfAbsent("imei", app.getImei());
        params.putIfAbsent("ver", app.getAppVersion());
        params.putIfAbsent("locale", app.getLanguage());
        // Runs after the defaults, so a null from the app, such as a missing token, is also sent
        // as an empty string.
        params.replaceAll((key, value) -> value == null ? "" : value);
        return params;
    }

    /** Sends a call through Volley; the parsed answer goes to listener, a failure to errorListener. */
    public void request(HashMap<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The caller's map is filled in place, so it still carries the standard fields after the
        // call.
        PostRequest request = new PostRequest(url(), withStandardFields(params), response -> {
            JSONObject json;
            try {
                // A body that is not JSON reaches errorListener as a ParseError, so listener only
                // ever gets parsed objects.
                json = new JSONObject(response);
            } catch (JSONException e) {
                errorListener.onErrorResponse(new ParseError(e));
                return;
            }
            listener.onResponse(json);
        }, errorListener);
        // A 40-second timeout with zero retries means a slow server produces one error and the
        // post is never repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class lock ensures that two first requests on different clients create only one
        // queue.
        synchronized (DriverApiClient.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(app);
            }
        }
        queue.add(request);
    }

    /** Sends a call on the calling (worker) thread; the answer, or null when there is none. */
    public JSONObject requestNow(HashMap<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> field : withStandardFields(params).entrySet()) {
            pairs.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        // Blocks the calling thread for the whole round trip, so it must not run on the UI thread.
        String answer = app.postRequest(url(), pairs);
        try {
            return new JSONObject(answer);
        } catch (JSONException e) {
            // The log line names the call and shows the raw answer that failed to parse; by now
            // params also holds the standard fields.
            app.writeLog(params.get("method_name") + ": " + answer);
            return null;
        }
    }
}
