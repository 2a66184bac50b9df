/*
 * Runs the driver app's main screen: a tab host with a sliding side menu, whose header shows
 * connection status, driver id, balance, rating and satellite counts, all kept in step with shared
 * state on the OsmandApplication instance. onCreate registers this activity as that instance's
 * mainActivity and inflates the layout. It then builds tab specs in initTabs and adds them in
 * setupTabs, which records each tab's position in tabIndexes so that later tag lookups work.
 * Connection changes flow through updateStatusIcon, handlePingState and setConnected, which toggle
 * the header controls and write status text and color back into the application. The action menu
 * from showMenu maps numeric item ids to free/busy commands, connecting, navigateToPoint,
 * taxometer control and custom server commands.
 */
package sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import isqd.telsanix.R;

import unnamed.ChatOrderTask;
import unnamed.ClientLinkThread;
import androidx.core.content.ContextCompat;
import unnamed.FileDownloadThread;
import unnamed.HttpPostThread;
import unnamed.LinkFetchThread;
import unnamed.MapInstallDialog;
import unnamed.MapsMePoint;
import unnamed.MarketDialog;
import unnamed.OptionsDialog;
import unnamed.OrderPollTask;
import unnamed.OsmandRouteLauncher;
import unnamed.PhotoLoader;
import unnamed.PowerSaveHelper;
import unnamed.PowerSaveModeChecker;
import unnamed.SnackbarActionListener;
import unnamed.SoundPlayThread;
import unnamed.TaxometerStartThread;
import unnamed.VideoCallHelper;

import telsanix.activity.ChatActivity;
import telsanix.activity.ChatClientActivity;
import telsanix.activity.FeedbackActivity;
import telsanix.activity.HistoryActivity;
import telsanix.activity.MapInfoListOrderActivityOSM;
import telsanix.activity.MapInfoOrderActivityOSM;
import telsanix.activity.OrdersSquareActivity3;
import telsanix.activity.SettingsActivity;
import telsanix.activity.SquareActivity;
import telsanix.activity.WebViewActivity;
import telsanix.activity.WebViewActivityCamera;
import telsanix.activity.Worksheet;
import telsanix.activity.myPredzakazActivity;
import telsanix.driver.AdditionService;
import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.CreateOrderActivity;
import telsanix.spectehnika.ListOrderActivity;

/**
 * Members used here but not declared in this class, such as slidingMenu, mainTabHost,
 * setBehindContentView, toggleMenu and tabWidget(), are inherited from SidemenuTabActivity. Almost
 * every handler wraps its work in try/catch and passes failures to osmandApp.logException, so a
 * broken view or setting leaves the screen partly updated rather than crashing it.
 */
public class SidemenuSampleActivity extends SidemenuTabActivity {

    /**
     * Set from getApplication() in onCreate and used by nearly every method, so any call that
     * arrives before onCreate (other than attachBaseContext, which uses its own local) would find
     * it null.
     */
    public volatile OsmandApplication osmandApp;
    /**
     * Repeating timer created in updateMenuVisibility when show_tap_order is 1; the old timer and
     * task are cancelled before a new pair is made, and both are cancelled again in onDestroy.
     */
    public Timer pollTimer;
    public OrderPollTask pollTask;
    public Resources resources;
    public TextView secondLineView;
    public TextView satelliteText;
    public TextView chatText;
    public LinearLayout mapMenuItem;
    public LinearLayout informationMenuItem;
    public LinearLayout marketMenuItem;
    public LinearLayout driverRegistrationMenuItem;
    public LinearLayout optionsAutoMenuItem;
    public LinearLayout chatMenuItem;
    public LinearLayout createOrderMenuItem;
    public LinearLayout listOrderMenuItem;
    public LinearLayout balanceMenuItem;
    public TextView listOrderTextView;
    public ImageView switchButton;
    public TextView sputnikTextView;
    public TextView balanceDriverTextView;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;
    /**
     * Maps a tab tag to its child index in the tab widget, filled by setupTabs in add order: GPRS
     * 0, TabSquare 1, ListOrders 2, MapOrders 3, myPredz 4. It stays null until setupTabs runs, so
     * earlier tag lookups fail and return -1.
     */
    public JSONObject tabIndexes;
    public PowerSaveHelper powerSaveHelper;
	/**
	 * Assigned from mainTabHost in initTabs; the tab update methods use it without a null check
	 * and rely on their catch blocks if it is still null.
	 */
	public volatile TabHost tabHost = null;
	public TabHost.TabSpec gprsTabSpec = null;
	public TabHost.TabSpec mapOrdersTabSpec = null;
	public TabHost.TabSpec listOrdersTabSpec = null;
    /**
     * Drawable id of the current my-preorders tab icon; 0 means none chosen yet, which makes
     * initTabs pick one from myPreorderColor and myPreorderCount.
     */
    public int myPredzakazIcon = 0;
	public TabHost.TabSpec myPredzakazTabSpec = null;
	/**
	 * Holds the exact text of the connecting progress dialog; showProgressDialog's back-key
	 * handler compares its message against this field and coordinatesMessage to decide what
	 * cancelling means.
	 */
	public String connectingMessage = "";
	/**
	 * Incremented by each showMenu call so that showDialog gets an id it has not seen before;
	 * Activity caches managed dialogs per id and calls onCreateDialog only the first time, so
	 * reusing an id would show the stale menu.
	 */
	public int menuDialogId = 1;
	public MenuBuilder menuDialog = null;
	public Handler handler = new Handler();
	public ImageView statusImage = null;
	public TextView idText = null;
	public TextView statusText = null;
	public ImageView actionMenuButton = null;
	public boolean paused = false;
	/**
	 * Last state given to handlePingState, which only reacts when the new state differs from this
	 * one; it starts empty so the first "yes ping" or "no ping" is always applied.
	 */
	public String lastPingState = "";
	public String coordinatesMessage = "";
	public TextView ratingText = null;
    /**
     * Tracks which of the two switch icons is shown; toggleSwitchButton flips it on every
     * free/busy command it is told about, whatever the server later replies.
     */
    public boolean switchState = false;
    /**
     * Set from the firm_type setting in onCreate; when true, several menu items, the second line
     * and the driver/client link entries are hidden or skipped.
     */
    public boolean isAmbulance = false;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        osmandApp = (OsmandApplication) getApplication();
        // Registered before any view work so that application code calling back through
        // mainActivity (status updates, dialogs) reaches this instance; attachBaseContext has
        // already set the same field earlier in the lifecycle.
        osmandApp.mainActivity = this;
        int orientation = getResources().getConfiguration().orientation;

