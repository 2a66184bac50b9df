/*
 * SimpleAdapter for the autoitem row layout that lets the base class bind each row, then sizes
 * four text views from the owning RatingActivity's screen width.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

import telsanix.activity.RatingActivity;

public final class RatingAutoAdapter extends SimpleAdapter {
	public final RatingActivity activity;

	public RatingAutoAdapter(RatingActivity activity, Context context, ArrayList data,
			String[] from, int[] to) {
		super(context, data, R.layout.autoitem, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base call inflates or reuses the row and binds the data first, so recycled rows get
		// their widths set again.
		View view = super.getView(position, convertView, parent);

		// Columns 1 and 3 get 70% and columns 2 and 4 get 20% of screenWidth, rounded; for 1080
		// that gives 756 and 216.
		int width = (int) Math.round(activity.screenWidth * 0.7);
		int width2 = (int) Math.round(activity.screenWidth * 0.2);
		TextView tvAutoText1 = view.findViewById(R.id.autotext1);
		tvAutoText1.setWidth(width);
		TextView tvAutoText3 = view.findViewById(R.id.autotext3);
		tvAutoText3.setWidth(width);
		TextView tvAutoText2 = view.findViewById(R.id.autotext2);
		tvAutoText2.setWidth(width2);
		TextView tvAutoText4 = view.findViewById(R.id.autotext4);
		tvAutoText4.setWidth(width2);
		return view;
	}
}
