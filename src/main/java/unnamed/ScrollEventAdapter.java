package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands for ViewPager2's package-private ScrollEventAdapter, the scroll listener that
 * DebugLogStore's ViewPager2 part keeps; no member of it is used.
 */
public final class ScrollEventAdapter extends RecyclerView.OnScrollListener {
}
