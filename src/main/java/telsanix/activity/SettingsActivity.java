package telsanix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.f;

import isqd.telsanix.R;

import unnamed.ActivityDelegate;
import unnamed.BaseActivity;
import unnamed.FragmentManagerHolder;
import unnamed.SettingsFragment;

import telsanix.driver.OsmandApplication;

/**
 * Settings screen hosting SettingsFragment. It registers itself on the application, and every way
 * out goes through navigateBack().
 */
public class SettingsActivity extends BaseActivity {

	public OsmandApplication app;

	public SettingsFragment settingsFragment;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app = ((OsmandApplication) getApplication());

		// Set before the content is built, so the application can reach this screen during
		// fragment setup.
		this.app.settingsActivity = this;
		setContentView(R.layout.my_settings_activity);
		this.settingsFragment = new SettingsFragment(this.app, SettingsActivity.this);


		FragmentManagerHolder fragmentManager = this.getFragmentManagerHolder();
		androidx.fragment.app.a fragmentTransaction = new androidx.fragment.app.a(fragmentManager);
		// operation 2 replaces the content of the container
		fragmentTransaction.d(R.id.my_settings, settingsFragment, null, 2);
		fragmentTransaction.g();


		// Show the Up button and title in the support ActionBar
		{
			ActivityDelegate sactivity = (ActivityDelegate) getActivityDelegate();
			// Set up the support ActionBar
			sactivity.initActionBar();
			// Support Tool Bar
			f supportActionBar = sactivity.actionBar;
			if (supportActionBar!=null)
			{
				// Enable the Up button
				int options = supportActionBar.e.o();
				supportActionBar.h_2 = true;
				// Clears the bit and then sets it, so only that bit changes, e.g. options 10 gives
				// 14, and 14 stays 14.
				supportActionBar.e.i(options & ~4 | 4);
				String titlebar = supportActionBar.a_4.getString(R.string.settings);
				supportActionBar.e.setTitle(titlebar);
			}
		}


	}
	@Override
	public final void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		Context trackContext = app.wrapContext(newBase);
		super.attachBaseContext(trackContext);
	}


	@Override
	public final void onBackPressed() {
		this.navigateBack();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked
				this.navigateBack();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Settings are applied before leaving. The navigation options and refresh run only if a side
	 * menu exists, and the screen closes even if any of this throws.
	 */
	public final void navigateBack() {
		try {
	        this.app.applySettings();

			// Option 3 is shown only when the status check fails and there is no connection.
			if (!this.app.checkStatus(false) && !this.app.isConnected())
			{
				if (this.app.sidemenuActivity!=null)
				{
					this.app.sidemenuActivity.showNavigationOptions(3);
				}
			}
			if (this.app.sidemenuActivity != null)
				this.app.sidemenuActivity.refresh();
		} catch (Exception e) {
			this.app.logException(e);
		}
		super.onBackPressed();
	}

	@Override
	public final void onPause(){
		super.onPause();
		this.app.getClass();
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		this.app.getClass();
	}


	
}
