/*
 * Shows a small popup with a link-capable text near the bottom of the screen, dismisses it after
 * five seconds, and calls the application's lockApp when the text is tapped. The popup uses its
 * own inflated copy of the popup layout, while the activity content gets a second copy at the end
 * of onCreate. timerStarted is shared by the timer runnable between its two runs.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public class myPopupWindow extends Activity {
	public OsmandApplication app;
	/**
	 * Tells the timer runnable whether its first pass has already scheduled the dismissal.
	 */
	public boolean timerStarted = false;

	public void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		super.attachBaseContext(app.wrapContext(newBase));
	}
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {

			app = (OsmandApplication) getApplication();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.popup, null);
			final PopupWindow popupWindow;

			TextView mess = (TextView) layout.findViewById(R.id.url);
			mess.setMovementMethod(LinkMovementMethod.getInstance());
			mess.setText("dfghdfghdfhd");
			popupWindow = new PopupWindow(
					layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// Showing is posted to the decor view because a popup cannot be shown before that view
			// is attached to a window; it appears 100 pixels above the bottom edge.
			final View anchor = getWindow().getDecorView();
			anchor.post(new Runnable() {
				public void run() {
					popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 100);
				}
			});
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			final Handler handler = new Handler();
			// first run schedules itself once more; the second run dismisses the popup
			runOnUiThread(new Runnable() {
				public void run() {
					if (!timerStarted) {
						handler.postDelayed(this, 5000);
						timerStarted = true;
					} else {
						popupWindow.dismiss();
						handler.removeCallbacks(this);
						timerStarted = false;
					}
				}
			});

			mess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the text locks the app and dismisses the popup without waiting for
					// the timer.
					app.lockApp();
					popupWindow.dismiss();
				}
			});
		} catch (Exception e) {
			app.logException(e);
		}
		setContentView(R.layout.popup);

	}
}
