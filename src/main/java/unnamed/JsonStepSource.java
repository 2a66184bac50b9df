/*
 * Parses the form JSON once, in the constructor, into the category list and the flat list of
 * fields. The pager shows one step per category, titled by its name, and bodyFor picks out the
 * fields of one category.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.viewmodel.StepViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telsanix.stepper.StepperActivity;

/**
 * The registration form's steps: one per entry of "category_list" in the server's form JSON, each
 * showing the "body" fields of its category.
 */
public final class JsonStepSource extends StepFragmentPagerAdapter {
    public final StepperActivity owner;
    public JSONArray categories = new JSONArray();
    public JSONArray body = new JSONArray();
    public int count;
    public int stepCount;

    public JsonStepSource(FragmentManager fragmentManager, Context context, String response, StepperActivity owner) {
        super(context, fragmentManager);
        this.owner = owner;
        // If the text isn't JSON or lacks either array, the error is logged and whatever wasn't
        // parsed stays empty; with no categories the pager has zero steps.
        try {
            JSONObject form = new JSONObject(response);
            categories = form.getJSONArray("category_list");
            body = form.getJSONArray("body");
        } catch (Exception e) {
            owner.app.logException(e);
        }
        count = categories.length();
        stepCount = count;
    }

    /** The fields of one category, as JSON array text. */
    public String bodyFor(String category) {
        JSONArray fields = new JSONArray();
        // Matches the field's "category" text exactly. Entries that aren't objects are skipped,
        // and a category with no fields gives "[]".
        for (int i = 0; i < body.length(); i++) {
            JSONObject field = body.optJSONObject(i);
            if (field != null && category.equals(field.optString("category"))) {
                fields.put(field);
            }
        }
        return fields.toString();
    }

    /** The tab of a step: its category's name. */
    @Override
    public StepViewModel getStep(int position) {
        String title;
        try {
            // If the entry or its "category" is missing, the title falls back to the 1-based step
            // number, e.g. position 0 shows "1".
            title = categories.getJSONObject(position).getString("category");
        } catch (JSONException e) {
            title = String.valueOf(position + 1);
        }
        return new StepViewModel(title, null, null, null, 0, 0, true);
    }

    @Override
    public int getCount() {
        // Fixed at construction, so a later change of categories does not change the step count.
        return count;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return this;
    }
}
