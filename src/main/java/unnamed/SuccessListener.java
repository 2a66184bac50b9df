/*
 * Keeps its progress in the StepperActivity's fields, so that one listener serves the whole
 * upload: counter is the index of the photo in flight, and every answer reads it or moves it. The
 * answers therefore have to come one per photo and in order.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;
import telsanix.stepper.StepperActivity;

/**
 * Answers to the registration form: "driver_form" gives {"id_bort", "message"} and starts the photos;
 * each "driver_form_photo" answered "ok" sends the next photo. Any other answer is shown.
 */
public final class SuccessListener implements Response.Listener<JSONObject> {
    public final StepperActivity activity;

    public SuccessListener(StepperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The form answer carries body as a JSON object, while photo answers carry it as text:
        // either "ok" or the reason for refusal.
        String method = OsmandApplication.getJsonString("method_name", response);
        JSONObject body = response.optJSONObject("body");
        if (method.equals("driver_form") && body != null) {
            activity.boardId = OsmandApplication.getJsonString("id_bort", body);
            activity.okMessage = OsmandApplication.getJsonString("message", body);
            activity.counter = 0;
            activity.sendPhotoAt(0, false);
        } else if (method.equals("driver_form_photo") && OsmandApplication.getJsonString("body", response).equals("ok")) {
            // The counter is advanced before sending, so once photo 0 is accepted, photo 1 goes
            // next.
            activity.counter++;
            activity.sendPhotoAt(activity.counter, false);
        } else if (method.equals("driver_form_photo")) {
            // The counter stays where it is, so the retry offered is for the refused photo.
            activity.showRetrySnackbar(activity.counter, OsmandApplication.getJsonString("body", response));
        } else {
            // Only this branch closes the progress dialog, because the other branches keep the
            // upload going.
            activity.progressDialog.dismiss();
            activity.showMessageDialog("error", OsmandApplication.getJsonString("body", response));
        }
    }
}
