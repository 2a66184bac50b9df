/*
 * Hosts the settings screen. onCreate registers the activity on the application, places a
 * SettingsFragment into the my_settings container, and enables the action bar's Up button with the
 * settings title. Both the back key and the Up button go through navigateBack. navigateBack
 * applies the settings and asks the main activity to show navigation options when both the service
 * check and the connection check fail. It then refreshes the main activity's menu and closes the
 * screen.
 */
package telsanix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import isqd.telsanix.R;

import unnamed.BaseActivity;
import unnamed.SettingsFragment;

import telsanix.driver.OsmandApplication;

public class SettingsActivity extends BaseActivity {

	public OsmandApplication app;

	public SettingsFragment settingsFragment;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app = ((OsmandApplication) getApplication());

		// Lets other parts of the application reach the open settings screen through the
		// application object.
		this.app.settingsActivity = this;
		setContentView(R.layout.my_settings_activity);
		this.settingsFragment = new SettingsFragment(this.app, SettingsActivity.this);


		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// the fragment replaces the content of the container
		fragmentTransaction.replace(R.id.my_settings, settingsFragment, null);
		fragmentTransaction.commit();


		// Show the Up button and title in the support ActionBar
		{
			AppCompatDelegate sactivity = getDelegate();
			// Set up the support ActionBar
			ActionBar supportActionBar = sactivity.getSupportActionBar();
			if (supportActionBar!=null)
			{
				// Enable the Up button
				int options = supportActionBar.getDisplayOptions();
				supportActionBar.setDisplayHomeAsUpEnabled(true);
				// & binds tighter than |, so the bit with value 4 is cleared and then set again,
				// giving options | 4.
				supportActionBar.setDisplayOptions(options & ~4 | 4);
				String titlebar = supportActionBar.getThemedContext().getString(R.string.settings);
				supportActionBar.setTitle(titlebar);
			}
		}


	}
	@Override
	public final void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		Context trackContext = app.wrapContext(newBase);
		super.attachBaseContext(trackContext);
	}


	/**
	 * Routed through navigateBack so the settings are applied whenever the screen is left with the
	 * back key.
	 */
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

	public final void navigateBack() {
		try {
	        this.app.applySettings();

			// Both checks must fail, and a main activity must exist, before
			// showNavigationOptions(3) is called.
			if (!this.app.isServiceOK(false) && !this.app.isConnected())
			{
				if (this.app.mainActivity!=null)
				{
					this.app.mainActivity.showNavigationOptions(3);
				}
			}
			if (this.app.mainActivity != null)
				this.app.mainActivity.updateMenuVisibility();
		} catch (Exception e) {
			this.app.logException(e);
		}
		// Sits outside the try, so the screen still closes when applying the settings throws.
		super.onBackPressed();
	}

	@Override
	public final void onPause(){
		super.onPause();
	}
	
	@Override
	public final void onResume(){
		super.onResume();
	}


	
}
