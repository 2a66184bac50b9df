/*
 * Volley calls getParams when it builds the body, so this map becomes the POST body, form-encoded
 * by StringRequest's defaults.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A form POST through Volley; the answer's text goes to the listener. */
public final class PostRequest extends StringRequest {
    /**
     * Kept by reference, so changes made to the map before Volley reads it are sent.
     */
    public final Map<String, String> params;

    public PostRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
