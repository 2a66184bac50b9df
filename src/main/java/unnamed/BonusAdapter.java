/*
 * SimpleAdapter that binds each bonus row and then sets fixed pixel widths on its four text
 * columns.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

import telsanix.activity.BonusActivity;

/**
 * Bonus rows: the description and the time left take the given width, the price and the fourth
 * column two sevenths of it (with 70% of the screen, 20%).
 */
public final class BonusAdapter extends SimpleAdapter {
    public final BonusActivity activity;
    public final int width;

    public BonusAdapter(BonusActivity activity, Context context, ArrayList data, String[] from, int[] to, int width) {
        super(context, data, R.layout.autoitem, from, to);
        this.activity = activity;
        this.width = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses R.layout.autoitem and binds the data. Only the widths
        // are changed after that.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.autotext1)).setWidth(width);
        ((TextView) view.findViewById(R.id.autotext3)).setWidth(width);
        ((TextView) view.findViewById(R.id.autotext2)).setWidth(width * 2 / 7);
        ((TextView) view.findViewById(R.id.autotext4)).setWidth(width * 2 / 7);
        return view;
    }
}