        // Landscape loads the _h layout variant; both variants are expected to contain every view
        // id looked up below, or the following findViewById calls return null and the setup
        // aborts.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mainsmslayout3_h);
        } else {
            setContentView(R.layout.mainsmslayout3);
        }

		try {
            osmandApp.onMainActivityCreated();
            LayoutInflater inflater = getLayoutInflater();
			final View menu = inflater.inflate(R.layout.main2, null);
			// The inflated main2 layout becomes the view revealed behind the content when the
			// sliding menu opens.
			setBehindContentView(menu);
			resources = getResources();
			secondLineView = findViewById(R.id.textViewidTopLeft2);
			ratingText = findViewById(R.id.TextViewRating);
			satelliteText = findViewById(R.id.TextViewSputnik);
			int fontSize;
			// The menu font size is read as a string preference with default "22"; a value that
			// fails to parse falls back to 22. Secondary labels use four less, so 22 gives 18 and
			// a preference of "30" gives 26.
			try{
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	            fontSize = Integer.parseInt(prefs.getString(getString(R.string.pref_fontSizeMenu), "22"));
	        }catch (Exception e) {
	        	osmandApp.logException(e);
	        	fontSize = 22;
	        }
	        ratingText.setTextSize(fontSize);
	        secondLineView.setTextSize(fontSize);
	        satelliteText.setTextSize(fontSize);
	        TextView ratingDriverTextView = (TextView)findViewById(R.id.ratingDriverTextView);
	        ratingDriverTextView.setTextSize(fontSize-4);

            sputnikTextView = findViewById(R.id.sputnikTextView);

            balanceDriverTextView = findViewById(R.id.balanceDriverTextView);
			balanceDriverTextView.setTextSize(fontSize-4);

			sputnikTextView.setTextSize(fontSize-4);
	        idText = findViewById(R.id.idbort);
	        idText.setSelected(true);//Включаем автоматический скроллинг
	        idText.setTextSize(fontSize);
            statusImage = findViewById(R.id.textViewidTopRight2);
            powerSaveHelper = new PowerSaveHelper(osmandApp);
	        // getSetting's result is compared directly, so this relies on it returning a non-null
	        // string for an unset firm_type.
	        isAmbulance = osmandApp.getSetting("firm_type").equals("ambulance");
	        LinearLayout secondLineLinearLayout = (LinearLayout)findViewById(R.id.secondLineLinearLayout);
	        // The second header line is shown only when show_second_line equals 1; any other
	        // value, including 0, hides it here.
	        secondLineLinearLayout.setVisibility(osmandApp.getIntSetting("show_second_line")==1?View.VISIBLE:View.GONE);
            ImageView backMenu = (ImageView)findViewById(R.id.backMenu);
            backMenu.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(View v) {
	            	osmandApp.onBackMenu();
	            }
	        });
            statusText = findViewById(R.id.textViewStatus);
            statusText.setTextSize(fontSize);
            actionMenuButton = (ImageView)findViewById(R.id.ImageButtonActionMenu);
            switchButton = (ImageView)findViewById(R.id.ImageButtonSwitch);

            // Tapping the status text acts according to osmandApp.statusTitle, which setStatusText
            // stores unlocalized. An update title (localized or the fixed Russian word, compared
            // case-insensitively) starts the update from getUpdateUrl; a balance title opens the
            // balance web page, but only when show_button_balance is 1.
            statusText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(View v) {
	        		String title = osmandApp.getLocalizedString(R.string.update);
                    boolean isUpdate = osmandApp.statusTitle.equalsIgnoreCase(title.toUpperCase())||osmandApp.statusTitle.equalsIgnoreCase("ОБНОВИТЕСЬ");
	    			if(isUpdate){
	    				String updateUrl = osmandApp.getUpdateUrl();
	    				osmandApp.startUpdate(osmandApp.mainActivity, updateUrl);
	    			} else {
	    				boolean isBalance = osmandApp.statusTitle.equalsIgnoreCase("БАЛАНС")||osmandApp.statusTitle.equalsIgnoreCase("BALANCE");
	    				if(isBalance&&osmandApp.getIntSetting("show_button_balance")==1){
                            Intent Balance = new Intent(SidemenuSampleActivity.this, WebViewActivity.class);
						    Balance.putExtra("action","balance");
						    startActivity(Balance);
                        }
	    			}
	            }
	        });
            coordinatesMessage = getResources().getString(R.string.determine_the_coordinates);
            LinearLayout mainMenuContent = (LinearLayout)findViewById(R.id.main_menu_content);
            mapMenuItem = (LinearLayout)findViewById(R.id.sidemenuMaptItem);
            chatMenuItem = (LinearLayout)findViewById(R.id.sidemenuChatItem);
            listOrderMenuItem = (LinearLayout)findViewById(R.id.sidemenuListOrderItem);
            balanceMenuItem = (LinearLayout)findViewById(R.id.sidemenuBalance);
            createOrderMenuItem = (LinearLayout)findViewById(R.id.sidemenuCreateOrderItem);
            // These four items start hidden; updateMenuVisibility, called from setupTabs, shows
            // them again according to settings.
            mapMenuItem.setVisibility(View.GONE);
            chatMenuItem.setVisibility(View.GONE);
            listOrderMenuItem.setVisibility(View.GONE);
            createOrderMenuItem.setVisibility(View.GONE);
            listOrderTextView = (TextView)findViewById(R.id.sidemenuListOrderTextView);
            // The four extra item fields are only looked up for ambulance firms, so for other
            // firms they stay null and must not be used without that check.
            if(isAmbulance){
                informationMenuItem = (LinearLayout)findViewById(R.id.sidemenuInformation);
                marketMenuItem = (LinearLayout)findViewById(R.id.sidemenuMarket);
                driverRegistrationMenuItem = (LinearLayout)findViewById(R.id.sidemenuDriverRegistration);
                optionsAutoMenuItem = (LinearLayout)findViewById(R.id.sidemenuOptionsAuto);
                informationMenuItem.setVisibility(View.GONE);
                marketMenuItem.setVisibility(View.GONE);
                driverRegistrationMenuItem.setVisibility(View.GONE);
                optionsAutoMenuItem.setVisibility(View.GONE);
            }

            // Same view as statusImage, found again under the same id. When connected, a tap
            // toggles an open side menu or otherwise moves the pager to page 0; when not connected
            // it opens the action menu, whose disconnected form offers connecting.
            ImageView callButton = (ImageView)findViewById(R.id.textViewidTopRight2);
	        callButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public final void onClick(View v) {
					if(osmandApp.isConnected()) {//Проверка связи с сервером
						if(slidingMenu.isMenuShowing()){
							toggleMenu();
						}else{
							slidingMenu.viewAbove.setCurrentItem(0);
						}
					} else {
						showMenu();
					}
	            }
	        });

		    chatText = (TextView)findViewById(R.id.sidemenuChatTextView);

            // Leaves one fifth of the screen width visible beside the open menu. The integer
            // expression truncates before rounding, so a width of 1080 gives 216 and a width of
            // 1082 also gives 216.
            int menuSlidingOffset = Math.round(osmandApp.getDisplayMetrics(this).widthPixels*1/5);
            slidingMenu.setBehindOffset(menuSlidingOffset);
            slidingMenu.setScrollScale((float) 0.5);
    		// Installs a VM policy built with no checks enabled, replacing any VM-wide StrictMode
    		// policy set earlier in the process.
    		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

	        // initTabs only builds the tab specs; setupTabs adds them and fills tabIndexes, so the
	        // order matters, and the count updates below need tabIndexes to find tabs by tag.
	        initTabs();
			setupTabs();

			// Seeds the tab labels from counts the application already holds, so a recreated
			// activity shows current numbers before the next server update.
			updatePredzakazCount(osmandApp.preorderCount);
			updatePredzakazTab("");
			updateOrderCounts(osmandApp.orders.size());
	        checkConnectionState();

			String photoDriver = osmandApp.getSetting("photo_driver");
			// The driver photo is loaded on a new background thread only when the photo_driver
			// setting is non-empty.
			if(!photoDriver.equals("")) {
				PhotoLoader photoLoader = new PhotoLoader(this, photoDriver);
				Thread loadingThread = new Thread(photoLoader);
				loadingThread.start();
			}
			updateSatelliteInfo("0","0");

			// An intent opened from a notification can carry text to show at once; when it is
			// flagged as a chat notification the message is not shown here, and a missing title
			// falls back to the app name string.
			String str = getIntent().getStringExtra("text_notification");
			boolean intentChat = getIntent().getBooleanExtra("chat",false);
			if(str!=null&&!intentChat) {
				String nameNotification = getIntent().getStringExtra("title_notification");
				if(nameNotification==null) nameNotification = getResources().getString(R.string.app_name2);
				osmandApp.showMessage(
						osmandApp.mainActivity,
						nameNotification,
						str
						);
			}
			reviewManager = ReviewManagerFactory.create(this);
			// For logins containing either of these two fixed values the chat item is hidden right
			// after setup; updateMenuVisibility applies a similar rule for one of them.
			if(osmandApp.login.contains("70000000002")||osmandApp.login.contains("70000000001")){
				chatMenuItem.setVisibility(View.GONE);
			}
			showVersion();
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the id, action menu, switch and second-line row as one group; showMainControls and
	 * handlePingState restore them when a connection is confirmed.
	 */
	public final void hideStatusControls() {
		try {
			idText.setVisibility(View.GONE);
			actionMenuButton.setVisibility(View.GONE);
			switchButton.setVisibility(View.GONE);
			LinearLayout secondLineLinearLayout = (LinearLayout)findViewById(R.id.secondLineLinearLayout);
			secondLineLinearLayout.setVisibility(View.GONE);
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * Restores the header controls only when the application reports being online. With linkType 1
	 * it also unmutes sound and persists soundstate "on", so reconnecting over that link type
	 * undoes a mute made in the menu.
	 */
	public final void showMainControls() {
		try {
			if (osmandApp.online) {
                actionMenuButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                idText.setVisibility(View.VISIBLE);
				LinearLayout secondLineLinearLayout = (LinearLayout)findViewById(R.id.secondLineLinearLayout);
				secondLineLinearLayout.setVisibility(osmandApp.getIntSetting("show_second_line")==1?View.VISIBLE:View.GONE);
                if(osmandApp.linkType == 1){
                	osmandApp.soundMuted=false;
                	osmandApp.saveSetting("soundstate", "on");
                }
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

	public void buttonActionMenuOnClick(View v) {
		showMenu();
	}

	/**
	 * Like most side-menu handlers below, this acts only while the sliding menu is open, so taps
	 * that reach these views while the menu is closed are ignored.
	 */
	public void registrationOnClick(View v) {
		if(slidingMenu.isMenuShowing()){
			osmandApp.openDriverRegistration();
		}
	}

    /**
     * Opens without the open-menu check; the web view receives action "rating_history" and decides
     * what to load.
     */
    public void ratingDriverOnClick(View v) {
        Intent Rating = new Intent(this, WebViewActivity.class);
        Rating.putExtra("action","rating_history");
        startActivity(Rating);
    }
	public void balanceOnClick(View v) {
		if(slidingMenu.isMenuShowing()) {
			Intent BalanceDriver = new Intent(this, WebViewActivity.class);
			BalanceDriver.putExtra("action","balance");
			startActivity(BalanceDriver);
		}
	}
	/**
	 * Unlike balanceOnClick, which sends action "balance" and requires the open menu, this sends
	 * "pay" and acts on any tap.
	 */
	public void balanceDriverOnClick(View v) {
		Intent BalanceDriver = new Intent(this, WebViewActivity.class);
		BalanceDriver.putExtra("action","pay");
		startActivity(BalanceDriver);
	}

	public void infoOnClick(View v) {
		if(slidingMenu.isMenuShowing()){
			Intent ActivityForWeb = new Intent(this, WebViewActivity.class);
			startActivity(ActivityForWeb);//Запуск веб-окна
		}
	}
	/**
	 * The market dialog needs a live session; offline the user gets the first-connect warning
	 * instead.
	 */
	public void marketOnClick(View v) {
		if(slidingMenu.isMenuShowing()){
			if(osmandApp.online) {
				new MarketDialog(osmandApp);
			} else {
		        String atent = osmandApp.getLocalizedString(R.string.attention);
                String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
                osmandApp.showMessage(osmandApp.mainActivity, atent, firstToConnect);
			}
		}
	}
    public void settingsOnClick(View v) {
        if(slidingMenu.isMenuShowing()){
            Intent SettingsActivity = new Intent();
            SettingsActivity.setClass(osmandApp.mainActivity, SettingsActivity.class);
            startActivity(SettingsActivity);
        }
    }

    public void chatOnClick(View v) {
    	if(slidingMenu.isMenuShowing()){
	    	Intent ChatActivity = new Intent().setClass(this, ChatActivity.class);
	        startActivity(ChatActivity);
    	}
	}
    public void historyOnClick(View v) {
    	if(slidingMenu.isMenuShowing()){
	    	Intent historyActivity = new Intent().setClass(this, HistoryActivity.class);
	        startActivity(historyActivity);
    	}
	}
    public void listOrderOnClick(View v) {
        if(slidingMenu.isMenuShowing()){
            Intent ListOrderActivity = new Intent().setClass(this, ListOrderActivity.class);
            startActivity(ListOrderActivity);
        }
    }
    public void createOrderOnClick(View v) {
        if(slidingMenu.isMenuShowing()){
            Intent ListOrderActivity = new Intent().setClass(this, CreateOrderActivity.class);
            startActivity(ListOrderActivity);
        }
    }
    public void mapOnClick(View v) {
        if(slidingMenu.isMenuShowing()){
            Intent MapInfoOrderActivityOSM = new Intent().setClass(this, MapInfoOrderActivityOSM.class);
            startActivity(MapInfoOrderActivityOSM);
        }
    }
	public void buttonBusy(View v) {
		setBusy();
	}

	public void buttonFree(View v) {
		setFree();
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

    /**
     * Creates a new non-cancelable progress dialog and stores it as osmandApp.progressDialog,
     * replacing any earlier reference. Because it cannot be cancelled the normal way, the back key
     * is handled in a key listener, and its effect is chosen by comparing the captured message
     * with connectingMessage and coordinatesMessage.
     */
    public final void showProgressDialog(final String message) {
        try {
        	osmandApp.progressDialog = new ProgressDialog(this);
        	osmandApp.progressDialog.setMessage(message);
        	osmandApp.progressDialog.setCancelable(false);
        	osmandApp.progressDialog.onBackPressed();
        	osmandApp.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                	if (keyCode == KeyEvent.KEYCODE_BACK) {
                		try{
                			// Backing out of the connecting dialog stops the connection attempt,
                			// hides progress and switches the screen to disconnected; backing out
                			// of the coordinates dialog while not yet online clears goingOnline
                			// and shows the yellow not-on-the-line status with the controls
                			// hidden.
                			if(message.equals(connectingMessage)){
                				String stopConnect = getResources().getString(R.string.stop_the_connection);
                				osmandApp.showToast(osmandApp.mainActivity, stopConnect);
								osmandApp.stopConnection();
                				osmandApp.hideProgress();
                				setConnected(false);
                			} else if(message.equals(coordinatesMessage)){
                				try{
                					if(!osmandApp.online){
                				        osmandApp.goingOnline = false;
                			            String notOnLine = getResources().getString(R.string.not_on_the_line);
                			            statusImage.setImageResource(R.drawable.yellow);
                			            hideStatusControls();
                						setStatusText(notOnLine, "FFD300");
                					}
                				}catch (Exception e) {osmandApp.logException(e);}
                			}
                			dialog.cancel();
                		}catch (Exception e){osmandApp.logException(e);}
                		// Returning true consumes the back key even when the message matched
                		// neither known text, in which case the dialog is simply cancelled; other
                		// keys return false and get default handling.
                		return true;
                    }
                    return false;
                }
            });
            osmandApp.progressDialog.show();
        } catch (Exception e) {
        	osmandApp.logException(e);
        }
    }

    /**
     * Stores the new state in the application first, so the controls shown or hidden next agree
     * with what other code reads. Connecting defers to showMainControls, which still requires
     * online; disconnecting hides the controls, clears the status, shows the red icon and hides
     * the floating button by whichever route exists.
     */
    public final void setConnected(boolean connected) {
        try {
            osmandApp.setConnectedState(connected);
            if (connected) {
                showMainControls();
            } else {
                actionMenuButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                idText.setVisibility(View.GONE);
				clearStatus();
				statusImage.setImageResource(R.drawable.circlered2);
				if (osmandApp.floatingButton != null) {
					osmandApp.floatingButton.hide();
				} else {
					osmandApp.hideFloatingButton();
				}
				hideStatusControls();
			}
        } catch (Exception e) { osmandApp.logException(e); }
    }

	/**
	 * Handles results for three request codes. 432 comes back from the app settings screen opened
	 * by showPermissionRationale and re-runs the camera permission request; 3456 with result 1
	 * shows the power-save dialog again; 1404 turns the service overlay on once overlay drawing is
	 * allowed on API 23 and later.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 432) {
			requestCameraPermission();
			Toast.makeText(this, "requestCode == 432 resultCode:"+resultCode, Toast.LENGTH_LONG).show();
			return;
		}
		if (requestCode == 3456 && resultCode == 1) {
			powerSaveHelper.showDialog(this);
			osmandApp.writeLog("PowerSaveMode otkaz requestCode:"+requestCode+" resultCode:"+resultCode);
			return;
		}
		Activity activity = osmandApp.mainActivity;
		if (requestCode == 1404 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)
				&& osmandApp.additionService != null) {
			osmandApp.additionService.toggleOverlay(true);
		}
	}

	public void onClickBackSideMenu(View view) {
		osmandApp.onBackMenu();
	}

	/**
	 * The options dialog requires both an open menu and a live server connection.
	 */
	public void OnClickOptions(View v) {
		if(slidingMenu.isMenuShowing()&&osmandApp.isConnected()){
			new OptionsDialog(osmandApp, null);
		}
	}

	public void OnClickExit(View v) {
		if(slidingMenu.isMenuShowing()){
			osmandApp.exitApp();
		}
	}

	/**
	 * Shows the balance and, when asked, checks installed apps against the forbidden list.
	 * Ambulance firms get the second line hidden and return at once, which also skips the package
	 * check. The balance goes to the second line when show_second_line is 0, otherwise to
	 * balanceDriverTextView.
	 */
	public final void updateSecondLine(String currentBalance, boolean checkPackages){
		String sendFPackagesList = "";
		try {
			if(isAmbulance) {
				secondLineView.setVisibility(View.GONE);
				return;
			}
			int showSecondLine = osmandApp.getIntSetting("show_second_line");
			String balance = osmandApp.getLocalizedString(R.string.schet);
			if (showSecondLine == 0) {
				secondLineView.setVisibility(View.VISIBLE);
				secondLineView.setText(balance+":"+currentBalance);
			}
			// An empty balance counts as 0; a non-numeric one throws inside this try, leaving
			// osmandApp.balance unchanged and skipping the color update, while the package check
			// below still runs. For example "-15.5" stores -15.5 and turns the text red.
			if (currentBalance.equals("")) {
				osmandApp.balance = 0;
			} else {
				osmandApp.balance = Double.parseDouble(currentBalance);
			}
			if (osmandApp.balance < 0){
				if (showSecondLine == 0)secondLineView.setTextColor(0xFFFF0000);
				else {
					balanceDriverTextView.setTextColor(0xFFFF0000);
					balanceDriverTextView.setText(currentBalance);
				}
			} else {
				if (showSecondLine == 0)secondLineView.setTextColor(Color.parseColor("#FFE87C"));
				else {
					balanceDriverTextView.setTextColor(0xFFFFFFFF);
					balanceDriverTextView.setText(currentBalance);
				}
			}
		} catch (Exception e) {osmandApp.logException(e);}
		// The package check is skipped in SMS mode and when called with checkPackages false, as
		// checkConnectionState does when replaying state.
		if(checkPackages&&!osmandApp.smsMode){
			OsmandApplication application = osmandApp;
			PackageManager packageManager = application.getPackageManager();
			HashMap<String, String> listFPackage = new HashMap<>();
			try{
				//получаем список установленных приложений на устройстве
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
				for (ApplicationInfo packageInfo : packages) {
					// forbidden_package is a ";"-separated list of "name=flag" or
					// "name=flag=label" entries, matched as substrings of installed package names.
					// With "abc=1=Abc" and an installed "org.abc.x", the map gets "Abc" to
					// "org.abc.x" and the report gets "org.abc.x;". A flag other than "1" only
					// adds to the report, and entries with fewer than two parts are skipped.
					String[] forbiddenPackage = application.getSetting("forbidden_package").split(";");//получаем список запрещенных приложений
					for (int f = 0; f<forbiddenPackage.length;f++) {
						String [] forPackage = forbiddenPackage[f].split("=");
						if(forPackage.length<2) continue;
						String packageName = forPackage[0];
						boolean packageEneble = forPackage[1].equals("1");
						if (packageInfo.packageName.contains(packageName) && packageEneble) {
							if(forPackage.length==3) listFPackage.put(forPackage[2], packageInfo.packageName);
							else listFPackage.put(packageInfo.packageName, packageInfo.packageName);
							sendFPackagesList+=packageInfo.packageName+";";
						} else if (packageInfo.packageName.contains(packageName)) sendFPackagesList+=packageInfo.packageName+";";
					}
				}
				// The report is saved even when empty, so an empty string replaces any list saved
				// by an earlier check.
				application.saveSetting("send_forbidden_package", sendFPackagesList);//запишем список запрещенных приложений на отправку серверу
			}
			catch (Exception ee) {application.logException(ee);}

			// Each blocked package disconnects the session and stops the timer and connection
			// before its own delete dialog is shown; with several matches several dialogs are
			// created one after another. The message names the map key (label or package), while
			// the uninstall button gets the real package name.
			if (listFPackage.size()>0){
				try {
					for (Map.Entry<String, String> forbiddenPackageName:listFPackage.entrySet()) {
						String Software = getResources().getString(R.string.prohibited_software);
						String information = getResources().getString(R.string.to_continue_you_must_uninstall_the_program);//Построение окна информации о приложении для удаления
						try{//Остановка подключения
							osmandApp.stopConnection();
							osmandApp.setConnectedState(false);
							setConnected(false);//обновляем значения
						}catch (Exception e){osmandApp.logException(e);}
						OsmandApplication application1 = osmandApp;
						application1.stopTimer();//отключение таймера
						application1.closeConnection();
						showDeleteDialog(Software, information+" "+forbiddenPackageName.getKey(), forbiddenPackageName.getValue());
					}
				}
				catch (Exception e){osmandApp.logException(e);}
			}
		}
	}

	//Просьба удалить запрещенное ПО
	public final void showDeleteDialog(String textViewTitle, String textViewMess, final String packageName){
		// Hides progress and stops the timer and the overlay permission check before showing a
		// non-cancelable dialog, so the screen waits for a choice. Delete asks the application to
		// uninstall the package; cancel only dismisses the dialog. Button colors are set after
		// show() because AlertDialog creates its buttons only then.
		try {
			osmandApp.hideProgress();
			osmandApp.stopTimer();//отключение таймера
			osmandApp.stopOverlayCheck();//прекращаем анализ разрешений для оверлея
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
			String delete = getResources().getString(R.string.delete);
			String cancel = getResources().getString(R.string.cancel);

			builder.setTitle(textViewTitle)
			.setMessage(textViewMess)
			.setCancelable(false)
			.setPositiveButton(delete,
					new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					try {
						osmandApp.uninstallPackage(packageName);
					} catch (Exception e){osmandApp.logException(e);}
				}
			})
			.setNegativeButton(cancel,
					new DeleteCancelListener());
			AlertDialog alert = builder.create();								//Строим и показываем форму диалога
			alert.show();
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(osmandApp.getResources().getColor(R.color.telsanix_logo_color));//цвет кнопок OK Cancel
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(osmandApp.getResources().getColor(R.color.telsanix_logo_color));//цвет кнопок OK Cancel
		}catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * Applies the same size mapping as onCreate, four less for the secondary labels, and also
	 * resizes the worksheet's order text when that screen exists. A non-numeric value throws
	 * before any view changes.
	 */
	public final void setFontSize(String fontSize) {
		try {
			int size = Integer.parseInt(fontSize);
	        ratingText.setTextSize(size);
	        secondLineView.setTextSize(size);
	        satelliteText.setTextSize(size);

	        TextView ratingDriverTextView = (TextView)findViewById(R.id.ratingDriverTextView);
		    ratingDriverTextView.setTextSize(size-4);

		    balanceDriverTextView.setTextSize(size-4);

		    sputnikTextView.setTextSize(size-4);
	        idText.setTextSize(size);
	        statusText.setTextSize(size);
			if (osmandApp.worksheet!=null&&osmandApp.worksheet.orderText!=null) osmandApp.worksheet.orderText.setTextSize(size);
		} catch (Exception e) {osmandApp.logException(e);}
	}

	/**
	 * Clears the status text and the application's statusTitle, currentStatus and statusColor
	 * together, and resets the square tab count to 0, so stale values do not survive a disconnect.
	 */
	public final void clearStatus() {
		try {
			statusText.setText("");
			osmandApp.statusTitle = "";
			osmandApp.currentStatus = "";
			updatePredzakazCount(0);
			osmandApp.statusColor = "";
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * Writes to position 0, which setupTabs gives to the GPRS tab; the title is the driver id and
	 * "star" selects the starred icon.
	 */
	public final void updateGprsTab(String str) {
		try {
			if (str.equals("star")) {
				setTabContent(tabHost, 0, osmandApp.idBort, R.drawable.icon_gprs_config_star);
			} else {
				setTabContent(tabHost, 0, osmandApp.idBort, R.drawable.icon_gprs_config);
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * Writes to position 1, the TabSquare tab; counts above 0 use the colored icon, while 0 or
	 * negative use the black one.
	 */
	public final synchronized void updatePredzakazCount(int count) {
		try {
			if (count>0) {
				setTabContent(tabHost, 1, String.valueOf (count), R.drawable.icon_predzakaz_config);
			} else {
				setTabContent(tabHost, 1, String.valueOf (count), R.drawable.icon_predzakaz_config_black);
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * Writes "label:id" into the header and the bare id into the title of tab 0; the tab write is
	 * synchronized on this activity like the other tab writers, and its failure is logged without
	 * undoing the header text.
	 */
	public final void updateIdTab(String newTitle) {
		String id = osmandApp.getLocalizedString(R.string.id);
		idText.setText(id+":"+newTitle);
		TabHost host = tabHost;
		synchronized(this) {
			try {
				View tabView = host.getTabWidget().getChildTabViewAt(0);
				TextView tw = (TextView)tabView.findViewById(R.id.tabsText);
				tw.setText(newTitle);//Присвоение в заголовок таба id
			} catch (Exception e) { osmandApp.logException(e); }
		}
	}

	/**
	 * Each order tab is updated only when its own switch is on: MapOrders needs
	 * show_tab_map_orders 1 and ListOrders needs listOrdersMode 1. A count of 3 sets the text "3"
	 * with the highlighted icons; 0 uses the plain map icon and the gray list icon.
	 */
	public final synchronized void updateOrderCounts(int count) {
		try {
			if (osmandApp.getIntSetting("show_tab_map_orders")==1) {
				if (count > 0) {
					setTabIconAndText(tabHost, "MapOrders", String.valueOf(count), R.drawable.maps2);
				} else {
					setTabIconAndText(tabHost, "MapOrders", String.valueOf(count), R.drawable.maps);
				}
			}
			if (osmandApp.listOrdersMode == 1) {
				if (count > 0) {
					setTabIconAndText(tabHost, "ListOrders", String.valueOf(count), R.drawable.list);
				} else {
					setTabIconAndText(tabHost, "ListOrders", String.valueOf(count), R.drawable.list_gray);
				}
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * Finds the tab by tag through tabIndexes rather than by position. A tag that is not there is
	 * reported through logMissingTab and ignored; a null tabIndexes (before setupTabs) raises
	 * another exception, which is logged and also ignored.
	 */
	public final synchronized void setTabIconAndText(TabHost tHost, String tag, String textId, int iconId) {
		try {
			int tabIndex;
			try {
				tabIndex = tabIndexes.getInt(tag);//Находим вкладку по Tag
			} catch (JSONException ignored) {
				osmandApp.logMissingTab(tag, tabIndexes);
				tabIndex = -1;
			} catch (Exception e) {
				osmandApp.logException(e);
				tabIndex = -1;
			}
			if (tabIndex < 0) return;
			View tabView = tHost.getTabWidget().getChildTabViewAt(tabIndex);
			TextView tabText = (TextView)tabView.findViewById(R.id.tabsText);
			ImageView tabImage = (ImageView)tabView.findViewById(R.id.tabsImage);
			tabImage.setImageResource(iconId);
			tabText.setText(textId);
		} catch (Exception e) {osmandApp.logException(e);}
	}

	/**
	 * Addresses the tab by position; an index outside the widget's children gives a null view and
	 * the resulting exception is caught and logged.
	 */
	public final synchronized void setTabContent(TabHost tHost, int tabNumb, String textId, int iconId) {
		try {
			View tabView = tHost.getTabWidget().getChildTabViewAt(tabNumb);
			TextView tw = (TextView)tabView.findViewById(R.id.tabsText);
			ImageView tabImage = (ImageView)tabView.findViewById(R.id.tabsImage);
			tabImage.setImageResource(iconId);
			tw.setText(textId);
		} catch (Exception e) {osmandApp.logException(e);}
	}

	/**
	 * Changes one tab's visibility by tag. When the tag maps to index 0, the first visible tab
	 * from index 0 becomes current, so hiding GPRS moves the selection away and showing it selects
	 * it. With GPRS and TabSquare hidden and ListOrders visible, tab 2 becomes current.
	 */
	public final synchronized void setTabVisibility (int visibility, String tag) {
		try {
			int tabIndex;
			try {
				tabIndex = tabIndexes.getInt(tag);//Находим вкладку по Tag
			} catch (JSONException ignored) {
				osmandApp.logMissingTab(tag, tabIndexes);
				tabIndex = -1;
			} catch (Exception e) {
				osmandApp.logException(e);
				tabIndex = -1;
			}
			if (tabIndex<0) return;
			tabWidget().getChildTabViewAt(tabIndex).setVisibility(visibility);
			if (tabIndex==0) {
				int childCount = tabWidget().getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (tabWidget().getChildTabViewAt(i).getVisibility()==View.VISIBLE) {
						tabHost.setCurrentTab(i);
						tabHost.invalidate();
						return;
					}
				}
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

    /**
     * Chooses one of three displays. A credentials error shows red credentials text; a connected
     * state goes through handlePingState("yes ping"); otherwise the state is "no ping".
     * handlePingState runs before setStatusText so the text set here replaces its not-connected
     * text. The connecting path shows the connecting dialog and returns before hideProgress.
     */
    public final synchronized void updateStatusIcon() {
        try {
            String connect;
            if (osmandApp.credentialsError) {
                connect = osmandApp.getLocalizedString(R.string.credentials);
                setStatusText(connect, "FF0000");
                osmandApp.updateNotification(R.drawable.circlered2, connect);
            } else if (osmandApp.isConnected()) {
                if(osmandApp.isConnected()) {//Проверка связи с сервером
                    handlePingState("yes ping");
                    osmandApp.updateNotification(R.drawable.circlegreen2, "");
                } else return;
            } else {
                if (osmandApp.connecting) {
                    connect = osmandApp.getLocalizedString(R.string.connection);
                    handlePingState("no ping");
                    setStatusText(connect + "...", "FF0000");
                    osmandApp.updateNotification(R.drawable.circlered2, connect +"...");
                    osmandApp.mainActivity.showConnectingDialog();
                    return;
                }
                handlePingState("no ping");
                setStatusText("", "FF0000");
                osmandApp.updateNotification(R.drawable.circlered2, "");
            }
            osmandApp.hideProgress();
        } catch (Exception e){osmandApp.logException(e);}
    }

	/**
	 * Acts only on a change of state. "no ping" hides controls, marks the screen disconnected and
	 * shows the full client phone on the worksheet button. "yes ping" shows controls and masks
	 * that phone to its first five characters plus six dots unless it already contains the
	 * key_show text, so an 11-character number becomes five characters and dots.
	 */
	public final synchronized void handlePingState(String state) {
		try {
			if (state.equals("no ping")&&!lastPingState.equals(state)) {
				hideStatusControls();
				System.out.println("tcSet st.equals(no ping)");
				setConnected(false);
				String ISNOT = getResources().getString(R.string.not_connect);
				setStatusText(ISNOT, "00FF00");
				osmandApp.currentStatus = "";
                statusImage.setImageResource(R.drawable.circlered2);
                osmandApp.updateNotification(R.drawable.circlered2, ISNOT);
                if (osmandApp.clientPhone.length()>0&&osmandApp.worksheet!=null&&osmandApp.worksheet.phoneButton!=null) osmandApp.worksheet.phoneButton.setText(osmandApp.clientPhone);
			} else if (state.equals("yes ping")&&!lastPingState.equals(state)) {
				showMainControls();
				statusImage.setImageResource(R.drawable.circlegreen2);
				String connection = getResources().getString(R.string.connection_is_established);
                String show = getResources().getString(R.string.key_show);
				osmandApp.updateNotification(R.mipmap.ic_launcher, connection);
                if (osmandApp.clientPhone.length()>0&&osmandApp.worksheet!=null&&osmandApp.worksheet.phoneButton!=null&&!osmandApp.clientPhone.contains(show)) {
                    String phoneString = osmandApp.clientPhone.substring(0, 5) + "......";
                    osmandApp.worksheet.phoneButton.setText(phoneString);
                }
			}
			lastPingState = state;
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * For languages "uz" and those starting with "az", four fixed status words from the server are
	 * replaced with localized strings; other texts and languages are shown as received. The
	 * unlocalized text is stored in statusTitle and currentStatus, which other code compares
	 * against fixed words.
	 */
	public final synchronized void setStatusText(String text, String color) {
		try {
			if (osmandApp.getLanguage().equals("uz")) {
				if (text.equals("ГОТОВ")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.key_gotov));
				} else if (text.equals("ОСМОТР")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.key_osmotr));
				} else if (text.equals("СВОБОДЕН")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.free));
				} else if (text.equals("ЗАНЯТ")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.busy));
				} else {
					if (text.toLowerCase().equals("нет GPS")) {
						statusText.setText(osmandApp.getLocalizedString(R.string.key_no_gps));
					} else {
						statusText.setText(text);
					}
				}
			} else if (osmandApp.getLanguage().startsWith("az")) {
				if (text.equals("ГОТОВ")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.key_gotov));
				} else if (text.equals("ОСМОТР")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.key_osmotr));
				} else if (text.equals("СВОБОДЕН")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.free));
				} else if (text.equals("ЗАНЯТ")) {
					statusText.setText(osmandApp.getLocalizedString(R.string.busy));
				} else {
					if (text.toLowerCase().equals("нет GPS")) {
						statusText.setText(osmandApp.getLocalizedString(R.string.key_no_gps));
					} else {
						statusText.setText(text);
					}
				}
			} else {
				statusText.setText(text);
			}
			osmandApp.statusTitle = text;
			osmandApp.currentStatus = text;
			// The color is stored with a leading "#", so ("СВОБОДЕН", "00FF00") leaves statusColor
			// "#00FF00", which OnClickButtonSwitch reads. An empty color keeps the current text
			// color, and an unparsable one throws after the text and stored values are already
			// set.
			osmandApp.statusColor = "#" + color;
			if (!color.equals("")) {
				statusText.setTextColor(Color.parseColor("#" + color));
			}
		} catch (Exception e) { osmandApp.logException(e); }
	}

	/**
	 * This listener and the two below only dismiss their dialog; they are separate classes for the
	 * driver update, store update and delete dialogs.
	 */
	private class DriverUpdateCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			try {
				dialog.dismiss();
			} catch (Exception e){osmandApp.logException(e);}
		}
	}

	private class MarketUpdateCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			try {
				dialog.dismiss();
            } catch (Exception e){osmandApp.logException(e);}
		}
	}

	private class DeleteCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			try {
				dialog.dismiss();
			} catch (Exception e){osmandApp.logException(e);}
		}
	}

    /**
     * Builds the install or update dialog for a missing helper app. When this app's package is
     * telsanix.driver, the message is uppercased, the download button fetches fileName through
     * FileDownloadThread and a neutral button opens the store page for packageName; other builds
     * get a title and a single store button. The dialog is stored as osmandApp.updateDialog, and
     * the timer is stopped first.
     */
    public final void showUpdateDialog(String textViewTitle, String textViewMess, final String fileName, final Activity activity, final String packageName){
        try {
            osmandApp.writeLog("CreateDialogUpdateYandex1 ");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String update = osmandApp.getLocalizedString(R.string.download);
            String no = osmandApp.getLocalizedString(R.string.no);

            // telsanix.driver builds get a direct download plus a store button. Others get only the
            // store.
            if(osmandApp.getAppPackage().equals("telsanix.driver")){
                builder.setMessage(textViewMess.toUpperCase())
                        .setCancelable(false)
                        .setPositiveButton(update,
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										String applicationId = "telsanix.driver";
										if (osmandApp.getAppPackage().equals(applicationId)) {
											new FileDownloadThread(activity, fileName, osmandApp);
										} else {
											String packAge = getPackageName();
											String urlStr = osmandApp.getMarketUrl(packAge);
											Uri aURL = Uri.parse(urlStr);
											Intent intent = new Intent(Intent.ACTION_VIEW, aURL);
											startActivity(intent);
										}
									}
								})
                        .setNeutralButton("Play Market", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                Uri aURL = Uri.parse(osmandApp.getMarketUrl(packageName));
                                Intent intent = new Intent(Intent.ACTION_VIEW, aURL);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(no,
                                new DriverUpdateCancelListener());
            } else {
                builder.setTitle(textViewTitle)
                        .setMessage(textViewMess)
                        .setCancelable(false)
                        .setPositiveButton("Play Market", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        Uri aURL = Uri.parse(osmandApp.getMarketUrl(packageName));
                        Intent intent = new Intent(Intent.ACTION_VIEW, aURL);
                        startActivity(intent);
                    }
                })
                        .setNegativeButton(no,
                                new MarketUpdateCancelListener());
            }
            osmandApp.stopTimer();//отключение таймера
            osmandApp.writeLog("CreateDialogUpdateYandex2 ");
			osmandApp.updateDialog = builder.create();
			osmandApp.updateDialog.show();
			osmandApp.updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(osmandApp.getResources().getColor(R.color.telsanix_logo_color));//цвет кнопок OK Cancel
			osmandApp.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(osmandApp.getResources().getColor(R.color.telsanix_logo_color));//цвет кнопок OK Cancel
			osmandApp.updateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(osmandApp.getResources().getColor(R.color.telsanix_logo_color));//цвет кнопок OK Cancel
        } catch (Exception e){
            osmandApp.logException(e);
            osmandApp.writeLog("CreateDialogUpdateYandex Exception ");
        }
    }

	/**
	 * Performs no action for the tap that calls it; it installs on the status image the same
	 * listener onCreate sets, which handles later taps.
	 */
	public void pingButtonOnClick(View view) {
        ImageView callButton = findViewById(R.id.textViewidTopRight2);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(osmandApp.isConnected()) {//Проверка связи с сервером
                    if(slidingMenu.isMenuShowing()){
                        toggleMenu();
                    } else {
                        slidingMenu.viewAbove.setCurrentItem(0);
                    }
                } else {
                    showMenu();
                }
            }
        });
	}

	/**
	 * Checks whether any activity in the navigator package handles its build-route action; if
	 * none, it offers installation through showUpdateDialog. If either coordinate is exactly 0 the
	 * app opens without a route, otherwise a deep link is sent with lat_to and lon_to, for example
	 * 55.7 and 37.6.
	 */
	public final void launchYandexNavigator(double latY, double lonY, final Activity activity) {
		try{
            Intent yandexMainIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
            yandexMainIntent.setPackage("ru.yandex.yandexnavi");
            PackageManager manager = getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(yandexMainIntent, 0);
            if (infos == null || infos.size() == 0) {
				String downloadYandex = getResources().getString(R.string.download_yandex);
				showUpdateDialog(osmandApp.getLocalizedString(R.string.download_yandex_navigator), downloadYandex, "yandexnavi.apk", activity, "ru.yandex.yandexnavi");
            }else{
                if (latY == 0 || lonY == 0) {
                    activity.startActivity(yandexMainIntent);
					osmandApp.writeLog("startYandex2("+latY+","+lonY+")");
                } else {
					String geoUrl = "yandexnavi://build_route_on_map?lat_to=" + latY + "&lon_to=" + lonY;
                    Uri aURL = Uri.parse(geoUrl);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, aURL);
                    intent1.setPackage("ru.yandex.yandexnavi");
                    activity.startActivity(intent1);
					osmandApp.writeLog("startYandex1("+latY+","+lonY+")");
                }
            }
        }catch (Exception e) {osmandApp.logException(e);}
    }

	/**
	 * Launches the navigator chosen by the pref_navi preference, whose default is "Google" when
	 * defaultNavigatorType is 1 and "Yandex" otherwise; a value matching no branch does nothing. a
	 * is the latitude and b the longitude, as the menu passes targetLatitude then targetLongitude.
	 * Most branches check that a handler exists and otherwise offer installation or open a store
	 * page.
	 */
	public final void navigateToPoint(double a, double b, Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String pref_navi ;
    	if(osmandApp.defaultNavigatorType==1){
    		pref_navi = prefs.getString("pref_navi", "Google");
    	} else {
    		pref_navi = prefs.getString("pref_navi", "Yandex");
    	}
    	if(pref_navi.equals("Yandex")){
    		launchYandexNavigator(a, b, activity);
    	} else if(pref_navi.equals("Osmand")){
			try {
				osmandApp.writeLog("startOsmand");
				// The link is formatted with %s, so coordinates keep Java's default double text;
				// the intent counts as handled only if one of the resolved activities belongs to
				// package net.osmand, and routing then goes through OsmandRouteLauncher.
				String url = String.format("http://download.osmand.net/go?lat=%s&lon=%s&z=16", a, b);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

				List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
				boolean existsOsmandApp=false;
				if(infos != null) {
					for (int i = 0; i < infos.size(); i++) {
						if (infos.get(i).activityInfo.packageName.equals("net.osmand")) {
							existsOsmandApp=true;
						}
					}
				}
				if(!existsOsmandApp){
					//если осмонд не установлен на гаджете, то запускаем установочное окно
					osmandApp.writeLog("startOsmand1 "+infos.toString());
					String osmand = getResources().getString(R.string.download_osmand);
					showUpdateDialog(osmandApp.getLocalizedString(R.string.download_yandex_navigator), osmand, "net.osmand.apk", activity, "net.osmand");
					osmandApp.writeLog("startOsmand1_2 " + infos.toString());
				} else{
					new OsmandRouteLauncher(activity).navigate(a, b);
				}
			}catch (Exception e){osmandApp.logException(e); osmandApp.writeLog("startOsmand Exception ");}
		}else if(pref_navi.equals("CityGuide")){
			try {
				Intent intent = new Intent();
				intent.setPackage("cityguide.probki.net");
				// The install check runs on an intent that carries only the target package, before
				// the send action, command text and type are set on it.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
				intent.setAction(android.content.Intent.ACTION_SEND);
				// The route command names the point twice, once for the route and once for the
				// view, both as latitude then longitude.
				String route = "cgcmd delroute setroute 1 "+a+" "+b+" view "+a+" "+b+" 361 -1 100000";
				intent.putExtra(android.content.Intent.EXTRA_TEXT, route);
				intent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
				if(list == null || list.size() == 0){
					String cityguide = getResources().getString(R.string.download_cityguide);
					showUpdateDialog(osmandApp.getLocalizedString(R.string.download_yandex_navigator), cityguide, "cityguide.probki.net.apk", activity, "cityguide.probki.net");
				}
				else{
					activity.startActivity(intent);
				}
			} catch (Exception e) { osmandApp.logException(e);}
		} else if(pref_navi.equals("Google")){
			// Google navigation link in driving mode; when no activity in the maps package
			// resolves it, the install dialog is shown instead.
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+a+","+b+"&mode=d");
    		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    		mapIntent.setPackage("com.google.android.apps.maps");
    		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(mapIntent, 0);
    		if(infos == null || infos.size() == 0){
				String google = getResources().getString(R.string.download_google);
				showUpdateDialog(osmandApp.getLocalizedString(R.string.download_yandex_navigator), google, "com.google.android.apps.maps.apk", activity, "com.google.android.apps.maps");
    		}
    		else{
    			activity.startActivity(mapIntent);
    		}
    	}
    	else if(pref_navi.equals("Navitel")){
    		Uri gmmIntentUri = Uri.parse("google.navigation:ll="+a+","+b);
    		// When both coordinates are 0, the Navitel branch shows the last known location as a
    		// geo: point instead of a navigation target.
    		if(a==0&&b==0){
    			Location location = osmandApp.getLastLocation();
    			gmmIntentUri = Uri.parse("geo:"+location.getLatitude()+","+location.getLongitude());
    		}
    		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    		mapIntent.setPackage("com.navitel");
    		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(mapIntent, 0);
    		if(infos == null || infos.size() == 0){
				String navitel = getResources().getString(R.string.download_navitel);
				showUpdateDialog(osmandApp.getLocalizedString(R.string.download_yandex_navigator), navitel, "com.navitel.apk", activity, "com.navitel");
    		}
    		else{
    			activity.startActivity(mapIntent);
    		}
    	}
    	else if(pref_navi.equals("MAPS.ME")) {

            Intent checkIntent = new Intent("com.mapswithme.maps.api.request");
            boolean isInstalled = getPackageManager()
                    .resolveActivity(checkIntent, 0) != null;
            if (isInstalled) {
                MapsMePoint[] pointArray = {new MapsMePoint(a, b)};
                List<MapsMePoint> points = new ArrayList<>(Arrays.asList(pointArray));

                Intent result = new Intent("com.mapswithme.maps.api.request");
                StringBuilder builder = new StringBuilder("mapswithme://map?");
                builder.append("v=");
                builder.append(2);
                builder.append("&");
                builder.append("backurl=");
                builder.append("mapswithme.client." + activity.getPackageName());
                builder.append("&");
                for (MapsMePoint p : points) {
                    if (p == null) {
                        continue;
                    }
                    builder.append("ll=");
                    // Locale.US keeps a dot as decimal separator whatever the device locale, so
                    // a=55.5, b=37.25 becomes "ll=55.500000,37.250000&". Name and id are added
                    // only when set and are URI-encoded.
                    builder.append(String.format(Locale.US, "%f,%f&", p.lat, p.lon));
                    String p_name = p.name;
                    if (p_name != null) {
                        builder.append("n");
                        builder.append("=");
                        builder.append(Uri.encode(p_name));
                        builder.append("&");
                    }
                    String p_id = p.id;
                    if (p_id != null) {
                        builder.append("id");
                        builder.append("=");
                        builder.append(Uri.encode(p_id));
                        builder.append("&");
                    }
                }
                result.putExtra("com.mapswithme.maps.api.url", builder.toString());
                result.putExtra("com.mapswithme.maps.api.title", (String) null);
                result.putExtra("com.mapswithme.maps.api.return_on_balloon_click", false);
                result.putExtra("com.mapswithme.maps.api.pick_point", false);

                result.putExtra("com.mapswithme.maps.api.custom_button_name", "");
                result.putExtra("com.mapswithme.maps.api.has_pen_intent", false);

                result.putExtra("com.mapswithme.maps.api.caller_app_info", activity.getApplicationInfo());

                result.putExtra("com.mapswithme.maps.api.version", 2);

                Intent checkIntent2 = new Intent("com.mapswithme.maps.api.request");
                boolean isInstalled2 = activity.getPackageManager()
                        .resolveActivity(checkIntent2, 0) != null;
                if (isInstalled2) {
                    ActivityInfo info = activity.getPackageManager()
                            .resolveActivity(result, 0).activityInfo;
                    result.setClassName(info.packageName, info.name);
                    activity.startActivity(result);
                } else {
                    MapInstallDialog mapInstallDialog = new MapInstallDialog(activity);
                    mapInstallDialog.show();
                }

            } else {
                //установить MapsMe
                MapInstallDialog mapInstallDialog = new MapInstallDialog(activity);
                mapInstallDialog.show();
            }
        } else if(pref_navi.equals("Яндекс.Карты")) {
    		// This map link puts longitude first, so a=55.7, b=37.6 gives "pt=37.6,55.7". With
    		// both coordinates non-zero it switches to a car route from the last known location to
    		// "a,b", and with no last location it returns without launching anything.
    		Uri gmmIntentUri = Uri.parse("yandexmaps://maps.yandex.ru/?pt=" + b + "," + a + "&z=16");
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			List<ResolveInfo> infos = getPackageManager().queryIntentActivities(mapIntent, 0);
			if (infos.size() > 0) {
				if (a != 0 && b != 0) {
					Location location = osmandApp.getLastLocation();
					if (location == null) return;
					String latLon = String.valueOf(location.getLatitude()) + ","
							+ String.valueOf(location.getLongitude());
					String dst = a + "," + b;
					gmmIntentUri = Uri.parse("yandexmaps://maps.yandex.ru/?rtext=" + latLon + "~" + dst + "&rtt=auto");
					mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				}
				activity.startActivity(mapIntent);
			} else {
				mapIntent = new Intent(Intent.ACTION_VIEW);
				mapIntent.setData(Uri.parse("market://details?id=ru.yandex.yandexmaps"));
				activity.startActivity(mapIntent);
			}
		} else if(pref_navi.toUpperCase().equals("2GIS")) {
			Uri gmmIntentUri = Uri.parse("dgis://");
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			List<ResolveInfo> infos = getPackageManager().queryIntentActivities(mapIntent, 0);
			if (infos.size() > 0) {
				if (a != 0 || b != 0) {
					gmmIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + b + "," + a);
					mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				}
				activity.startActivity(mapIntent);
			} else {
				mapIntent = new Intent(Intent.ACTION_VIEW);
				mapIntent.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
				activity.startActivity(mapIntent);
			}
		} else if(pref_navi.equals("Waze")){
			try {
				// No installation check is made beforehand; a missing app shows up as
				// ActivityNotFoundException and the store page for the app opens instead.
				String url = "waze://?ll=" + a + "," + b + "&navigate=yes";
				Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(waze);
			} catch (ActivityNotFoundException ex) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
				activity.startActivity(intent);
			}
		}
    }

	/**
	 * A stored color of #00FF00 (any case), as set for the free status, is read as free, so the
	 * tap sends busy; any other color, including an empty one, sends free.
	 */
	public void OnClickButtonSwitch(View v) {
		if(osmandApp.statusColor.toUpperCase().equals("#00FF00")){
			setBusy();
		}else{
			setFree();
		}
	}

	/**
	 * Flips the icon and switchState locally as soon as a command is sent, and shows the localized
	 * "send status" text with the status name as a long toast.
	 */
	public final void toggleSwitchButton (String status) {
		if (switchState) {
			switchState = false;
			switchButton.setImageDrawable(getResources().getDrawable(R.drawable.switch48));
		} else {
			switchState = true;
			switchButton.setImageDrawable(getResources().getDrawable(R.drawable.switch482));
		}
		Toast.makeText(this, osmandApp.getLocalizedString(R.string.send_status).toUpperCase()+" "+status, Toast.LENGTH_LONG).show() ;
	}

	/**
	 * Only the id of the most recent showMenu call builds a menu; older ids go to the default
	 * handling.
	 */
	@Override
	public final Dialog onCreateDialog(int id) {
		if (id == menuDialogId) return menuDialog.createDialog();
		else return super.onCreateDialog(id);
	}

	/**
	 * Starts going online rather than showing options. It clears the credentials error and sets
	 * goingOnline, then requests missing permissions and stops, or, with internet available and
	 * connecting not blocked, either connects through the running service (only when navigator is
	 * 3, as menu item 3 passes) or starts the service and connects. onResume passes -1, so with
	 * the service already running it does not connect.
	 */
	public final void showNavigationOptions(int navigator){
    	try{
			osmandApp.credentialsError=false;
			osmandApp.goingOnline = true;
			if(osmandApp.needsPermissionCheck(true)){
				osmandApp.requestMissingPermissions(this);
			} else {
				try {
					if (osmandApp.isInternetAvailable()) {
						if(!osmandApp.connectBlocked){
							if(osmandApp.additionService!=null) {
								if(!osmandApp.isConnected()&&navigator==3) osmandApp.connect();
							} else {
								try {
									osmandApp.saveSetting("setServiceRun", "true");
								} catch (Exception e) { osmandApp.logException(e); }
								Intent intent = new Intent(getApplicationContext(), AdditionService.class);
								// From API 26 a background-capable service must be started with
								// startForegroundService; older versions use startService.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									ContextCompat.startForegroundService(this, intent);
								} else {
									startService(intent);
								}
                                if(!osmandApp.isConnected()) osmandApp.connect();
                            }
                            osmandApp.serviceStarted = true;
                        }
					} else {
                        String disconnectInternet = getResources().getString(R.string.internet_connection_is_disabled);
                        String needHaveInternet = getResources().getString(R.string.program_must_enable_internet);
                        osmandApp.showMessage(this, disconnectInternet, needHaveInternet);
                    }
				} catch (Exception e) { osmandApp.logException(e); }
			}
    	} catch (Exception e) { osmandApp.logException(e); }
    }

    /**
     * Replays state the application already holds onto this screen's views: a pending video call,
     * the connecting dialog, balance (without the package check), driver id, status, GPS status
     * and connection-thread progress. It runs from onCreate, so a recreated activity matches the
     * session.
     */
    public final void checkConnectionState() {
        try {
            if(osmandApp.callId.length()>0){
				try {
					osmandApp.videoCall.start(osmandApp.callId, osmandApp.callUrl, osmandApp.callTitle, "", "");
				} catch (Exception e) { osmandApp.logException(e); }
			}
			// The connecting dialog is shown while a connection is in progress and the thread is
			// either absent or not yet connected.
			if(osmandApp.connecting&&((osmandApp.connectionThread!=null&&!osmandApp.connectionThread.connected)||osmandApp.connectionThread==null)) showConnectingDialog();
            if(osmandApp.balanceText.length()>0) updateSecondLine(osmandApp.balanceText, false);
            if(osmandApp.idBort.length()>0) {
                updateIdTab(osmandApp.idBort);
                String driverId = osmandApp.idBort;
            }
            updateStatusIcon();
            if(osmandApp.gpsStatus.length()>0) handleGpsStatus(osmandApp.gpsStatus);
            if(osmandApp.connectionThread!=null){
                // A connected, online thread restores controls and rating. Otherwise, a live but
                // unconnected thread shows the connecting dialog unless one is showing, and a
                // connected thread with a channel while going online shows the coordinates dialog.
                if(osmandApp.online&&osmandApp.connectionThread.connected) {
                    setConnected(true);
                    showRatingText(osmandApp.rating);
                } else {
                    if (osmandApp.isConnected()) return;
                    if (!osmandApp.connectionThread.connected && !osmandApp.connectionThread.isAlive()) {
                        String Con_Nect = getResources().getString(R.string.con_nect);
                    } else if (!osmandApp.connectionThread.connected && osmandApp.connectionThread.isAlive()) {
                        if (osmandApp.progressDialog == null || !osmandApp.progressDialog.isShowing()) showProgressDialog(connectingMessage);
                        String con_nect = getResources().getString(R.string.connecting);
                    } else if (osmandApp.connectionThread.channel != null && osmandApp.connectionThread.connected && osmandApp.goingOnline) {
                        showProgressDialog(coordinatesMessage);
                        String go_on_line = getResources().getString(R.string.go_on_line);
                    }
                }
            }
        } catch (Exception e){osmandApp.logException(e);}
    }

	/**
	 * Sends "04:free" when connected, or shows the connection error. The SMS-mode part runs in
	 * both cases: it uses the last location as "lon,lat" or a fixed default pair, sends
	 * "00;(x,y);0;1", so longitude 37.6 and latitude 55.7 give "00;(37.6,55.7);0;1".
	 */
	public final void setFree() {
		try {
			if(osmandApp.isConnected()) {//Проверка связи с сервером
				try {
					osmandApp.sendCommand("04:free");
					toggleSwitchButton(osmandApp.getLocalizedString(R.string.free));
				} catch (Exception e){osmandApp.logException(e);}
			} else {
				String error = getResources().getString(R.string.error);
				String connection = getResources().getString(R.string.connection_to_the_server_check_your_internet_connection);
				osmandApp.showMessage(this, error, connection);
			}
			if(osmandApp.smsMode) {
				Location cd = osmandApp.getLastLocation();
				String cooordXY = "39,45";
				if(cd!=null){
					cooordXY=String.valueOf(cd.getLongitude())+","+String.valueOf(cd.getLatitude());
				} else {
					// Without a last location the tracker's coordinates replace the default when
					// non-empty, and the request JSON is also posted over HTTP on a new
					// HttpPostThread.
					String cd2 = osmandApp.locationTracker.getCoordinates();
					if(!cd2.equals("")) cooordXY= cd2;
					String task = osmandApp.buildRequestJson(osmandApp).toString();

					ArrayList<BasicNameValuePair> values = new ArrayList<>();
					values.add(new BasicNameValuePair("json", task));

					HttpPostThread taskTest = new HttpPostThread(osmandApp, values);
					taskTest.start();
				}
				String freeCommandForSms = "00;("+cooordXY+");0;1";
				osmandApp.sendCommand(freeCommandForSms);
			}
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * The command is sent only when a connection thread exists, but the switch toggles and the
	 * toast shows even if sending failed, because the toggle sits outside the inner try.
	 */
	public final void setBusy(){
		try {
			if(osmandApp.isConnected()) {//Проверка связи с сервером
				try {
					if (osmandApp.connectionThread != null && osmandApp.isConnected()) {
						osmandApp.sendCommand("04:busy");
					}
				} catch (Exception e){osmandApp.logException(e);}
				toggleSwitchButton(osmandApp.getLocalizedString(R.string.busy));
			} else {
				String error = getResources().getString(R.string.error);
				String connection = getResources().getString(R.string.connection_to_the_server_check_your_internet_connection);
				osmandApp.showMessage(this, error, connection);
			}
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * The default back behavior is not called, so back does not close this activity directly. With
	 * no order and a status other than reserve it offers the exit dialog; otherwise it explains
	 * that an active order or reserve status blocks leaving.
	 */
	@Override
	public final void onBackPressed() {
		try{
            String reserve = osmandApp.getLocalizedString(R.string.key_reserve);
            boolean hasOrder = osmandApp.hasOrder;
			if(!osmandApp.currentStatus.equals(reserve)&&!hasOrder) {//если на линии
                String exit = osmandApp.getLocalizedString(R.string.exit);
                String exitFromTheProgram = osmandApp.getLocalizedString(R.string.exit_from_the_program);
                osmandApp.showExitDialog(osmandApp.mainActivity, exit, exitFromTheProgram);
			} else{
				if(osmandApp.hasOrder){
                    String error = osmandApp.getLocalizedString(R.string.error);
                    String youHaveAnOrder = osmandApp.getLocalizedString(R.string.you_have_an_order);
                    osmandApp.showMessage(osmandApp.mainActivity, error, youHaveAnOrder);
				} else if(osmandApp.currentStatus.equals(reserve)){
				    //если водитель в резерве
                    String error = osmandApp.getLocalizedString(R.string.error);
                    String youAreInReserve = osmandApp.getLocalizedString(R.string.you_are_in_reserve);
                    osmandApp.showMessage(osmandApp.mainActivity, error, youAreInReserve);
				}
			}
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * Context menu ids 1 and 2 mirror the action menu's free and busy items.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == 1) {
				setFree();
			} else if (item.getItemId() == 2) {
				setBusy();
			}
		} catch (Exception e) {osmandApp.logException(e);}
		return false;
	}

	/**
	 * Builds a fresh menu under a new dialog id each time, so its items reflect the current
	 * connection and settings. Disconnected, it offers connect (3), settings (4) and, except for
	 * ambulance firms, driver registration (94); connected, it offers status, sound, navigation,
	 * support, links, taxometer and custom commands. Exit (500) is added in both cases.
	 */
	public final void showMenu() {
		try {
			Resources resources = getResources();
			menuDialogId++;
			if(!osmandApp.isConnected()) {//Проверка связи с сервером
				menuDialog = new MenuBuilder(osmandApp.mainActivity, menuDialogId);
				String connect = osmandApp.getLocalizedString(R.string.connect);
				String settings = osmandApp.getLocalizedString(R.string.settings);
				menuDialog.addItem(resources, connect, R.drawable.connect, 3);
				menuDialog.addItem(resources, settings, R.drawable.tools, 4);
				if(!isAmbulance){
					String registration = osmandApp.getLocalizedString(R.string.add_the_driver_profile);
					menuDialog.addItem(resources, registration, R.drawable.brainstorming, 94);
				}
			} else {
				menuDialog = new MenuBuilder(osmandApp.mainActivity, menuDialogId);
				String free = osmandApp.getLocalizedString(R.string.free);
				String busy = osmandApp.getLocalizedString(R.string.busy);
				menuDialog.addItem(resources, free, R.drawable.chauffer_green, 1);
				menuDialog.addItem(resources, busy, R.drawable.chauffer_red, 2);
				// The sound item keeps id 5 in both states; only its label and icon follow the
				// saved soundstate, and the click handler reads the same setting to decide which
				// way to toggle.
				if(osmandApp.getSetting("soundstate").equals("mute")){
                    String enableSound = osmandApp.getLocalizedString(R.string.enable_sound_in_square);
                    menuDialog.addItem(resources, enableSound, R.drawable.mute, 5);
				} else {
                    String disableSound = osmandApp.getLocalizedString(R.string.disable_sound_in_square);
                    menuDialog.addItem(resources, disableSound, R.drawable.sound, 5);
				}
				String navigator = osmandApp.getLocalizedString(R.string.navigator);
				menuDialog.addItem(resources, navigator, R.drawable.navigation, 6);

				int hideSos = osmandApp.getIntSetting("hide_sos");
				int buttonGoHome = osmandApp.getIntSetting("show_button_go_home");
				// The SOS item is added when hide_sos equals 1; its label becomes the cancel text
				// when sosCommand holds a value other than empty or "sos".
				if(hideSos==1){
					String sosCommand = osmandApp.getSetting("sosCommand");
					String sosString = "SOS";
					if(!sosCommand.equals("")&&!sosCommand.equals("sos")){
						osmandApp.getLocalizedString(R.string.attention);
						String disableSOS = "Отменить SOS";
						sosString = disableSOS;
					}
					menuDialog.addItem(resources, sosString, R.drawable.sos, 93);
				}
                osmandApp.getLocalizedString(R.string.options);
                osmandApp.getLocalizedString(R.string.write_to_the_director);
                if(!osmandApp.getSetting("phone_whatsap_support").equals("")){
                    String whatsappSupport = osmandApp.getLocalizedString(R.string.whatsap_support);
                    menuDialog.addItem(resources, whatsappSupport, R.drawable.whatsapp, 98);
                } else {
                    String messageOperator = osmandApp.getLocalizedString(R.string.message_operator);
                    menuDialog.addItem(resources, messageOperator, R.drawable.chat32, 98);
                }
				if(!osmandApp.getSetting("phone_telegram_support").equals("")) {
                    String telegramSupport = osmandApp.getLocalizedString(R.string.telegram_support);
                    menuDialog.addItem(resources, telegramSupport, R.drawable.telegram32, 92);
                }

				String goHome = osmandApp.getLocalizedString(R.string.go_home);
				if(buttonGoHome==1){
					menuDialog.addItem(resources, goHome, R.drawable.maps, 91);
				}
				if(!isAmbulance){
					String driverLink = osmandApp.getLocalizedString(R.string.driver_link);
					menuDialog.addItem(resources, driverLink, R.drawable.driver, 90);
					String clientLink = osmandApp.getLocalizedString(R.string.client_link);
					menuDialog.addItem(resources, clientLink, R.drawable.user_gray, 89);
				}

				// With the taxometer allowed, start (83) and stop (84) are always offered, and
				// item 81 appears only with a current order: labeled next when the service's
				// taxometrState is 0, otherwise pause.
				if(osmandApp.getIntSetting("razreshit_ispolzovat_taxometr")==1){
                    String menuStartCalculation = osmandApp.getLocalizedString(R.string.menu_start_calculation);
		            menuDialog.addItem(resources, menuStartCalculation, R.drawable.play, 83);
					if(osmandApp.additionService!=null&&osmandApp.additionService.taxometrState==0&&!osmandApp.currentOrderId.equals("")){
                        String next = osmandApp.getLocalizedString(R.string.next);
                        menuDialog.addItem(resources, next, R.drawable.play, 81);
		            } else if(!osmandApp.currentOrderId.equals("")) {
                        String menuPauseTaxometer = osmandApp.getLocalizedString(R.string.menu_pause_taxometr);
                        menuDialog.addItem(resources, menuPauseTaxometer, R.drawable.pause, 81);
					}

                    String menuStopCalculation = osmandApp.getLocalizedString(R.string.menu_stop_calculation);
		            menuDialog.addItem(resources, menuStopCalculation, R.drawable.stop, 84);
		        }

				if(!isAmbulance){
					// Custom server commands use their own ids as item ids; entries with id 0 or
					// an empty label are skipped.
					for(int i =0;i<osmandApp.commandIds.length;i++){
						if(osmandApp.commandIds[i]!=0&&!osmandApp.commands[i][0].equals(""))
							menuDialog.addItem(resources, osmandApp.commands[i][0], R.drawable.info, osmandApp.commandIds[i]);
					}
				}
			}
			String exit = osmandApp.getLocalizedString(R.string.exit);
			menuDialog.addItem(resources, exit, R.drawable.exit, 500);
			menuDialog.listener = new MenuBuilder.DialogItemClickListener() {
				@Override
				public final void onItemClick(int btn) {
					if (btn == 1) {
						setFree();
					} else if (btn == 2) {
						setBusy();
					} else if (btn == 3) {
						showNavigationOptions(btn);
					} else if (btn == 4) {
						Intent settingsIntent = new Intent();
						settingsIntent.setClass(SidemenuSampleActivity.this, SettingsActivity.class);
						startActivity(settingsIntent);
					} else if (btn == 5) {
						// Toggles both the in-memory soundMuted flag and the saved soundstate, so
						// the next showMenu shows the opposite label.
						try {
							if (osmandApp.getSetting("soundstate").equals("mute")) {
								osmandApp.soundMuted = false;
								osmandApp.saveSetting("soundstate", "on");
								osmandApp.getResources().getString(R.string.sound_is_included_in_the_squares);
							} else {
								osmandApp.soundMuted = true;
								osmandApp.getResources().getString(R.string.sound_off_in_the_squares);
								osmandApp.saveSetting("soundstate", "mute");
							}
						} catch (Exception e) { osmandApp.logException(e); }
					} else if (btn == 6) {
						navigateToPoint(osmandApp.targetLatitude, osmandApp.targetLongitude, SidemenuSampleActivity.this);
					} else if (btn == 94){
                        osmandApp.openDriverRegistration();
                    } else if (btn == 90){
                        if(osmandApp.isConnected()){
                            new LinkFetchThread(SidemenuSampleActivity.this).start();
                        } else {
							String attention = osmandApp.getLocalizedString(R.string.attention);
							String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
							osmandApp.showMessage(osmandApp.mainActivity, attention, firstToConnect);
                        }
                    } else if (btn == 91){
                        // Go home needs both the setting and a live connection; otherwise an error
                        // message is shown.
                        if(osmandApp.getIntSetting("show_button_go_home")==1&&osmandApp.isConnected()){
							String v1 = osmandApp.waitMessage;
							osmandApp.showToast(osmandApp.mainActivity, v1);
                            new ClientLinkThread(SidemenuSampleActivity.this).start();
                        } else {
							String error = osmandApp.getLocalizedString(R.string.error);
							osmandApp.showMessage(osmandApp.mainActivity, error, error);
                        }
                    } else if (btn == 92){
                        try {
							String phoneTelegram = osmandApp.getSetting("phone_telegram_support");
							// getPackageInfo throws NameNotFoundException when Telegram is not
							// installed, which sends the user to its store page instead of the
							// chat link.
							osmandApp.getPackageManager().getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
							Intent telegram = new Intent(Intent.ACTION_VIEW);
                            telegram.setData(Uri.parse("http://telegram.me/"+phoneTelegram));
							startActivity(telegram);
						} catch (PackageManager.NameNotFoundException e2) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(osmandApp.getMarketUrl("org.telegram.messenger"))));
							Toast.makeText(SidemenuSampleActivity.this,"telegram app not installed in your phone", Toast.LENGTH_SHORT).show();
							e2.printStackTrace();
						}
                    } else if (btn == 89){
                        if(osmandApp.isConnected()){
                            osmandApp.openClientLink();
                        } else {
							String attention = osmandApp.getLocalizedString(R.string.attention);
							String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
							osmandApp.showMessage(osmandApp.mainActivity, attention, firstToConnect);
                        }
                    } else if (btn == 93){
                        if(osmandApp.isConnected()&&osmandApp.mainActivity!=null) osmandApp.showSosDialog(osmandApp.mainActivity);
                    } else if (btn == 70) {
                        Intent feedbackIntent = new Intent(osmandApp.mainActivity, FeedbackActivity.class);
                        String namePHP;
                        namePHP = "sendMessageDirector";
                        feedbackIntent.putExtra("namePHP", namePHP);
                        startActivity(feedbackIntent);
                    } else if (btn == 96) {
                        if (osmandApp.online) {
                            new MarketDialog(osmandApp);
                        } else {
                            String atent = osmandApp.getLocalizedString(R.string.attention);
                            String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
                            osmandApp.showMessage(osmandApp.mainActivity, atent, firstToConnect);
                        }
                    } else if (btn == 97) {
                        if (osmandApp.online) {
                            new OptionsDialog(osmandApp, null);
                        } else {
                            String atent = osmandApp.getLocalizedString(R.string.attention);
                            String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
                            osmandApp.showMessage(osmandApp.mainActivity, atent, firstToConnect);
                        }
                    } else if (btn == 98) {
                        if(!osmandApp.getSetting("phone_whatsap_support").equals("")){
                            osmandApp.openWhatsApp(osmandApp.getSetting("phone_whatsap_support"), false);
                        } else {
                            String orderSupport = "";
                            openMessages(orderSupport);
                        }
                    } else if (btn == 99) {
                        Intent settingsIntent = new Intent();
                        osmandApp.commitSettings();
                        settingsIntent.setClass(SidemenuSampleActivity.this, SettingsActivity.class);
                        startActivity(settingsIntent);
                    } else if (btn == 83) {
                        // A new taxometer run needs no active order and canStartTaxometer's
                        // approval; with an order the user is told to stop it first.
                        if(!osmandApp.hasOrder){
                            if(osmandApp.canStartTaxometer()){
                                new TaxometerStartThread(osmandApp).start();
                                String orderNumber = "нажал кнопку меню на вкладке таксометра Старт расчёт";
                                osmandApp.writeLog(orderNumber);
                            }
                        } else {
							String attention = osmandApp.getLocalizedString(R.string.attention);
							String firstToConnect = osmandApp.getLocalizedString(R.string.first_stop_the_order);
							osmandApp.showMessage(osmandApp.mainActivity, attention, firstToConnect);
                        }
                    } else if (btn == 84) {
                        // Stopping requires a running taxometer (state 1), fixed GPS coordinates,
                        // a live connection and no active order. When all hold, the current price
                        // is spoken, the service's calculation and all other state are reset, then
                        // finishTaxometer runs.
                        if(osmandApp.additionService!=null&&osmandApp.additionService.taxometrState==1){
                            if(osmandApp.locationTracker.getFixedCoordinates().equals("")){
                                String gps = osmandApp.getLocalizedString(R.string.first_fix_satellites);
                                String calculation = osmandApp.getLocalizedString(R.string.calculation_is_not_end);
                                osmandApp.showMessage(osmandApp.mainActivity, calculation, gps);
                            } else if (!osmandApp.isConnected()||osmandApp.hasOrder) {
                                String button = osmandApp.getLocalizedString(R.string.complete_the_order_button_on_the_screen);
                                String calculation = osmandApp.getLocalizedString(R.string.calculation_is_not_end);
                                osmandApp.showMessage(osmandApp.mainActivity, calculation, button);
                            } else {
                                String sum = String.valueOf(osmandApp.getCurrentPrice(true,true));
                                new SoundPlayThread(sum.trim(), osmandApp);
                                osmandApp.additionService.resetCalcState();
                                osmandApp.additionService.resetAllState();
                                try {
                                    osmandApp.writeLog("нажал кнопку меню на вкладке таксометра Окончить расчёт");
                                    osmandApp.finishTaxometer();
                                }catch (Exception e){osmandApp.logException(e);}
                            }
                        } else {
                            String attention = osmandApp.getLocalizedString(R.string.attention);
                            String calculation = osmandApp.getLocalizedString(R.string.calculation_is_not_start);
                            osmandApp.showMessage(osmandApp.mainActivity, attention, calculation);
                        }
                    } else if (btn == 500) {
                        osmandApp.exitApp();
                    } else{
                        // Any other id is matched against the first five custom command ids; a
                        // match sends "03:" plus the command's second field, but only while
                        // connected.
                        for (int i = 0; i < 5; i++) {
                            if (btn == osmandApp.commandIds[i]) try {
                                if (osmandApp.isConnected()) {//Проверка связи с сервером
                                    String text = osmandApp.waitMessage;
									osmandApp.showToast(osmandApp.mainActivity, text);
                                    osmandApp.sendCommand("03:" + osmandApp.commands[i][1]);
                                }
                            } catch (Exception e) {
								osmandApp.logException(e);
							}
                        }
					}
				}
			};
			// Triggers onCreateDialog with the new id, which returns this menu's dialog.
			showDialog(menuDialogId);
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * With hide_rating_button 0 both rating views show the text; otherwise only ratingText is
	 * hidden (its text still updated), and ratingDriverTextView keeps whatever state it had.
	 */
	public final void showRatingText(String text) {
		TextView ratingDriverTextView = (TextView)findViewById(R.id.ratingDriverTextView);
		if(osmandApp.getIntSetting("hide_rating_button")==0) {
			if(ratingText!=null){
				ratingText.setVisibility(View.VISIBLE);
				ratingText.setText(text);
			}
			if (ratingDriverTextView==null) return;
			ratingDriverTextView.setVisibility(View.VISIBLE);
			ratingDriverTextView.setText(text);
		} else {
			if(ratingText==null) return;
			ratingText.setVisibility(View.GONE);
			ratingText.setText(text);
		}
	}

	/**
	 * Formats the pair as "start/sputnik", so ("5", "12") gives "5/12"; the labeled header copy
	 * appears only when show_second_line is 0, while the menu's short view is updated whenever it
	 * exists.
	 */
	public final synchronized void updateSatelliteInfo(String start, String sputnik){
		try {
			int showSecondLine = osmandApp.getIntSetting("show_second_line");
            String satellite = osmandApp.getLocalizedString(R.string.satellite);
            String satelliteInfo = start + "/" + sputnik;
			if (showSecondLine == 0) {
				satelliteText.setVisibility(View.VISIBLE);
				satelliteText.setText(satellite+":"+satelliteInfo);
			}
			if (sputnikTextView!=null) sputnikTextView.setText(satelliteInfo);
		} catch (Exception e){osmandApp.logException(e);}
	}

	public final void selectTab(String tag) {
		try {
			tabHost.setCurrentTabByTag(tag);
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * A count of "0" shows the bare label; any other text, for example "4", gives "label (4)".
	 * updateOrderLabel below applies the same rule, but only when show_tap_order is 1.
	 */
	public final void updateChatLabel(String count) {
		try {
			String chatsWithTheDriver = osmandApp.getLocalizedString(R.string.chat_s_voditelem);
			if(count.equals("0")){
			    chatText.setText(chatsWithTheDriver);
			} else {
				chatText.setText(chatsWithTheDriver+" ("+count+")");
			}
		} catch (Exception e){osmandApp.logException(e);}
	}
	public final void updateOrderLabel(String count) {
		try {
		    if(osmandApp.getIntSetting("show_tap_order")==1) {
                String createdOrder = osmandApp.getLocalizedString(R.string.created_order);
                if (count.equals("0")) {
                    listOrderTextView.setText(createdOrder);
                } else {
                    listOrderTextView.setText(createdOrder + " (" + count + ")");
                }
            }
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * "red" selects the red icon; otherwise myPreorderCount is parsed and above 0 gives the normal
	 * icon, else black. A non-numeric count throws and leaves the tab unchanged. The tab is found
	 * by the myPredz tag, so this works only after setupTabs has added it.
	 */
	public final void updatePredzakazTab(String color) {
		try {
			if (color.equals("red")) {
				resources.getDrawable(R.drawable.icon_mypredzakaz_config_red);
				myPredzakazIcon = R.drawable.icon_mypredzakaz_config_red;
			} else {
				if (Integer.parseInt(osmandApp.myPreorderCount)>0) {
					resources.getDrawable(R.drawable.icon_mypredzakaz_config);
					myPredzakazIcon = R.drawable.icon_mypredzakaz_config;
				} else {
					resources.getDrawable(R.drawable.icon_mypredzakaz_config_black);
					myPredzakazIcon = R.drawable.icon_mypredzakaz_config_black;
				}
			}
			setTabIconAndText(tabHost, myPredzakazTabSpec.getTag(), String.valueOf(osmandApp.myPreorderCount), myPredzakazIcon);
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * Inflates one tab header and fills its icon and text only if the layout contains those views.
	 */
	public static View createTabHeader(Context context, int iconId, String text) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab_header, null);
		ImageView tabImage = (ImageView)tabView.findViewById(R.id.tabsImage);
		if (tabImage != null) {
			tabImage.setImageResource(iconId);
		}
		TextView tabText = (TextView)tabView.findViewById(R.id.tabsText);
		if (tabText != null) {
			tabText.setText(text);
			// размер в dip
			tabText.setTextSize(1, 15.0F);
		}
		return tabView;
	}

	/**
	 * The square tab starts with "0" and the black icon; updatePredzakazCount later rewrites it
	 * through position 1.
	 */
	public final TabHost.TabSpec createSquareTabSpec() {//Вкладка "чо"
		View tabView = createTabHeader(tabHost.getContext(), R.drawable.icon_predzakaz_config_black, "0");
		Intent orderIntent = new Intent().setClass(this, SquareActivity.class);
		return tabHost.newTabSpec("TabSquare").setIndicator(tabView).setContent(orderIntent);
	}

	/**
	 * Builds the tab specs without adding them; setupTabs does that. The my-preorders icon keeps
	 * an earlier choice, or is chosen from myPreorderColor and myPreorderCount. If parsing the
	 * count throws, the outer catch skips the remaining specs, which stay null, and setupTabs then
	 * fails on them and logs it.
	 */
	public final void initTabs() {
		try {
			tabHost = mainTabHost;
			Intent myPredzakazTabIntent = new Intent().setClass(this, myPredzakazActivity.class);
			myPredzakazTabSpec = tabHost.newTabSpec("myPredz").setContent(myPredzakazTabIntent);
			if (myPredzakazIcon != 0) {
				myPredzakazTabSpec.setIndicator(createTabHeader(tabHost.getContext(), myPredzakazIcon, osmandApp.myPreorderCount));
			} else {
				if (osmandApp.myPreorderColor.equals("red")) {
					myPredzakazIcon = R.drawable.icon_mypredzakaz_config_red;
					myPredzakazTabSpec.setIndicator(createTabHeader(tabHost.getContext(), myPredzakazIcon, osmandApp.myPreorderCount));
				} else {
					if (Integer.parseInt(osmandApp.myPreorderCount)>0) {
						myPredzakazIcon = R.drawable.icon_mypredzakaz_config;
						myPredzakazTabSpec.setIndicator(createTabHeader(tabHost.getContext(), myPredzakazIcon, osmandApp.myPreorderCount));
					} else {
						try {
							myPredzakazIcon = R.drawable.icon_mypredzakaz_config_black;
							View myPredzakazTabHeader = createTabHeader(tabHost.getContext(), myPredzakazIcon, osmandApp.myPreorderCount);
							myPredzakazTabSpec.setIndicator(myPredzakazTabHeader);
						} catch (Exception e){osmandApp.logException(e);}
					}
				}
			}
			View gtpsTabHeader = createTabHeader(tabHost.getContext(), R.drawable.icon_gprs_config, "");
			Intent gprsIntent = new Intent().setClass(this, Worksheet.class);
			gprsTabSpec = tabHost
					.newTabSpec("GPRS")
					.setIndicator(gtpsTabHeader)
					.setContent(gprsIntent);

			View mapInfoTabHeader = createTabHeader(tabHost.getContext(), R.drawable.maps, "0");
			Intent mapInfoOrderIntent = new Intent().setClass(this, MapInfoListOrderActivityOSM.class);
			mapOrdersTabSpec = tabHost
					.newTabSpec("MapOrders")
					.setIndicator(mapInfoTabHeader)
					.setContent(mapInfoOrderIntent);

			View listOrderTabHeader = createTabHeader(tabHost.getContext(), R.drawable.list_gray, "0");
			Intent listOrderIntent = new Intent().setClass(this, OrdersSquareActivity3.class);
			listOrdersTabSpec = tabHost
					.newTabSpec("ListOrders")
					.setIndicator(listOrderTabHeader)
					.setContent(listOrderIntent);
		} catch (final Exception e) {e.printStackTrace();}
	}

	/**
	 * Acts only when the GPRS tab sits at index 0 and is hidden: it finds the first visible tab
	 * from index 1. If that tab is not current it becomes current; if it already is, the
	 * application exits. With tab 1 visible and current, the call exits the app.
	 */
	public final void selectFirstVisibleTab() {
        try {
            if (tabHost!=null) {
                int tabIndex;
                try {
					tabIndex = tabIndexes.getInt("GPRS");
				} catch (JSONException e) {
					osmandApp.logMissingTab("GPRS", tabIndexes);
					tabIndex = -1;
				} catch (Exception e) {
					osmandApp.logException(e);
					tabIndex = -1;
				}
                if (tabIndex>=0 && tabWidget().getChildTabViewAt(tabIndex).getVisibility()==View.GONE && tabIndex==0) {
                    int childCount = tabWidget().getChildCount();
                    for (int i = 1; i < childCount; i++) {
                        View childTab = tabWidget().getChildTabViewAt(i);
                        if (childTab.getVisibility()==View.VISIBLE) {
                            if (tabHost.getCurrentTab()!=i) {
                                tabHost.setCurrentTab(i);
                                String tabName = String.valueOf(childTab.getTag());
                            } else {
                                osmandApp.exitApp();
                            }
                            return;
                        }
                    }
                }
            }
		} catch (Exception e) {osmandApp.logException(e);}
	}

	/**
	 * Adds the tabs in a fixed order and records each index under its tag, then applies each tab's
	 * visibility setting. GPRS is handled last and is visible only with a current order, so its
	 * index-0 rule in setTabVisibility picks the first visible tab after the others are settled.
	 * The preorders tab is added afterwards, so it is not part of that choice.
	 */
	public final synchronized void setupTabs() {
		try {
			if (tabHost !=null) {
				int insertIndex = 0;

				tabIndexes = new JSONObject();
				tabHost.addTab(gprsTabSpec);// Add GPRS tab first
				tabIndexes.put(gprsTabSpec.getTag(), insertIndex++);

				TabHost.TabSpec TabSquare = createSquareTabSpec();
				tabHost.addTab(TabSquare);
				tabIndexes.put(TabSquare.getTag(), insertIndex++);

				tabHost.addTab(listOrdersTabSpec);
				tabIndexes.put(listOrdersTabSpec.getTag(), insertIndex++);

				tabHost.addTab(mapOrdersTabSpec);
				tabIndexes.put(mapOrdersTabSpec.getTag(), insertIndex++);

				if(osmandApp.getIntSetting("hide_square_tab")==0) {
					setTabVisibility (View.VISIBLE, TabSquare.getTag());
				} else{
					setTabVisibility (View.GONE, TabSquare.getTag());
				}
				if(osmandApp.getIntSetting("show_list_orders_instead_squares_new")==1) {
					setTabVisibility (View.VISIBLE, listOrdersTabSpec.getTag());
				} else {
					setTabVisibility (View.GONE, listOrdersTabSpec.getTag());
				}
				if(osmandApp.getIntSetting("show_tab_map_orders")==1) {
					setTabVisibility (View.VISIBLE, mapOrdersTabSpec.getTag());
				} else {
					setTabVisibility (View.GONE, mapOrdersTabSpec.getTag());
				}
				if(!osmandApp.currentOrderId.equals("")) {
					setTabVisibility (View.VISIBLE, gprsTabSpec.getTag());
				} else{
					setTabVisibility (View.GONE, gprsTabSpec.getTag());
				}

				tabHost.addTab(myPredzakazTabSpec);
				tabIndexes.put(myPredzakazTabSpec.getTag(), insertIndex++);
				updatePredzakazTab(osmandApp.myPreorderColor);

				// After the tabs exist, the menu items, header controls and ping state are brought
				// in line with settings, and the layout is redrawn so hidden tabs collapse.
				updateMenuVisibility();
				showMainControls();
				if(osmandApp.isConnected()) {//Проверка связи с сервером
					handlePingState("yes ping");
				}
				tabHost.getTabWidget().requestLayout();
				tabHost.getTabWidget().invalidate();
				tabHost.requestLayout();
				tabHost.invalidate();
			}
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * Re-applies menu item visibility from current settings. When show_tap_order is 1 it also
	 * restarts order polling: any existing task and timer are cancelled first so repeated calls do
	 * not stack timers, then OrderPollTask runs at once and every 10000 ms, that is every 10
	 * seconds.
	 */
	public final void updateMenuVisibility() {
        TextView ratingDriverTextView = (TextView)findViewById(R.id.ratingDriverTextView);
        if(osmandApp.getIntSetting("hide_rating_button")==0){
            ratingText.setVisibility(View.VISIBLE);
            if (osmandApp.getIntSetting("show_second_line")==0&&ratingDriverTextView!=null) {
                ratingDriverTextView.setVisibility(View.VISIBLE);
            }

        } else {
            ratingText.setVisibility(View.GONE);
            if(ratingDriverTextView!=null) ratingDriverTextView.setVisibility(View.INVISIBLE);
        }

		if(osmandApp.getIntSetting("show_chat_tab")==0||osmandApp.login.contains("70000000001")) {
			chatMenuItem.setVisibility(View.GONE);
		} else {
			chatMenuItem.setVisibility(View.VISIBLE);
		}
		if(osmandApp.getIntSetting("show_tap_order")==1){
			listOrderMenuItem.setVisibility(View.VISIBLE);
            createOrderMenuItem.setVisibility(View.VISIBLE);
            try {
                if(pollTask!=null)pollTask.cancel();
                if(pollTimer!=null)pollTimer.cancel();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                pollTimer = new Timer();
                pollTask = new OrderPollTask(this);
                pollTimer.schedule(pollTask, 0, 10000);
            }catch (Exception e) { e.printStackTrace(); }
		} else {
			listOrderMenuItem.setVisibility(View.GONE);
            createOrderMenuItem.setVisibility(View.GONE);
        }
		if(osmandApp.getIntSetting("show_button_balance")==1){
			balanceMenuItem.setVisibility(View.VISIBLE);
		} else {
			balanceMenuItem.setVisibility(View.GONE);
		}
		if(osmandApp.getSetting("tabmap").equals("1")||osmandApp.getBooleanSetting("show_drivers_map")){
			mapMenuItem.setVisibility(View.VISIBLE);
        } else {
			mapMenuItem.setVisibility(View.GONE);
        }
	}

	/**
	 * Java groups the test as "no dialog, or (dialog not showing and connectionState not 4)". The
	 * message is stored in connectingMessage before use so the progress dialog's back handler can
	 * recognize it.
	 */
	public final void showConnectingDialog() {
		if(osmandApp.progressDialog==null||!osmandApp.progressDialog.isShowing()&&osmandApp.connectionState!=4) {
			connectingMessage = getResources().getString(R.string.connecting_to_a)+" "+osmandApp.serverName;
			showProgressDialog(connectingMessage);
		}
	}

	/**
	 * When no rationale is due for either camera or audio, both are requested together under code
	 * 113, handled in onRequestPermissionsResult. Otherwise a rationale snackbar is shown on the
	 * worksheet screen, up to ten lines at 20sp; with no worksheet nothing is shown.
	 */
	public final void requestCameraPermission() {
		Log.i("Worksheet", "CAMERA permission has NOT been granted. Requesting permission.");
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
			// Разрешения ещё не запрашивались - запрашиваем сразу
			ActivityCompat.requestPermissions(osmandApp.mainActivity,
					new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 113);
		} else if (osmandApp.worksheet != null) {
			Worksheet worksheet = osmandApp.worksheet;
			Log.i("Worksheet", "Displaying camera permission rationale to provide additional context.");
			Snackbar snackbar = Snackbar.make(worksheet.findViewById(R.id.main_activity_view),
					R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new SnackbarActionListener(worksheet));
			TextView snackbarText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
			if (snackbarText != null) {
				snackbarText.setMaxLines(10);
				snackbarText.setTextSize(2, 20.0F);
			}
			snackbar.show();
		}
	}

	/**
	 * Handles only code 113. With both results granted it re-checks each permission through
	 * PackageManager, toasts the outcome and, if both hold, opens the camera web view with the
	 * video call's url. Partial denial toasts and returns while a rationale can still be shown;
	 * after a permanent denial, where the platform stops offering rationales, it explains and
	 * points to app settings.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 113) {
			return;
		}
		if ( (grantResults.length > 0)
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
			if((grantResults.length == 2)
					&& (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				VideoCallHelper videoCall = osmandApp.videoCall;
				Context context = videoCall.app.mainActivity;
				int recordAudioPermission = context.getPackageManager()
						.checkPermission("android.permission.RECORD_AUDIO", context.getPackageName());
				boolean hasRecordAudio;
				if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(videoCall.app, "No permission RECORD_AUDIO", Toast.LENGTH_LONG).show();
					hasRecordAudio = false;
				} else {
					Toast.makeText(videoCall.app, "Has permission RECORD_AUDIO", Toast.LENGTH_LONG).show();
					hasRecordAudio = true;
				}
				if (hasRecordAudio) {
					Context context1 = videoCall.app.mainActivity;
					int cameraPermission = context1.getPackageManager()
							.checkPermission("android.permission.CAMERA", context1.getPackageName());
					boolean hasCamera;
					if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(videoCall.app, "No permission CAMERA", Toast.LENGTH_LONG).show();
						hasCamera = false;
					} else {
						Toast.makeText(videoCall.app, "Has permission CAMERA", Toast.LENGTH_LONG).show();
						hasCamera = true;
					}
					if (hasCamera) {
						// setFlags first replaces any flags, then the next two add new-task
						// (needed because the application context starts it) and clear-top to the
						// reorder-to-front flag.
						Intent intent = new Intent(videoCall.app, WebViewActivityCamera.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("url", videoCall.url);
						videoCall.app.mainActivity.startActivity(intent);
						return;
					}
					Toast.makeText(videoCall.app, "Please grant permissions to camera", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(videoCall.app, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
				}
				return;
			}
			Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
				return;
			}
		} else {
			Toast.makeText(this, "Permissions Denied to CAMERA", Toast.LENGTH_LONG).show();

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
				return;
			}
		}
		showPermissionRationale(osmandApp.getLocalizedString(R.string.permission_camera_rationale));
	}

	/**
	 * The positive button opens this app's details in system settings under code 432;
	 * onActivityResult then asks for camera permission again. If no activity resolves that
	 * settings intent, a toast reports it. Button colors are set after show() because the buttons
	 * do not exist earlier.
	 */
	public final void showPermissionRationale(String message) {
		DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Открываем настройки приложения
				Intent mIntent = new Intent();
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				mIntent
						.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
						.setData(uri);
				if (mIntent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(mIntent, 432);
				} else {
					Toast.makeText(SidemenuSampleActivity.this, "ERROR startActivity ACTION_APPLICATION_DETAILS_SETTINGS", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Built on the worksheet context when it exists, otherwise on this activity.
		androidx.appcompat.app.AlertDialog alertDialog2 = new MaterialAlertDialogBuilder(osmandApp.worksheet != null ? osmandApp.worksheet : this,
				R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
				.setMessage(message)
				.setPositiveButton("\u041e\u041a", dialogOnClickListener)
				.show();
		alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
		alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
	}

	/**
	 * Expects exactly three ":"-separated fields, with the first two used as status text and
	 * color, e.g. "TEXT:FF0000:x"; other shapes are ignored. The previous status is captured
	 * before setStatusText overwrites it, and the missing-GPS sound plays only on a change to the
	 * no-GPS text from a non-empty status other than the connecting text.
	 */
	public final void handleGpsStatus(String status){
		try{
			String[] statusArr = status.split(":");
			String previous = osmandApp.currentStatus;
			if(statusArr.length==3) {
				setStatusText(statusArr[0], statusArr[1]);
				String noGpsString = getResources().getString(R.string.key_no_gps);
				String connection = osmandApp.getLocalizedString(R.string.connection)+"...";
				if (!previous.equals(connection)&&statusArr[0].equals(noGpsString)&&!previous.equals(statusArr[0])&&
						!previous.equals("")) {
					try {
						if (osmandApp.soundsEnabled) {
							osmandApp.playSound("gpsmissing");
						}
					} catch (Exception e) { osmandApp.logException(e); }
				}
			}
		} catch (Exception e){osmandApp.logException(e);}
	}

	/**
	 * Runs before onCreate, so mainActivity is set as early as possible; the base context is
	 * replaced by the one wrapContext returns, and this activity's resources are resolved through
	 * it.
	 */
	@Override
	public final void attachBaseContext(Context base) {
		OsmandApplication app = ((OsmandApplication) base.getApplicationContext());
		app.mainActivity = this;
		super.attachBaseContext(app.wrapContext(base));
	}

	/**
	 * Shows the localized version label followed by this package's versionName.
	 */
	public final void showVersion(){
		try {
			PackageManager manager = osmandApp.getPackageManager();
			PackageInfo info = manager.getPackageInfo(osmandApp.getPackageName(), 0);
			if(info!=null) {
				TextView version = (TextView) findViewById(R.id.version);
				version.setText(osmandApp.getLocalizedString(R.string.version)+" "+info.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) { osmandApp.logException(e); }
	}

	/**
	 * Stops order polling with the activity so the timer thread does not keep running it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pollTask != null) pollTask.cancel();
		if (pollTimer != null) pollTimer.cancel();
	}

	/**
	 * While paused, progress is hidden and the service overlay is turned on; onResume turns it off
	 * again.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
		osmandApp.hideProgress();
		if (osmandApp.additionService!=null) osmandApp.additionService.toggleOverlay(true);
	}

	/**
	 * When not connected and no power-save dialog is showing, a power-save mode of 2 shows that
	 * dialog, and any other mode starts connecting through showNavigationOptions(-1). A pending
	 * "chat" value in chat_client opens the client chat for id_order_tek unless one is already in
	 * front, then clears the value so it opens only once.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		paused = false;
		if(osmandApp.additionService != null) osmandApp.additionService.toggleOverlay(false);
		if(!osmandApp.isConnected()) {
			Dialog dialog = powerSaveHelper.dialog;
			if(dialog==null||!dialog.isShowing()) {
				boolean showPowerSave = false;
				if (PowerSaveModeChecker.getMode(this, getPackageName()) == 2) {
					powerSaveHelper.showDialog(this);
				} else {
					powerSaveHelper.app.writeLog("PowerSaveMode ok");
					showPowerSave = true;
				}
				if (showPowerSave) {
					showNavigationOptions(-1);
				}
			}
		}
		if (osmandApp.getSetting("chat_client").equals("chat")) {
			ChatClientActivity current = ChatClientActivity.current;
			if (current == null || current.paused) {
				String idOrder = osmandApp.getSetting("id_order_tek");
				Intent chatClientIntent = new Intent(osmandApp.mainActivity, ChatClientActivity.class);
				chatClientIntent.putExtra("id_order", idOrder);
				osmandApp.mainActivity.startActivity(chatClientIntent);
				osmandApp.saveSetting("chat_client", "");
			}
		}
	}

    /**
     * Opens the GPS test app if any of its activities are found, otherwise its store page; the
     * installed check uses an intent carrying only the package.
     */
    public void sputnikOnClick(View view) {
		try {
			Intent intent = new Intent();
			intent.setPackage("com.chartcross.gpstest");
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
			intent.setAction(Intent.ACTION_SEND);
			if(list==null || list.size()==0){
				Uri aURL = Uri.parse(osmandApp.getMarketUrl("com.chartcross.gpstest"));
				Intent intent1 = new Intent(Intent.ACTION_VIEW, aURL);
				startActivity(intent1);
			} else {
				try {
					Intent appLaunchIntent = getPackageManager().getLaunchIntentForPackage("com.chartcross.gpstest");
					if (appLaunchIntent != null) {
						startActivity(appLaunchIntent);
					}
				} catch (Exception e) {osmandApp.logException(e);}
			}
		} catch (Exception e) { osmandApp.logException(e); }
    }

	/**
	 * Loads the message list through ChatOrderTask only when online; the menu's operator item
	 * passes an empty order id.
	 */
	public final void openMessages(String idOrder) {
		if(osmandApp.online){
            String downloadTheList = osmandApp.getLocalizedString(R.string.download_the_list_of_messages);
            osmandApp.showToast(osmandApp.mainActivity, downloadTheList);
			new ChatOrderTask(osmandApp, idOrder);
		} else {
            String attention = osmandApp.getLocalizedString(R.string.attention);
            String firstToConnect = osmandApp.getLocalizedString(R.string.first_you_need_to_connect);
            osmandApp.showMessage(this, attention, firstToConnect);
		}
	}
}
