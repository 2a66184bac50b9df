/*
 * Fragment transition helpers: a visibility setter for view lists, a no-op transition
 * implementation, and an AndroidX support implementation created by reflection at class load.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentTransitionImpl;

import java.util.ArrayList;

public final class ViewUtils {
	public static final NoOpTransitionImpl NOOP_IMPL = new NoOpTransitionImpl();
	public static final FragmentTransitionImpl TRANSITION_IMPL;

	public static void setViewsVisibility(ArrayList<View> views, int visibility) {
		// A null list is ignored; views are updated from last to first.
		if (views == null) {
			return;
		}
		for (int i = views.size() - 1; i >= 0; --i) {
			views.get(i).setVisibility(visibility);
		}
	}

	// Instantiated reflectively; stays null when the transition support implementation is unavailable.
	static {
		FragmentTransitionImpl impl = null;
		try {
			impl = (FragmentTransitionImpl) androidx.transition.FragmentTransitionSupport.class.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
		}
		TRANSITION_IMPL = impl;
	}
}
