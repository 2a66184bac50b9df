/*
 * Shows a grid of tappable colored squares built from semicolon-separated records held by the
 * application object, and keeps the grid in step with text commands from the server.
 * processCommands splits a message on '#' and sends add:, upd: and del: entries to addSquare,
 * updateSquare and removeSquare. addSquare fills TableRows of columnCount squares through
 * createSquare, which appends to parallel Vectors so that one position, taken from names.indexOf,
 * reaches every view of a square and the matching entries of application.squareMuted and
 * squareFilters. A tap stores its coordinates in onTouch, and the click handler sends them with a
 * device orientation computed from the latest accelerometer and magnetometer readings; it may then
 * request the square's orders. Context-menu items mute or unmute one square or all of them.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BlinkTimerTask;
import unnamed.FadeInListener;
import unnamed.FadeOutListener;
import unnamed.GpsLocationLogger;

import telsanix.driver.OsmandApplication;

/**
 * Implements OnTouchListener so each square's touch position is recorded before its click handler
 * runs and reads it.
 */
public class SquareActivity extends Activity implements View.OnTouchListener {

	public OsmandApplication application;
	/**
	 * Created with the activity, so it is bound to the thread that builds the activity;
	 * toggleRatingButton posts its view changes through it.
	 */
	public Handler handler = new Handler();
	public TableLayout tableLayout;
	/**
	 * Last row that addSquare created; squares are appended to it until it holds columnCount
	 * squares.
	 */
	public TableRow currentRow = null;
	/**
	 * Count text of each square, at the same position as its name in names.
	 */
	public Vector<TextView> valueViews = new Vector<TextView>();
	public Vector<TextView> titleViews = new Vector<TextView>();
	public Vector<ImageView> soundIcons = new Vector<ImageView>();
	public Vector<ImageView> dispIcons = new Vector<ImageView>();
	/**
	 * Square names in creation order; indexOf on this Vector gives the position used for every
	 * other per-square Vector.
	 */
	public Vector<String> names = new Vector<String>();
	public Vector<String> backgroundColors = new Vector<String>();
	public Vector<Animation> fadeInAnimations = new Vector<Animation>();
	public Vector<Animation> fadeOutAnimations = new Vector<Animation>();
	/**
	 * Inner colored layout of each square, which takes the background color, the size params and
	 * the blink animation; squareLayouts holds the outer wrappers that get the highlight border.
	 */
	public Vector<LinearLayout> squareGroups = new Vector<LinearLayout>();
	public int columnCount, squareWidth, squareSize;// ширина квадрата в пикселях
	public Vector<LinearLayout> squareLayouts = new Vector<LinearLayout>();
	/**
	 * Set to false by every add in a batch, so the selected square is highlighted again once after
	 * that batch.
	 */
	public boolean listShown = false;
	/**
	 * Name of the square whose context menu was last opened; onContextItemSelected reads it after
	 * the menu closes.
	 */
	public String selectedName;
	/**
	 * Replaced on every touch event by onTouch; the click handler adds the square's name to it
	 * before sending.
	 */
	public JSONObject touchCoords = new JSONObject();
	/**
	 * While true, blinkSquare starts no new animations.
	 */
	public boolean paused;
	public SensorManager sensorManager;
	public Sensor accelerometer, magnetometer;
	/**
	 * Surface rotation read in onResume; getDeviceOrientation uses it to pick the axis remapping.
	 */
	public int displayRotation;
	/**
	 * Reused output buffers for getDeviceOrientation, so no arrays are allocated per click.
	 */
	public float[] rotationMatrix = new float[9];
	public float[] remappedMatrix = new float[9];
	/**
	 * Hold zeros until the first sensor event arrives.
	 */
	public float[] gravityValues = new float[3];
	public float[] geomagneticValues = new float[3];
	public float[] orientationAngles = new float[3];
	/**
	 * Only copies the latest raw readings; the orientation is worked out on demand in
	 * getDeviceOrientation.
	 */
	public SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public final void onAccuracyChanged (Sensor sensor, int accuracy) {
		}
		
