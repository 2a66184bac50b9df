/*
 * FragmentPagerAdapter whose pages are FormStepFragment instances built from the JSON category
 * list of the JsonStepSource subclass. getItem fills each fragment's arguments and records it in
 * the owner's list, and findFragment recovers an already added page by its pager tag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.adapter.StepAdapter;

import isqd.telsanix.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StepFragmentPagerAdapter extends FragmentPagerAdapter implements StepAdapter {
    public final FragmentManager fragmentManager;

	public final com.stepstone.stepper.a findFragment(int i) {
		// The tag is android:switcher:, the ms_stepPager id, a colon and getItemId(i); a page not
		// yet added gives null.
		return (com.stepstone.stepper.a) fragmentManager
				.findFragmentByTag(StringUtils.newBuilder("android:switcher:").append(R.id.ms_stepPager).append(":").append(getItemId(i)).toString());
	}

	public @Override Fragment getItem(int i) {
		// Any subclass other than JsonStepSource makes this cast throw ClassCastException.
		JsonStepSource source = (JsonStepSource) this;
		try {
			JSONObject stepObject = source.categories.getJSONObject(i);
			String category = stepObject.getString("category");
			FormStepFragment fsfStep = new FormStepFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Tab_" + i, i);
			bundle.putString("category", category);
			bundle.putString("body", source.bodyFor(category));
			bundle.putInt("position", i);
			fsfStep.setArguments(bundle);
			source.owner.fragments.add(i, fsfStep);
			return fsfStep;
		} catch (JSONException e) {
			// A JSONException, such as one from a position past the end of categories, is printed
			// and then becomes the IllegalArgumentException below.
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder("createStep Unsupported position: ");
		sb.append(i);
		throw new IllegalArgumentException(sb.toString());
	}

	public StepFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
	}
}
