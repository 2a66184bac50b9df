package unnamed;

import java.util.ArrayList;

import org.json.JSONException;

public final class JsonResponseCallback
implements NetworkCallbacks.ResponseCallback {
    public final ArrayList callbacks;

    public JsonResponseCallback(ArrayList arrayList) {
        this.callbacks = arrayList;
    }

    @Override
    public final void onResponse(ApiResponse apiResponse) {
        try {
            // Files are deleted only when there is no error and "success" is true.
            if (apiResponse.error == null && apiResponse.json.getBoolean("success")) {
                for (int i = 0; this.callbacks.size() > i; ++i) {
                    ReportFiles.delete(((ReportEntry)this.callbacks.get(i)).fileName);
                }
            }
        }
        catch (JSONException e) {
        }
    }
}
