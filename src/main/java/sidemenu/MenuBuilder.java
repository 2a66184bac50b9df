package sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An action menu of rows with an icon, shown as a dialog under the activity's dialog id. A tap
 * closes the dialog and hands the row's id to the listener.
 */
public class MenuBuilder {

    public interface DialogItemClickListener {
        void onItemClick(int id);
    }

    public final Activity activity;
    public final int dialogId;
    public final List<String> titles = new ArrayList<>();
    public final List<Drawable> icons = new ArrayList<>();
    public final List<Integer> ids = new ArrayList<>();
    public DialogItemClickListener listener;

    public MenuBuilder(Activity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public void addItem(Resources resources, String title, int iconId, int id) {
        titles.add(title);
        icons.add(resources.getDrawable(iconId));
        ids.add(id);
    }

    public Dialog createDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = row.findViewById(android.R.id.text1);
                Drawable icon = icons.get(position);
                int size = Math.round(32 * activity.getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                text.setCompoundDrawables(icon, null, null, null);
                text.setCompoundDrawablePadding(size / 2);
                return row;
            }
        };
        return new AlertDialog.Builder(activity).setAdapter(adapter, (dialog, which) -> {
            activity.removeDialog(dialogId);
            if (listener != null) {
                listener.onItemClick(ids.get(which));
            }
        }).create();
    }
}
