/*
 * When a request completes without error and its JSON reports success as true, calls clear on each
 * InstrumentData in the list it was given.
 */
package unnamed;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentData;

import java.util.ArrayList;

import org.json.JSONException;

public final class JsonResponseCallback
implements GraphRequest.Callback {
    public final ArrayList callbacks;

    public JsonResponseCallback(ArrayList arrayList) {
        this.callbacks = arrayList;
    }

    @Override
    public final void onCompleted(GraphResponse apiResponse) {
        try {
            // A response with an error, a false success value, or a JSONException from a missing
            // or non-boolean success field leaves the list untouched.
            if (apiResponse.getError() == null && apiResponse.getJSONObject().getBoolean("success")) {
                for (int i = 0; this.callbacks.size() > i; ++i) {
                    ((InstrumentData)this.callbacks.get(i)).clear();
                }
            }
        }
        catch (JSONException e) {
        }
    }
}
