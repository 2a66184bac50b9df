/*
 * Opens the clicked view's context menu on a plain tap and logs each click.
 */
package telsanix.activity;

import android.util.Log;
import android.view.View;

public final class MapModeClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		Log.i("TAG", "ic_menu_mapmode clicked ");
		view.showContextMenu();
	}
}