		@Override
		public final void onSensorChanged(SensorEvent event) {
			// Each sensor type fills its own array, so the two arrays always hold the most recent
			// reading of each sensor, which may come from different moments.
			try {
				switch (event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						for (int i = 0; i < 3; i++) {
							gravityValues[i] = event.values[i];
						}
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						for (int i = 0; i < 3; i++) {
							geomagneticValues[i] = event.values[i];
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Builds nothing visible by itself: it reads the column count, finds the sensors and defers
	 * building the squares until the table has been measured.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			application = ((OsmandApplication) getApplication());
			setContentView(R.layout.square);
			// Registers this activity on the application so that other code, including the click
			// handler's progress and alert calls, can reach it.
			application.squareActivity = this;
			tableLayout = ((TableLayout) findViewById(R.id.TableLayout));
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics((DisplayMetrics) displayMetrics);
			int widthPixels = displayMetrics.widthPixels;
			int heightPixels = displayMetrics.heightPixels;
			// getDefaultSensor returns null when a device lacks that sensor; onResume checks for
			// null before it registers.
			sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			// Landscape uses the count_square preference (default 5), portrait uses count_square2
			// (default 3); a non-numeric value makes parseInt throw, which is logged and skips the
			// layout listener.
			if (widthPixels > heightPixels) {
				columnCount = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("count_square", "5"));
			} else {
				columnCount = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("count_square2", "3"));
			}
			final ViewTreeObserver vto = tableLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public final void onGlobalLayout() {
					final int width = tableLayout.getMeasuredWidth();
					int count = columnCount;
					try {
						columnCount = count;
						// The table width is known only after the first layout pass, so squares
						// are built here. 1080 px and 3 columns give 352 px per square, plus 4-px margins each side. A stored
						// count of 0 throws ArithmeticException, which is logged, and no squares
						// are built.
						squareWidth = width / count - 8;
						reloadSquares();
					} catch (Exception e) {
						application.logException(e);
					}
					// Runs even after a failure, so the build runs only once for each creation of
					// the activity and not on every later layout pass.
					tableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Builds the long-press menu of a square, whose items are handled by id in
	 * onContextItemSelected.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		try {
			// 1111 is the id createSquare gives to each square's name TextView; if it is missing,
			// the name stays empty.
			TextView nameView = (TextView) view.findViewById(1111);
			String name = "";
			if (nameView != null) {
				name = nameView.getText().toString();
			}
			selectedName = name;
			String title;
			String unmuteAllTitle;
			// Three specific square names get the queue item (101) and one other name gets item
			// 105; all other names get only the mute items.
			if (name.equals("Икея") || name.equals("Мега") || name.equals("ЮГавто")) {
				title = application.getLocalizedString(R.string.menu_show_queue);
				menu.add(0, 101, 0, title);
			} else if (name.equals("Мост")) {
				title = application.getLocalizedString(R.string.create_most);
				menu.add(0, 105, 0, title);
			}
			String muteState = application.getSquareMuteState(name);
			String muteTitle;
			// The stored state is the string "true" or "false"; any other value gets the mute
			// title.
			if (muteState.equals("true")) {
				muteTitle = application.getLocalizedString(R.string.menu_unmute);
				menu.add(0, 102, 0, muteTitle);
			} else {
				muteTitle = application.getLocalizedString(R.string.menu_mute);
				menu.add(0, 102, 0, muteTitle);
			}
			title = application.getLocalizedString(R.string.menu_mute_all);
			unmuteAllTitle = application.getLocalizedString(R.string.menu_unmute_all);
			menu.add(0, 103, 0, title);
			menu.add(0, 104, 0, unmuteAllTitle);
		} catch (Exception e) {
			application.logException(e);
		}
		return;
	}

	/**
	 * Sensors are registered here and unregistered in onStop, not in onPause, so readings keep
	 * arriving while the activity is paused but still visible.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		try {
			paused = false;
			if(sensorManager != null && sensorListener != null) {
				if (accelerometer != null) {
					sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				}
				if (magnetometer != null) {
					sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
			// A non-empty ocenite_clienta setting shows the rating button in place of the square
			// list.
			toggleRatingButton(!application.getSetting("ocenite_clienta").equals(""));
			// Read on each resume because the screen rotation may have changed while the activity
			// was in the background.
			displayRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Only sets the flag; running animations and sensor updates go on.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final void onStop () {
		super.onStop();
		if(sensorManager != null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * Hands the item to the application and reports it as not consumed in every case.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		application.handleOptionsItem(item);
		return false;
	}

	/**
	 * Ids match those added in onCreateContextMenu, and selectedName identifies the square.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 101: {
			String message = "05:get_ochered=" + selectedName;
			application.sendCommand(message);
			return true;
		}
		case 102: {
			// Flips the stored state and, when the square is on screen, its squareMuted entry and
			// icon; a stored state that is neither "true" nor "false" changes nothing.
			try {
				String muteState = application.getSquareMuteState(selectedName);
				if (muteState.equals("true")) {
					application.setSquareMuteState(selectedName, "false");
					// For example, with names [A, B, C] and selectedName B, position is 1, so
					// entry 1 of squareMuted and soundIcons is changed; a name not on screen gives
					// -1 and only the stored state changes.
					int position = names.indexOf(selectedName);
					if (position != -1) {
						application.squareMuted.set(position, false);
						ImageView soundIcon = soundIcons.get(position);
						soundIcon.setImageResource(R.drawable.ugolt);
					}
				} else if (muteState.equals("false")) {
					application.setSquareMuteState(selectedName, "true");
					int position = names.indexOf(selectedName);
					if (position != -1) {
						application.squareMuted.set(position, true);
						ImageView soundIcon = soundIcons.get(position);
						soundIcon.setImageResource(R.drawable.no_sound);
					}
				}
			} catch (Exception e) {
				application.logException(e);
			}
			return true;
		}
		case 103: {
			setAllMuted(true);
			return true;
		}
		case 104: {
			setAllMuted(false);
			return true;
		}
		case 105: {
			Intent intent = new Intent();
			intent.setClass(SquareActivity.this, CreateMostActivity.class);
			SquareActivity.this.startActivity(intent);
			return true;
		}
		// Consumed without any action.
		case 106: {
			return true;
		}
		default: {
			return super.onContextItemSelected(menuItem);
		}
		}
	}

	/**
	 * The base context passes through the application's wrapContext before the framework attaches
	 * it, so this activity's resource and string lookups use the wrapped context.
	 */
	@Override
	public final void attachBaseContext(Context context) {
		OsmandApplication app = (OsmandApplication) context.getApplicationContext();
		super.attachBaseContext(app.wrapContext(context));
	}

	/**
	 * Applies a new text size to every square and gives all of them a height derived from it; a
	 * non-numeric textSize throws at once, is logged, and nothing changes.
	 */
	public final void applySquareTextSize(String textSize) {
		try {
			Resources res = this.getResources();
			int size = Integer.parseInt(textSize);
			int threshold = 26;
			if (size > threshold) {
				// Shift binds more loosely than subtraction, so this is (size - 26) * 2; for
				// example 30 gives 8, size becomes 38, then 80 after the 42 added below.
				int extra = size - threshold << 1;
				size += extra;
			}
			String.valueOf(size);
			size += 42;
			float heightDp = (float) size;
			DisplayMetrics metrics = res.getDisplayMetrics();
			// Unit 2 is COMPLEX_UNIT_SP, so the height scales with the user's font scale as well
			// as the density.
			float heightPx = TypedValue.applyDimension(2, heightDp, metrics);
			size = ((int) heightPx);
			// One LayoutParams object is shared by all squares, each with width squareWidth and
			// 4-pixel margins.
			TableRow.LayoutParams params = new TableRow.LayoutParams(-2, -2);
			params.setMargins(4, 4, 4, 4);
			params.width = squareWidth;
			params.height = size;
			int count = titleViews.size();
			// Walks titleViews and expects valueViews and squareGroups to have at least as many
			// entries.
			for (int index = 0; index < count; index++) {
				titleViews.get(index).setTextSize(2, Integer.parseInt(textSize));
				valueViews.get(index).setTextSize(2, Integer.parseInt(textSize));
				squareGroups.get(index).setLayoutParams(params);
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Walks application.squareMuted and uses the same position for squareNames and soundIcons; if
	 * soundIcons is shorter, get throws, and the squares before that position stay updated while
	 * the rest do not.
	 */
	public final void setAllMuted(boolean mute) {
		try {
			int count = application.squareMuted.size();
			for (int i = 0; i < count; i = i + 1) {
				application.squareMuted.set(i,mute);
				application.setSquareMuteState((String) application.squareNames.get(i), String.valueOf(mute));
				int soundImageResourse = R.drawable.ugolt;
				if (mute)
					soundImageResourse = R.drawable.no_sound;
				((ImageView) soundIcons.get(i)).setImageResource(soundImageResourse);
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Does nothing while paused; i selects this square's entries in the animation Vectors.
	 */
	public final void blinkSquare(LinearLayout squareLayout, int i) {
		if (paused) return;  
		Animation fadeInAnimation = fadeInAnimations.get(i);
		Animation fadeOutAnimation = fadeOutAnimations.get(i);
		FadeOutListener fadeOutListener = new FadeOutListener(this, squareLayout, fadeInAnimation);
		fadeInAnimation.setAnimationListener(new FadeInListener(this, squareLayout, fadeOutAnimation));
		fadeOutAnimation.setAnimationListener(fadeOutListener);
		// The fade-out starts at once, and a BlinkTimerTask built with the same animations and
		// layout runs 3.3 seconds later on a new Timer, so every call starts one more Timer
		// thread.
		squareLayout.startAnimation(fadeOutAnimation);
		BlinkTimerTask task = new BlinkTimerTask(this, fadeInAnimation, fadeOutAnimation, squareLayout);
		new Timer().schedule(task, 3300L);
	}

	/**
	 * Same as clearSquares but also clears the application's square data, and it is synchronized
	 * with processCommands, so a command batch cannot run during the reset.
	 */
	public final synchronized void clearAndReset() {
		try {
			tableLayout.removeAllViews();
			squareGroups.clear();
			valueViews.clear();
			titleViews.clear();
			names.clear();
			squareLayouts.clear();
			soundIcons.clear();
			dispIcons.clear();
			application.clearSquareData();
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Removes the square views and empties the view Vectors but keeps the application's square
	 * records, so reloadSquares can rebuild from them.
	 */
	public final void clearSquares() {
		try {
			tableLayout.removeAllViews();
			squareGroups.clear();
			valueViews.clear();
			titleViews.clear();
			names.clear();
			squareLayouts.clear();
			soundIcons.clear();
			dispIcons.clear();
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Takes the width from the main activity's layout, not from tableLayout, and subtracts 10 px;
	 * for example 1080 px and 3 columns give 350 px. A columnCount of 0 throws, is logged, and
	 * nothing is rebuilt.
	 */
	public final void layoutSquares(int columnCount) {
		try {
			int width = application.mainActivity.mainLayout.getMeasuredWidth();
			this.columnCount = columnCount;
			squareWidth = (width / columnCount) - 10;
			reloadSquares();
		} catch (Exception e) {
			application.logException(e);
		}
	}

	// Пересчитывает признаки звука и заново строит квадраты из сохранённых данных
	public final void reloadSquares() {
		// Mute flags are rebuilt in their own try, so a failure there is logged and the squares
		// are still added; names already on screen go from addSquare to updateSquare.
		try {
			OsmandApplication app = application;
			try {
				int size = app.squareNames.size();
				app.squareMuted.clear();
				for (int i = 0; i < size; i++) {
					boolean muted = app.isSquareMuted(app.squareNames.get(i));
					app.squareMuted.add(Boolean.valueOf(muted));
				}
			} catch (Exception e) {
				app.logException(e);
			}
			for (int i = 0; i < application.squareInfos.size(); i++) {
				addSquare(application.squareInfos.get(i));
			}
			System.out.println(application.selectedSquare);
			// The selected square is highlighted only after all squares exist, because
			// highlightSquare ignores names it cannot find.
			if (application.selectedSquare.length() > 0) {
				highlightSquare(application.selectedSquare);
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * The change is posted to the handler, so callers off the UI thread may use it; the button and
	 * the square scroll view are never visible together, and nothing changes when the button is
	 * missing.
	 */
	public final void toggleRatingButton(final boolean show) {
		try {
			handler.post(new Runnable() {
				public final void run () {
					try {
						Button ratingButton = (Button) findViewById(R.id.buttonOceniteClienta);
						ScrollView squareLayout = (ScrollView) findViewById(R.id.scrollSquareLayout);
						if(ratingButton != null) {
							if (show) {
								ratingButton.setVisibility(View.VISIBLE);
								squareLayout.setVisibility(View.GONE);
							} else {
								ratingButton.setVisibility(View.GONE);
								squareLayout.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						application.logException(e);
					}
				}
			});
		} catch (Exception e) {
			application.logException(e);
		}
	}

	//Запоминает время получения фильтров квадрата
	public final void rememberSquare(int position, String filtersStr) {
		// An empty string records nothing; otherwise each comma-separated filter of the square at
		// position gets the current time, whether or not it was seen before. A position past the
		// end of squareFilters throws and is logged.
		try {
			if (!filtersStr.equals("")) {
				HashMap<String, Long> filters = application.squareFilters.get(position);
				String[] filtersArr = filtersStr.split(",");
				int length = filtersArr.length;
				for(int i = 0; i < length; i = i + 1) {
					if(!filters.containsKey(filtersArr[i]))
						filters.put(filtersArr[i], System.currentTimeMillis());
					else {
						Iterator<Map.Entry<String, Long>> iterator = filters.entrySet().iterator();
						while(iterator.hasNext()) {
							Map.Entry<String, Long> entry = iterator.next();
							if(entry.getKey().equals(filtersArr[i])) {
								iterator.remove();
							}
						}
						filters.put(filtersArr[i], System.currentTimeMillis());
					}
				}
				application.squareFilters.add(filters);
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Returns {"X","Y","Z"} in degrees rounded to two places: azimuth, pitch and roll from the
	 * last stored sensor values; if something throws, the object is returned with whatever keys
	 * were already put.
	 */
	public final JSONObject getDeviceOrientation() {
		JSONObject orientationJsonObject = new JSONObject();
		try {
			// The inclination matrix is not needed, so null is passed.
			SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
			int worldAxisForDeviceAxisX = SensorManager.AXIS_X;
			int worldAxisForDeviceAxisY = SensorManager.AXIS_Y;
			// Remaps the axes so the angles follow the screen as shown; for example with
			// ROTATION_90 the device X axis becomes world Y and the device Y axis becomes world
			// minus X. An unknown value keeps the identity mapping.
			switch(displayRotation) {
				case Surface.ROTATION_0:
					worldAxisForDeviceAxisX = SensorManager.AXIS_X;
					worldAxisForDeviceAxisY = SensorManager.AXIS_Y;
					break;
				case Surface.ROTATION_90:
					worldAxisForDeviceAxisX = SensorManager.AXIS_Y;
					worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_X;
					break;
				case Surface.ROTATION_180:
					worldAxisForDeviceAxisX = SensorManager.AXIS_X;
					worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_Y;
					break;
				case Surface.ROTATION_270:
					worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_Y;
					worldAxisForDeviceAxisY = SensorManager.AXIS_X;
					break;
			}
			SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX, worldAxisForDeviceAxisY, remappedMatrix);
			SensorManager.getOrientation(remappedMatrix, orientationAngles);
			// getOrientation returns radians; for example 1.5708 becomes about 90.0.
			orientationAngles[0] = (float) Math.toDegrees((double) orientationAngles[0]);
			orientationAngles[1] = (float) Math.toDegrees((double) orientationAngles[1]);
			orientationAngles[2] = (float) Math.toDegrees((double) orientationAngles[2]);
			orientationJsonObject.put("X", application.round(orientationAngles[0], 2));
			orientationJsonObject.put("Y", application.round(orientationAngles[1], 2));
			orientationJsonObject.put("Z", application.round(orientationAngles[2], 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientationJsonObject;
	}

	//Создание квадрата
	public final LinearLayout createSquare(String[] qInfo) {
		// Nesting is outer wrapper, colored square, relative info layout, and inside it the sound
		// icon, the disp icon and a centered name/count column.
		LinearLayout view = new LinearLayout (this);
		LinearLayout squareLayout = new LinearLayout (this);
		LinearLayout nameCountLayout = new LinearLayout (this);
		RelativeLayout squareInfoLayout = new RelativeLayout (this);
		// 18 is used only when the stored preference, whose default is 17, cannot be parsed.
		int fontSize = 18;
		try {
			fontSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_fontSizeSquare), "17"));
		} catch (Exception e) {
			application.logException(e);
		}
		try {
			// Fields are 0 name, 1 count, 2 background hex, 3 text hex and optional 6 flags; with
			// fewer than four fields this throws, is logged, and an empty wrapper is returned with
			// no Vector changed.
			final String name = qInfo[0];
			String count = qInfo[1];
			String backgroundColor = qInfo[2];
			String fontColor = qInfo[3];
			String dist = "";
			// Empty colors fall back to a black background and white text, with a log entry.
			if (backgroundColor.equals("")) {
				String noBackgroundColor = application.getLocalizedString(R.string.not_specified_background_color_in_quadrate);
				application.writeLog(noBackgroundColor + " createSquare");
				backgroundColor = "000000";
			}
			if (fontColor.equals("")) {
				String noFontColor = application.getLocalizedString(R.string.not_specified_text_color_in_quadrate);
				application.writeLog(noFontColor + " createSquare");
				fontColor = "FFFFFF";
			}
			if (qInfo.length > 6) {
				dist = qInfo[6];
			}
			Resources resources = getResources();
			float dpiWidth = squareWidth;
			dpiWidth = TypedValue.applyDimension(2, dpiWidth, resources.getDisplayMetrics());
			int scaledFontSize = fontSize;
			// Same height rule as applySquareTextSize: 17 gives 59 sp, and 30 gives 38 + 42 = 80
			// sp.
			if (fontSize > 26) {
				int extra = fontSize - 26;
				extra <<= 1;
				scaledFontSize = fontSize + extra;
			}
			String.valueOf(scaledFontSize);
			float f = (float) scaledFontSize + 42.0f;
			// Stored in the field, so every new square overwrites it; makeTriangleDrawable reads
			// this latest value.
			squareSize = (int) TypedValue.applyDimension(2, f, resources.getDisplayMetrics());
			squareLayout.setOrientation(LinearLayout.VERTICAL);
			nameCountLayout.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams squareParams = new TableRow.LayoutParams(-2, -2);
			RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(-1, -2);
			LinearLayout.LayoutParams nameCountParams = new LinearLayout.LayoutParams(-1, -1);
			nameCountParams.gravity = Gravity.CENTER;
			squareInfoLayout.setLayoutParams(infoParams);
			nameCountLayout.setLayoutParams(nameCountParams);
			squareParams.setMargins(4, 4, 4, 4);
			squareParams.width = squareWidth;
			squareParams.height = squareSize;
			squareParams.gravity = Gravity.CENTER;
			squareLayout.setLayoutParams(squareParams);
			String backgroundColor_ = "#" + backgroundColor;
			// A malformed hex gives 0, which is fully transparent.
			int backgroundColorParsed = parseColorSafe(backgroundColor_);
			squareLayout.setBackgroundColor(backgroundColorParsed);
			backgroundColors.add(backgroundColor);
			TableRow.LayoutParams extraParams = new TableRow.LayoutParams(-2, -2);
			squareParams.setMargins(4, 4, 4, 4);
			extraParams.width = squareWidth;
			extraParams.height = squareSize;
			extraParams.gravity = Gravity.CENTER;
			squareLayout.setLayoutParams(squareParams);
			squareLayout.setGravity(Gravity.CENTER);
			// onTouch returns false, so the click listener below still runs after the coordinates
			// are stored.
			squareLayout.setOnTouchListener(this);
			squareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick (View clickedView) {
					// Sends the press first whenever connected, then in show_square mode 0
					// requests orders if the count is above zero (or for one special name); mode 1
					// does the same only in the ready status, and anything else shows an alert.
					try {
						// A name missing from squareNames gives -1, squareCounts.get throws, and
						// the click is only logged, so press_square is not sent either.
						int position = application.squareNames.indexOf(name);
						int count = application.squareCounts.get(position).intValue();
						JSONObject coords = new JSONObject();
						coords.put("orientation", getDeviceOrientation());
						// put returns the same touchCoords object, so the shared object now also
						// carries the name.
						coords.put("coord", touchCoords.put("name", name));
						coords.put("count", count);
						String pressInfo = coords.toString();
						String done = application.getLocalizedString(R.string.key_gotov);
						if(application.isConnected() == true) application.sendCommand("press_square:" + pressInfo);
						if(application.getIntSetting("show_square") == 0) {
							if(position >= 0) {
								if(count > 0) {
									if(application.isConnected() == false) {
										return;
									}
									// The progress dialog is shown and ordersResponse is cleared
									// before the request; requestedSquare records which square it
									// was for.
									application.showProgress(application.squareActivity, application.getLocalizedString(R.string.expect_a_response_from_the_server));
									application.requestedSquare = name;
									application.ordersResponse = null;
									requestOrders(SquareActivity.this, name);
								} else if (name.equals("\u041c\u043e\u0441\u0442")) {
									if(!application.squareInfos.equals("0/0")) {
										if(application.isConnected() == false) {
											return;
										}
										application.showProgress(application.squareActivity, application.getLocalizedString(R.string.expect_a_response_from_the_server));
										application.requestedSquare = name;
										application.ordersResponse = null;
										requestOrders(SquareActivity.this, name);
									}
								}
							}
						} else if(application.getIntSetting("show_square") == 1
								&& (application.currentStatus.toLowerCase().contains(done) || application.currentStatus.toLowerCase().equals("\u0433\u043e\u0442\u043e\u0432"))) {
							// Reached only in mode 1 while the lower-cased current status contains
							// the localized ready word or equals a fixed status string.
							if (position >= 0) {
								if(application.squareCounts.get(position).intValue() > 0) {
									if(application.isConnected() == false) {
										return;
									}
									application.showProgress(application.squareActivity, application.getLocalizedString(R.string.expect_a_response_from_the_server));
									application.requestedSquare = name;
									application.ordersResponse = null;
									requestOrders(SquareActivity.this, name);
								} else if (name.equals("\u041c\u043e\u0441\u0442"))  {
									if(!application.squareInfos.equals("0/0")) {
										if(application.isConnected() == false) {
											return;
										}
										application.showProgress(application.squareActivity, application.getLocalizedString(R.string.expect_a_response_from_the_server));
										application.requestedSquare = name;
										application.ordersResponse = null;
										requestOrders(SquareActivity.this, name);
									}
								}
							}
						} else {
							// Other show_square values, or mode 1 outside the ready status, end
							// here.
							String attention = application.getLocalizedString(R.string.attention);
							String status = application.getLocalizedString(R.string.to_view_orders_you_have_placed_in_the_status_ready);
							application.showAlert(application.squareActivity, attention, status);
						}
					} catch (Exception e) {
						application.logException(e);
					}

				}

			});
			// A long press opens the menu built by onCreateContextMenu.
			registerForContextMenu(squareLayout);
			TextView squareName = new TextView (this);
			// onCreateContextMenu finds the name through this fixed id.
			squareName.setId(1111);
			squareName.setText(name);
			squareName.setGravity(Gravity.CENTER);
			TableRow.LayoutParams nameParams = new TableRow.LayoutParams(-2, -2);
			nameParams.setMargins(0, 0, 0, 0);
			nameParams.gravity = Gravity.CENTER;
			squareName.setLayoutParams(nameParams);
			String fontColorHash = "#" + fontColor;
			int textColorParsed = parseColorSafe(fontColorHash);
			squareName.setTextColor(textColorParsed);
			float textFontSize = ((float) fontSize);
			squareName.setTextSize(2, textFontSize);
			TextView squareCount = new TextView (this);
			// A background that parses to exactly Color.RED (from "FF0000") puts a marker
			// character before the count; updateSquare applies the same rule.
			if (backgroundColorParsed == Color.RED) squareCount.setText("\u26a1" + count);
			else squareCount.setText(count);
			squareCount.setGravity(Gravity.CENTER);
			squareCount.setTextColor(textColorParsed);
			squareCount.setTextSize(2, textFontSize);
			titleViews.add(squareName);
			valueViews.add(squareCount);
			ImageView soundIcon = new ImageView (this);
			ImageView dispIcon = new ImageView (this);
			RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(-2, -2);
			int wrapContent = -2;
			RelativeLayout.LayoutParams dispParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
			RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
			// Rules 9 and 12 are ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM, and 11 is
			// ALIGN_PARENT_RIGHT, so the sound icon sits bottom-left and the disp icon
			// bottom-right.
			soundParams.addRule(9);
			soundParams.addRule(12);
			dispParams.addRule(11);
			dispParams.addRule(12);
			centerParams.addRule(14);
			String isQueueSilent = application.getSquareMuteState(name);
			// A flags field containing "disp" draws a triangle in this square's colors; otherwise
			// the default image is used.
			if (dist.contains("disp")) {
				dispIcon.setImageDrawable(makeTriangleDrawable(backgroundColorParsed, textColorParsed));
			} else {
				dispIcon.setImageResource(R.drawable.ugolt);
			}
			if(isQueueSilent.equals("true")) {
				// application.squareMuted holds one entry per created square, in the order squares
				// are added.
				if (names.size() < application.squareMuted.size()) application.squareMuted.set(names.size(), true);
				else application.squareMuted.add(true);
				application.setSquareMuteState(name, "true");
				soundIcon.setImageResource(R.drawable.no_sound);
			} else {
				if (names.size() < application.squareMuted.size()) application.squareMuted.set(names.size(), false);
				else application.squareMuted.add(false);
				application.setSquareMuteState(name, "false");
				soundIcon.setImageResource(R.drawable.ugolt);
			}
			soundIcon.setLayoutParams(soundParams);
			dispIcon.setLayoutParams(dispParams);
			nameCountLayout.addView(squareName);
			nameCountLayout.addView(squareCount);
			nameCountLayout.setGravity(Gravity.CENTER);
			squareInfoLayout.addView(soundIcon);
			squareInfoLayout.addView(dispIcon);
			squareInfoLayout.addView(nameCountLayout);
			squareLayout.addView(squareInfoLayout);
			// Draws the name and count above the two corner icons.
			nameCountLayout.bringToFront();
			view.addView(squareLayout);
			view.setGravity(Gravity.CENTER);
			// All per-square Vectors are appended together, only after every step above has
			// succeeded, so their positions stay equal.
			squareGroups.add(squareLayout);
			squareLayouts.add(view);
			names.add(name);
			soundIcons.add(soundIcon);
			dispIcons.add(dispIcon);
			// Each square gets its own animation instances, so blinking one square does not
			// restart another.
			fadeInAnimations.add(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			fadeOutAnimations.add(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		} catch (Exception e) {
			application.logException((Exception) e);
		}
		return view;
	}

	public final void addSquare(String squareInfo) {
		try {
			// A known name is sent to updateSquare, so a repeated add refreshes the square instead
			// of duplicating it.
			String[] squareArr = squareInfo.split(";");
			String squareName = squareArr[0];
			if (!names.contains(squareName)) {
				LinearLayout squareContainer;
				// A new row starts whenever the count of existing squares is a multiple of
				// columnCount; with 3 columns, squares 0, 3 and 6 each open a row. A columnCount
				// of 0 throws and is logged.
				if(squareGroups.size() % columnCount == 0) {
					TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(-1, -1);
					// Gravity 1 is CENTER_HORIZONTAL.
					layoutParams.gravity = 1;
					TableRow newRow = new TableRow(this);
					newRow.setLayoutParams(layoutParams);
					squareContainer = createSquare(squareArr);
					newRow.addView(squareContainer);
					tableLayout.addView(newRow);
					currentRow = newRow;
				}
				else if(currentRow != null) {
					squareContainer = createSquare(squareArr);
					currentRow.addView(squareContainer);
				}
				tableLayout.invalidate();
			}
			else updateSquare(squareInfo);
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Color.parseColor needs '#' followed by 6 or 8 hex digits, or a known color name; for example
	 * "#FF0000" gives Color.RED, and "#GG0000" logs an error and returns 0.
	 */
	public final int parseColorSafe(String color) {
		int parsedColor;
		try {
			parsedColor = Color.parseColor(color);
		} catch (Exception e) {
			String errorStr = application.getLocalizedString(R.string.error);
			application.writeLog(errorStr + " parseColor color=" + color);
			e.printStackTrace();
			parsedColor = 0;
		}
		return parsedColor;
	}

	//Обработчик сообщений от сервера
	public final synchronized void processCommands(String squareInfo) {
		// A message with no '#' takes the single-command path, where add:, upd: and del: are
		// handled and other text is ignored; in a batch only add: and upd: entries are acted on.
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// String.split drops trailing empty parts, so "upd:A;...#" yields one part and takes
			// the single-command path with the trailing '#' still attached.
			String[] commands = squareInfo.split("#");
			int numCommands = commands.length;
			if (numCommands == 1) {//выполнение разовых комманд
				if(squareInfo.startsWith("add:")) {
					addSquare(squareInfo.replaceFirst("add:", ""));
				} else if(squareInfo.startsWith("upd:")) {
					updateSquare(squareInfo.replaceFirst("upd:", ""));
				} else if(squareInfo.startsWith("del:")) {
					removeSquare(squareInfo.replaceFirst("del:", ""));
				}
			} else {//обработка пачки сообщений
				for (int i = 0; i < numCommands; i++) {
					if (commands[i].startsWith("add:")) {
						addSquare(commands[i] = commands[i].replaceFirst("add:", ""));
						listShown = false;
					} else if (commands[i].startsWith("upd:")) {
						updateSquare(commands[i] = commands[i].replaceFirst("upd:", ""));
					}
				}//выделяем выбранный квадрат
				// Highlights once after a batch containing adds; later batches without adds leave
				// listShown true and skip it.
				if (application.selectedSquare.length() > 0 && !listShown) {
					highlightSquare(application.selectedSquare);
					listShown = true;
				}
			}
			long currentTimeMillis2 = System.currentTimeMillis();
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Ignores an empty name or one not on screen; otherwise every outer wrapper is first reset to
	 * black so only one square shows the border.
	 */
	public final void highlightSquare(String name) {
		try {
			if (name.length() > 0 && names.contains(name)) {
				try {
					for (int i = 0; i < squareLayouts.size(); i++)
						squareLayouts.get(i).setBackgroundColor(parseColorSafe("#000000"));
				} catch (Exception e) {
					application.logException(e);
				}
				int index = names.indexOf(name);
				if (index != -1) {
					squareLayouts.get(index).setBackgroundDrawable(getResources().getDrawable(R.drawable.bordersquare));
				}
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	public final void updateSquare(String squareInfo) {
		try {
			// A name not on screen is passed to addSquare, so an update can also create a square.
			String[] qInfo = squareInfo.split(";");
			String qName = qInfo[0];
			String countVal = qInfo[1];
			String qMessage = qInfo.length > 6 ? qInfo[6] : "";
			boolean hasSquare = names.contains(qName);
			if(hasSquare) {
				int position;
				String qBackgroundColor = qInfo[2];
				String qFontColor = qInfo[3];
				boolean isBackgroundColorNotSpecified = qBackgroundColor.equals("");
				if(isBackgroundColorNotSpecified) {
					qBackgroundColor = "000000";
					application.getLocalizedString(R.string.not_specified_background_color_in_quadrate);
				}
				boolean isFontColorNotSpecified = qFontColor.equals("");
				if(isFontColorNotSpecified) {
					qFontColor = "FFFFFF";
					application.getLocalizedString(R.string.not_specified_text_color_in_quadrate);
				}
				position = names.indexOf(qName);
				backgroundColors.set(position, qBackgroundColor);
				TextView valueView = valueViews.get(position);
				String valueText = valueView.getText().toString();
				LinearLayout squareGroup = squareGroups.get(position);
				LinearLayout squareLayout = squareLayouts.get(position);
				String qColor = "#" + qFontColor;
				int textColor = parseColorSafe(qColor);
				int backgroundColor = parseColorSafe("#" + qBackgroundColor);
				squareGroup.setBackgroundColor(backgroundColor);
				// Everything below is skipped when the shown text or the new count is empty; a
				// non-numeric count throws here, is logged, and leaves icons and text unchanged.
				try {
					if(valueText.length() > 0 && countVal.length() > 0) {
						// Compares the parts before '/' and drops the marker from the old text;
						// for example an old text with marker "5/9" and new "7/9" give 5 and 7.
						String oldCountText = valueText.split("/")[0];
						String newCountText = countVal.split("/")[0];
						int oldCount = Integer.valueOf(oldCountText.replace("⚡", "")).intValue();
						int newCount = Integer.valueOf(newCountText).intValue();
						if(qMessage.contains("disp")) {
							dispIcons.get(position).setImageDrawable(makeTriangleDrawable(backgroundColor, textColor));
						} else {
							dispIcons.get(position).setImageResource(R.drawable.ugolt);
						}
						boolean isQueueSilent = application.squareMuted.get(position);
						if(isQueueSilent) {
							soundIcons.get(position).setImageResource(R.drawable.no_sound);
						} else {
							soundIcons.get(position).setImageResource(R.drawable.ugolt);
						}
						// Field 7 carries filters and may end with '#' (see processCommands),
						// which is removed; the square blinks and records the filters when any of
						// them is not yet in its filter map.
						if(qInfo.length > 7 && !qInfo[7].replace("#","").equals("")) {
							String filtersStr = qInfo[7].replace("#","");
							boolean isFilterOk = true;
							try {
								HashMap<String,Long> filters = application.squareFilters.get(position);
								String[] qfArr = filtersStr.split(",");
								for(int i = 0; i < qfArr.length; i++) {
									if(!filters.containsKey(qfArr[i])) {
										isFilterOk = false;
										break;
									}
								}
							} catch (Exception e) {
								application.logException(e);
							}
							if(!isFilterOk) {
								blinkSquare(squareGroup, position);
								rememberSquare(position, qInfo[7].replace("#", ""));
							}
						} else if(qInfo.length <= 7 && newCount > oldCount) {
							blinkSquare(squareGroup, position);
						}
						backgroundColors.set(position, qBackgroundColor);
						if (backgroundColor == Color.RED) {
							valueView.setText("\u26a1" + countVal);
						} else {
							valueView.setText(countVal);
						}
						valueView.setTextColor(textColor);
						titleViews.get(position).setTextColor(textColor);
					}
				} catch (Exception e) {
					application.logException(e);
				}
			} else {
				addSquare(squareInfo);
			}
		} catch (Exception e) {
			application.logException(e);
		}
	}

	/**
	 * Removes every view, then deletes the record from the four application lists at the name's
	 * position, and rebuilds through layoutSquares.
	 */
	public final void removeSquare(String name) {
		try {
			tableLayout.removeAllViews();
			squareGroups.clear();
			valueViews.clear();
			titleViews.clear();
			names.clear();
			squareLayouts.clear();
			soundIcons.clear();
			dispIcons.clear();
			tableLayout.invalidate();
			OsmandApplication app = application;
			// An unknown name gives -1 and remove throws; the error is logged and the squares are
			// still rebuilt below from the unchanged data.
			int index = app.squareNames.indexOf(name);
			app.squareNames.remove(index);
			app.squareInfos.remove(index);
			app.squareCounts.remove(index);
			app.squareParams.remove(index);
		} catch (Exception e) {
			application.logException(e);
		}
		// Outside the try, so the grid is rebuilt even when removal failed.
		layoutSquares(columnCount);
	}

	/**
	 * Returns a square bitmap, half of squareSize on each side, filled with the background and
	 * carrying a triangle in the text color; for squareSize 150 it is 75x75 with corners (0,75),
	 * (75,0) and (75,75), the lower-right half.
	 */
	public final BitmapDrawable makeTriangleDrawable(int backgroundColor, int fontColor) {
		try {
			int squareSizeHalf = squareSize / 2;
			// RGB_565 has no alpha, so a transparent color from parseColorSafe is drawn as black.
			Bitmap.Config config = Bitmap.Config.RGB_565;
			// A squareSize below 2 gives a zero size, createBitmap throws, and null is returned
			// after logging.
			Bitmap volBitmap = Bitmap.createBitmap(squareSizeHalf, squareSizeHalf, config);
			Canvas drawingCanvas = new Canvas(volBitmap);
			Paint bgPaint = new Paint();
			bgPaint.setColor(backgroundColor);
			drawingCanvas.drawPaint(bgPaint);
			bgPaint.setStrokeWidth(4.0f);
			bgPaint.setColor(fontColor);
			Paint.Style style = Paint.Style.FILL_AND_STROKE;
			bgPaint.setStyle(style);
			bgPaint.setAntiAlias(true);
			Point top = new Point(squareSizeHalf, 0);
			Point left = new Point(0, squareSizeHalf);
			Point middle = new Point(squareSizeHalf, squareSizeHalf);
			Path path = new Path();
			Path.FillType evenFillType = Path.FillType.EVEN_ODD;
			path.setFillType(evenFillType);
			path.moveTo(left.x, left.y);
			path.lineTo(left.x, left.y);
			path.lineTo(top.x, top.y);
			path.lineTo(middle.x, middle.y);
			path.close();
			drawingCanvas.drawPath(path, bgPaint);
			BitmapDrawable resultDrawable = new BitmapDrawable(this.getResources(), volBitmap);
			return resultDrawable;
		} catch (Exception e) {
			application.logException(e);
			return null;
		}
	}

	/**
	 * Hands back handling to the application, and the default super behavior is not called.
	 */
	@Override
	public final void onBackPressed() {
		application.handleBack();
	}

	/**
	 * Each event replaces touchCoords, so the click handler sees the last event before the click,
	 * in coordinates relative to the touched square.
	 */
	@Override
	public final boolean onTouch (View v, MotionEvent event) {
		float x = event.getX();
        float y = event.getY();
		touchCoords = new JSONObject();
		try{
			touchCoords.put("X", x);
			touchCoords.put("Y", y);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		Objects.toString(touchCoords);
		// Returning false lets the click and long-click listeners run as well.
		return false;
	}

	/**
	 * With calc_dist_for_square equal to "1", it sends getordersrm: plus JSON such as
	 * {"raion":"A","latitude":..,"longitude":..}, leaving out the coordinates when there is no
	 * recent fix; otherwise it sends getorders: plus the name.
	 */
	public static void requestOrders(SquareActivity activity, String name) {
		try {
			OsmandApplication app;
			String message;
			String calc = activity.application.getSetting("calc_dist_for_square");
			if(calc.equals("1")) {
				JSONObject coords = new JSONObject();
				coords.put("raion", name);
				GpsLocationLogger locationLogger = activity.application.locationLogger;
				Location loc;
				try {
					// координаты старше 5 минут не передаются
					if (System.currentTimeMillis() - locationLogger.lastUpdateTime > 300000L) {
						loc = null;
					} else {
						loc = locationLogger.lastLocation;
					}
				} catch (Exception e) {
					// If the age check throws, the error is logged and the last location is used
					// without the age limit.
					locationLogger.logError(e);
					loc = locationLogger.lastLocation;
				}
				if(loc != null) {
					coords.put("latitude", loc.getLatitude());
					coords.put("longitude", loc.getLongitude());
				}
				app = activity.application;
				message = "getordersrm:" + coords.toString();
			} else {
				app = activity.application;
				message = "getorders:" + name;
			}
			app.sendCommand(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Обработчик кнопки "Оценить клиента"
	public void onClickOceniteClienta(View view) {
		// When connected, it shows progress on the main activity and sends the stored
		// ocenite_clienta setting; otherwise it only shows a lost-connection alert here.
		String message;
		OsmandApplication app;
		String rating = application.getSetting("ocenite_clienta");
		if(application.isConnected()) {
			app = application;
			message = app.getLocalizedString(R.string.expect_a_response_from_the_server);
			application.showProgress(application.mainActivity, message);
			app = application;
			message = "05:ocenite_clienta=" + rating;
			app.sendCommand(message);
		} else {
			message = application.getLocalizedString(R.string.error);
			String details = application.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost);
			app = application;
			app.showAlert(this, message, details);
		}
	}
}
