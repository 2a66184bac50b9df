/*
 * Shows the order table held in app.orderRows as a filterable list and turns the user's choices
 * into text commands sent through app.sendCommand. onCreate sends the first request, wires both
 * radio groups to filterOrders and builds the first list. filterOrders rebuilds orders row by row
 * through fillOrderMap and installs a SimpleAdapter whose getView styles each row from its map.
 * onCreateContextMenu and onContextItemSelected share the item ids 2, 110, 120, 130 and 200 and
 * both index orders by the menu position. takeOrder, showPriceDialog and the audio popup then act
 * on that row, and the shared player, popup, timer and handler callbacks are released in
 * onDestroy.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import unnamed.RefreshTask;

import telsanix.driver.OsmandApplication;

/**
 * Activity that lists orders from the app-wide table app.orderRows. Two radio groups filter the list, and
 * a context menu on each row offers take, map, listen, price and delete actions. While the
 * activity is resumed, a RefreshTask runs every 10 s.
 */
public class OrdersSquareActivity2 extends Activity{


	/**
	 * Price dialog built by showPriceDialog; its button handlers look the text field up through
	 * this field, so each call replaces it with a fresh dialog.
	 */
	public Dialog dialog;
	/**
	 * Set in onCreate from getApplication(); the order table, settings, localized strings and
	 * command sending are all reached through it.
	 */
	public OsmandApplication app;
	/**
	 * Cleared by filterOrders only when the new adapter has rows; with an empty result its text is
	 * left as it was.
	 */
	public TextView emptyView;
	public ListView ordersList;
	/**
	 * Index into orders, not into app.orderRows, of the row last chosen from the context menu. It stays
	 * -1 until the first choice.
	 */
	public int selectedPosition=-1;
	/**
	 * Created with the activity, so posted work runs on the thread that created it; it carries the
	 * popup dismissal and the progressRunnable loop.
	 */
	public Handler handler=new Handler();
	/**
	 * Replaced in onResume and cancelled in onPause and onDestroy, together with timer.
	 */
	public RefreshTask refreshTask;
	public Timer timer;
	/**
	 * Rebuilt by filterOrders; every adapter position and every context-menu position in this
	 * class indexes this list, and each map uses the keys written by fillOrderMap.
	 */
	public ArrayList <HashMap<String, String>> orders;

	//
	public SeekBar seekBar;
	public static final int noProgress=0;

	/**
	 * Audio popup from showAudioPopup; it is dismissed on any list scroll, on its close button and
	 * in onDestroy.
	 */
	public PopupWindow pw;

	/**
	 * Created on the first listen choice (id 120), then reused through stop and reset; onDestroy
	 * releases it and sets it back to null.
	 */
	public MediaPlayer player;
	/**
	 * Play/pause label inside the popup; its click handler compares its text with play_str to
	 * decide whether to start or pause, and the completion listener puts play_str back.
	 */
	public TextView url;
	public SimpleAdapter adapter;

	public View.OnClickListener radioCategoryListener;
	public View.OnClickListener radioFilterListener;
	public SharedPreferences prefs;
	/**
	 * Refreshed from preferences in each onResume and parsed as a float inside getView; a value
	 * that does not parse sends getView to its outer catch, so that row keeps only the text set by
	 * SimpleAdapter.
	 */
	public String fontSize;
	/**
	 * Read once in onCreate; when nonzero, getView hides the distance view (hystorytext3) of every
	 * row.
	 */
	public int hideDirectOrders;
	/**
	 * Sent as the argument of getorders and compared in filterOrders to choose between the two row
	 * layouts.
	 */
	public String orderFilter;

	//**************************************************************************************************
	public static void requestOrders(OrdersSquareActivity2 ordersPreZakaz ) {

		// Sends the same getorders command as onCreate, using the instance's current orderFilter;
		// the list itself changes only when filterOrders reads app.orderRows again.
		ordersPreZakaz.app.sendCommand("getorders:"+ordersPreZakaz.orderFilter);

	}
	//**************************************************************************************************
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		//**************************************************************************************************
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//**************************************************************************************************
		super.onCreate(savedInstanceState);
		// If any step here throws, the error is logged and onCreate still goes on to the
		// preference and radio button setup below.
		try
		{
			setContentView(R.layout.predzakazlayout);

			app=(OsmandApplication)getApplication();

			new HashMap<String,String>();

			// Set before the request so that the command and the later layout choice in
			// filterOrders use the same value.
			orderFilter="\u0412\u0441\u0435";
			// filterOrders("") at the end of onCreate reads app.orderRows as it stands at that
			// moment.
			app.sendCommand("getorders:"+orderFilter);

			emptyView=(TextView)findViewById(R.id.emptyPredz);
			ordersList=(ListView)findViewById(R.id.listPredz);
			// Read only here, so a change to this setting shows up only in a newly created
			// activity.
			hideDirectOrders=app.getIntSetting("hide_podacha_po_pryamoj");
		}
		catch(Exception e)
		{

			app.logException(e);
		}
		//**************************************************************************************************

		prefs=PreferenceManager.getDefaultSharedPreferences(this);

		//**************************************************************************************************
		//**************************************************************************************************
		radioCategoryListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				RadioButton rb=(RadioButton)v;
				// radio01 clears the filter; each other button passes an escaped literal that must
				// equal one of the filterType values filterOrders tests, otherwise no branch
				// matches and the list comes out empty.
				switch (rb.getId())
				{
					case R.id.radio01:filterOrders("");break;
					case R.id.radio11:filterOrders("\u0417\u0430\u043a\u0430\u0437\u044b");break;
					case R.id.radio12:filterOrders("\u0417\u0430\u044f\u0432\u043a\u0438");break;
					case R.id.radio13:filterOrders("\u041e\u0431\u0449\u0438\u0435");break;

				}
			}
		};

		//**************************************************************************************************
		radioFilterListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both labels are fetched on every click through app.getLocalizedString, the same
				// source filterOrders compares against.
				String tekText=app.getLocalizedString(R.string.current);
				String predText=app.getLocalizedString(R.string.pre_order);

				RadioButton rb=(RadioButton)v;
				switch (rb.getId()) {
					case R.id.radio1:filterOrders("");break;
					case R.id.radio2:filterOrders(tekText);break;
					// The trailing space is part of the key: filterOrders compares filterType with
					// the pre-order label plus " ", so without it no row would match.
					case R.id.radio3:filterOrders(predText + " ");break;
				}
			}
		};

		// Shown here; fillOrderMap hides it again and shows radioGroupMost whenever a row carries
		// the marker literal in column 19.
		RadioGroup rg=(RadioGroup)findViewById(R.id.radioGroup);
		rg.setVisibility(View.VISIBLE);

		RadioButton radio1=(RadioButton)findViewById(R.id.radio1);
		// Checked to match the filterOrders("") call that ends onCreate, which keeps every row.
		radio1.setChecked(true);
		radio1.setOnClickListener(radioFilterListener);
		((RadioButton)findViewById(R.id.radio2)).setOnClickListener(radioFilterListener);
		((RadioButton)findViewById(R.id.radio3)).setOnClickListener(radioFilterListener);
		((RadioButton)findViewById(R.id.radio11)).setOnClickListener(radioCategoryListener);
		((RadioButton)findViewById(R.id.radio12)).setOnClickListener(radioCategoryListener);
		((RadioButton)findViewById(R.id.radio13)).setOnClickListener(radioCategoryListener);
		((RadioButton)findViewById(R.id.radio01)).setOnClickListener(radioCategoryListener);

		//**************************************************************************************************
		filterOrders("");

	}
	//**************************************************************************************************



	//**************************************************************************************************
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		//**************************************************************************************************
		menu.add(99,99,0,app.getLocalizedString(R.string.settings));
		//**************************************************************************************************
		return true;

	}
	//**************************************************************************************************




	//**************************************************************************************************
	public final void filterOrders(String filterType)
	{
		//**************************************************************************************************
		try
		{
			// Rebuilds orders from app.orderRows for filterType and installs a new adapter. The scroll
			// state is saved here and restored after setAdapter so that a refresh does not jump
			// back to the top. filterType "" keeps every row. The current-order label keeps rows
			// whose column 3 lacks the pre-order label plus a space. The pre-order label plus a
			// space keeps rows that have it. The three category literals match column 19.
			Parcelable state = ordersList.onSaveInstanceState();

			// With no table yet, the method returns before orders is replaced, so orders and the
			// adapter keep their previous values.
			if(app.orderRows==null ) return;

			orders=new ArrayList<HashMap<String,String>>();
			int n=app.orderRows.length;

			String predtext=app.getLocalizedString(R.string.pre_order);

			for(int i=0;i<n;i++)
			{
				String tekText=app.getLocalizedString(R.string.current);
				// Rows with 13 or fewer cells are dropped before any filter test, because
				// fillOrderMap reads index 13 without a length check.
				if( app.orderRows[i].length > 13 )
				{
					//************************************************************************************************************
					HashMap <String, String> map = new HashMap<String, String>();
					//************************************************************************************************************

					if( (filterType.equals(tekText) && !app.orderRows[i][3].contains(predtext+" "))
							|| (filterType.equals(predtext+" ") && app.orderRows[i][3].contains(predtext+" "))  ||
							(filterType.equals("\u0417\u0430\u043a\u0430\u0437\u044b") && app.orderRows[i].length > 19 && app.orderRows[i][19].contains("\u0417\u0430\u043a\u0430\u0437")) ||
							(filterType.equals("\u0417\u0430\u044f\u0432\u043a\u0438") && app.orderRows[i].length > 19 && app.orderRows[i][19].contains("\u0417\u0430\u044f\u0432\u043a\u0430")) ||
							(filterType.equals("\u041e\u0431\u0449\u0438\u0435") && app.orderRows[i].length > 19 &&   app.orderRows[i][19].contains("\u041e\u0431\u0449\u0438\u0435"))||
							filterType.equals(""))
					{

						//************************************************************************************************************
						fillOrderMap(i, map);
						//************************************************************************************************************
					}
				}
				//************************************************************************************************************

			}
			// Only the pre-order view hands the filtered list to app.sortPreOrders.
			if(filterType.equals(predtext+" "))
			{
				// The sort runs before the adapter is built, so list and menu positions follow the
				// sorted order.
				app.sortPreOrders(orders);
			}
			//**************************************************************************************************

			String []from={"tarif", "distance", "info", "reiting", "two_string", "spisanie"};
			int []to={R.id.hystorytext1, R.id.hystorytext3, R.id.hystorytext5, R.id.hystorytext2, R.id.hystorytext6, R.id.hystorytext7};

			int resource = R.layout.ordersitem;

			// One escaped literal in orderFilter selects R.layout.mostitem; both layouts must
			// contain the six ids listed in to.
			if(orderFilter.equals("\u041c\u043e\u0441\u0442"))
			{
				resource = R.layout.mostitem;
			}


			// super.getView binds the plain text first; the override then restyles the same views
			// per row, and each failure is caught so that the row view is still returned.
			adapter=new SimpleAdapter(this,orders, resource,from,to){
				public View getView(int position, View convertView, ViewGroup parent) {

					//************************************************************************************************************
					// Get the Item from ListView
					//************************************************************************************************************
					View view = super.getView(position, convertView, parent);

					//***********************************************************************************************************
					try
					{
						// Single size for all styled views, in sp; for example the default "22"
						// gives 22 sp.
						float len=Float.parseFloat(fontSize);

						//************************************************************************************************************
						String info = orders.get(position).get("info");

						//************************************************************************************************************
						TextView tv1= (TextView) view.findViewById(R.id.hystorytext5);
						// Overwrites the plain text set by super with the HTML rendering of info.
						tv1.setText(OsmandApplication.fromHtml(info));

						//************************************************************************************************************
						TextView tv2= (TextView) view.findViewById(R.id.hystorytext1);
						TextView tv3= (TextView) view.findViewById(R.id.hystorytext3);

						//************************************************************************************************************
						tv2.setTextColor(Color.parseColor("#"+orders.get(position).get("bukva_cvet")));
						tv2.setBackgroundColor(Color.parseColor("#"+orders.get(position).get("bukva_fon")));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);



						//************************************************************************************************************
						TextView tv9= (TextView) view.findViewById(R.id.hystorytext2);
						tv9.setBackgroundColor(Color.parseColor("#000000"));

						tv9.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);
						//************************************************************************************************************
						String recount = orders.get(position).get("reiting").trim();
						// With an empty reiting, the rating view is hidden and tarif and distance
						// are given weights 1 and 2, so distance gets two thirds of the spare
						// width.
						if( recount.length() > 0) {
							tv9.setText(OsmandApplication.fromHtml(recount));
						}
						else
						{
							tv9.setVisibility(View.GONE);
							tv2.setLayoutParams(new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT,(float) 1.0));
							tv3.setLayoutParams(new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT,(float) 2.0));
						}

						//************************************************************************************************************
						String tag = orders.get(position).get("info");
						if( tag != null && tag.length()>0)
						{
							tv1.setVisibility(View.VISIBLE);
							// pre-orders are highlighted
							if( tag.contains(predtext+" ") )
							{
								tv1.setBackgroundColor(Color.parseColor("#337733"));
								tv3.setBackgroundColor(Color.parseColor("#337733"));
							}
							else{
								// Eight hex digits are read as ARGB, so this is fully transparent
								// and clears any highlight left on a reused row view.
								tv1.setBackgroundColor(Color.parseColor("#00000000"));
								tv3.setBackgroundColor(Color.parseColor("#00000000"));
							}

							tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);
						}
						else {
							tv1.setVisibility(View.GONE);
						}
						//************************************************************************************************************
						if( hideDirectOrders  == 0)
						{
							tv3.setBackgroundColor(Color.parseColor("#000000"));
							tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);

						}
						else
						{
							tv3.setVisibility(View.GONE);

						}


						//************************************************************************************************************
						try {

							final TextView tv6 = (TextView) view.findViewById(R.id.hystorytext6);
							String tag6 = orders.get(position).get("two_string");
							// The literal "null" counts as absent. comment_cvet and comment_fon
							// exist only for rows longer than 20 and 21 cells; if one is missing,
							// "#null" makes parseColor throw, and this inner catch keeps the
							// spisanie styling below running.
							if (tv6 != null && tag6 != null && tag6.length() > 0 && !tag6.equals("null")) {
								tv6.setVisibility(View.VISIBLE);
								tv6.setTextColor(Color.parseColor("#" + orders.get(position).get("comment_cvet")));
								tv6.setBackgroundColor(Color.parseColor("#" + orders.get(position).get("comment_fon")));
								tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);
							} else {
								tv6.setVisibility(View.GONE);
							}
						}
						catch(Exception ex)
						{
							app.logException(ex);
						}

						//************************************************************************************************************
						try {

							final TextView tv7 = (TextView) view.findViewById(R.id.hystorytext7);
							String tag7 = orders.get(position).get("spisanie");
							// spisanie exists only for rows longer than 15 cells; its colours fall
							// back to the defaults from fillOrderMap, or fail into this block's
							// own catch when the columns are absent.
							if ( tag7 != null && tag7.length() > 0) {
								tv7.setVisibility(View.VISIBLE);
								tv7.setTextColor(Color.parseColor("#" + orders.get(position).get("spisanie_cvet")));
								tv7.setBackgroundColor(Color.parseColor("#" + orders.get(position).get("spisanie_fon")));
								tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, len);
							} else {
								tv7.setVisibility(View.GONE);
							}
						}
						catch(Exception ex)
						{
							app.logException(ex);
						}
					}
					catch (Exception e)
					{
						app.logException(e);
					}
					//***********************************************************************************************************
					return view;
				}
			};

			//***********************************************************************************************************
			ordersList.setOnScrollListener(new AbsListView.OnScrollListener(){

				// On every scroll event, the player is reset, which stops any playback, and popup
				// dismissal is posted to the handler instead of being done inside the scroll
				// callback.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

					try {
						if(player != null) {
							// reset returns the player to its idle state, so the next listen
							// choice must call setDataSource again, which the id 120 branch does.
							player.reset();
						}
					}
					catch(Exception e)
					{
						app.logException(e);
					}
					handler.post(new Runnable(){
						public void run(){
							if(pw!=null)pw.dismiss();
						}
					});

				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
			});


			//******************************************************************************************
			int currentPosition = ordersList.getSelectedItemPosition();
			System.out.println("currentPosition="+currentPosition);
			//***************************************************************************************************
			ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, final View v, int i, long lng) {

					TextView tv1=(TextView)v.findViewById(R.id.hystorytext5);
					// A plain tap opens the same context menu as a long press; the menu info then
					// carries the position of the row that holds the tapped view.
					ordersList.showContextMenuForChild(tv1);
				}
			});

			if(!adapter.isEmpty() && emptyView!=null)
			{
				emptyView.setText("");
			}
			// setAdapter resets the list's scroll position, so restoring the saved state has to
			// come after it.
			ordersList.setAdapter(adapter);
			this.registerForContextMenu(ordersList);
			ordersList.onRestoreInstanceState(state);
			//************************************************************************************************************
		}
		catch(Exception e)
		{
			app.logException(e);
		}
		//**************************************************************************************************

	}

	//**************************************************************************************************
	public final void fillOrderMap(int i, HashMap<String, String> map) {
				// Copies row i of app.orderRows into map under the keys read by getView and the menu
				// handlers, then appends it to orders. Indexes 0–13 are read unconditionally;
				// higher ones only when the row is long enough, so shorter rows simply lack those
				// keys. Any exception, such as a null cell, leaves the row out of orders.
				try {
						map.put("tarif", app.orderRows[i][13]);
						map.put("time_podachi", app.orderRows[i][1]);
						// time_podachi is always copied, but dt_pre_order is set only when column
						// 1 is not the literal "null".
						if( ! app.orderRows[i][1].equals("null")){
							map.put("dt_pre_order", app.orderRows[i][1]);
						}
						map.put("distance", app.orderRows[i][2]);
						// First value of info; it is replaced below when column 27 has content.
						map.put("info", app.formatInfo(app.orderRows[i][3]).trim());
						map.put("reiting", app.orderRows[i][4]);
						map.put("id_order", app.orderRows[i][0]);
						final String id_order=app.orderRows[i][0];
						map.put("firmaOrder", app.orderRows[i][5]);
						map.put("color_fon1", app.orderRows[i][6]);
						map.put("color_text1", app.orderRows[i][7]);
						map.put("color_fon2", app.orderRows[i][8]);
						map.put("color_text2", app.orderRows[i][9]);
						map.put("bukva", app.orderRows[i][10]);

						// point is absent for rows of 14 cells or fewer; the map (110) and take
						// (2) choices then save a null "p" setting.
						if( app.orderRows[i].length > 14)
							map.put("point", app.orderRows[i][14]);

						// Sum of the lengths of distance, tarif and reiting; for example "5 km",
						// "100" and "" give 4+3+0 = "7".
						map.put("len", String.valueOf(app.orderRows[i][2].length()+app.orderRows[i][13].length()+app.orderRows[i][4].length()));

						// A cell holding only whitespace counts as blank and gets the yellow
						// default, just like an empty one.
						if( app.orderRows[i][11].trim().length() == 0){
							map.put("bukva_cvet", "FFFF00"); // yellow
						}
						else {
							map.put("bukva_cvet", app.orderRows[i][11]);
						}

						if( app.orderRows[i][12].trim().length() == 0			){
							map.put("bukva_fon", "000000"); // black
						}
						else {
							map.put("bukva_fon", app.orderRows[i][12]);
						}

						if( app.orderRows[i].length > 15	)
						{
							map.put("spisanie", app.orderRows[i][15]);
						}

						// Defaults apply only when the column exists; with 16 or fewer cells
						// spisanie_cvet is not set at all.
						if( app.orderRows[i].length > 16	&& app.orderRows[i][16].trim().length() == 0)
							map.put("spisanie_cvet", "FFFF00"); // yellow
						else if( app.orderRows[i].length > 16 )
							map.put("spisanie_cvet", app.orderRows[i][16]);


						// The length test here is > 18 while the cell read is 17. With exactly 18
						// cells the else branch runs instead, and there only an exactly empty cell
						// becomes 000000, so a whitespace-only cell is kept as it is.
						if( app.orderRows[i].length > 18	&& app.orderRows[i][17].trim().length() == 0)
							map.put("spisanie_fon", "000000"); // black
						else if( app.orderRows[i].length > 17 )
						{
							String x = app.orderRows[i][17];
							if(x.equals("")) x="000000";
							map.put("spisanie_fon",x);
						}



						// An empty column 18 becomes the size string "20".
						if( app.orderRows[i].length > 18	)
						{
							String x = app.orderRows[i][18];
							if(x.equals("")) x="20";
							map.put("spisanie_size",x);
						}


						// two_string comes from column 19 passed through app.formatComment. The raw column
						// also triggers the radio group swap below.
						if( app.orderRows[i].length > 19	)
						{
							map.put("two_string",app.formatComment(app.orderRows[i][19]).trim());

							// The radio groups are only swapped here, never back, so one marked
							// row keeps radioGroupMost showing for the life of the activity.
							if( app.orderRows[i][19] != null && app.orderRows[i][19].contains("\u041c\u043e\u0441\u0442"))
							{
								RadioGroup rg=(RadioGroup)findViewById(R.id.radioGroup);
								rg.setVisibility(View.GONE);
								RadioGroup rg3 = (RadioGroup) findViewById(R.id.radioGroupMost);
								rg3.setVisibility(View.VISIBLE);
							}
						}

						//
						if( app.orderRows[i].length > 20	)
						{
							// The comment colour defaults to 00FF00. It becomes fe852c if column
							// 19 contains the first literal, checked first, or 6ad1fe if it
							// contains the second. A non-empty column 20 overrides all three; for
							// example an empty column 20 with neither literal present gives
							// "00FF00".
							String x2 = app.orderRows[i][19];
							final String predtext="\u0417\u0430\u043a\u0430\u0437 \u043f\u043e \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u041c\u043e\u0441\u0442";
							final String predtext2="\u041e\u0431\u0449\u0438\u0435 \u0437\u0430\u043a\u0430\u0437\u044b \u043f\u043e \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u041c\u043e\u0441\u0442";

							String x="00FF00"; // green
							if(x2.contains(predtext))
							{
								x="fe852c"; // orange
							}else if(x2.contains(predtext2))
							{
								x="6ad1fe"; // light blue
							}
							String x3=app.orderRows[i][20];
							if(x3.equals("")) x3=x;
							map.put("comment_cvet",x3);
						}

						//
						if( app.orderRows[i].length > 21	)
						{
							// An empty column 21 becomes black; the same default idea is used for
							// column 22 below with "20".
							String x=app.orderRows[i][21];
							if(x.equals("")) x="000000";
							map.put("comment_fon",x);
						}


						//
						if( app.orderRows[i].length > 22	)
						{
							String x=app.orderRows[i][22];
							if(x.equals("")) x="20";
							map.put("comment_size",x);
						}

						if( app.orderRows[i].length > 23	)
						{
							map.put("url",app.orderRows[i][23]);
						}

						if( app.orderRows[i].length > 24	)
						{
							// Used as the starting value in the price dialog and as a field of the
							// get_mejgorod command.
							map.put("price",app.orderRows[i][24]);
						}
						if( app.orderRows[i].length > 25	)
						{
							// Only the exact value "t" lets onCreateContextMenu offer the price
							// choice.
							map.put("show",app.orderRows[i][25]);
						}

						if( app.orderRows[i].length > 26	)
						{
							map.put("car_opt",app.orderRows[i][26]);
						}

						if( app.orderRows[i].length > 27	)
						{
							// When column 27 holds real content, info is rebuilt from column 27
							// and column 3 joined by "&", overwriting the value set from column 3
							// alone.
							if(app.orderRows[i][27].length() > 0 && !app.orderRows[i][27].equals("null")) {
								map.put("new_js", app.orderRows[i][27]);
								map.put("info", app.formatInfo(app.orderRows[i][27]+"&"+app.orderRows[i][3]).trim());

							}

						}

						//***********************************************************************************************************
						orders.add(map);

						//***********************************************************************************************************
				}
				catch(Exception e)
				{
					// The row is left out of orders, but a radio group swap already made above for
					// this row stays in effect.
					e.printStackTrace();
				}
	}

	//**************************************************************************************************

	public void initSeekBar(View layout){

		// Must run after the player is prepared, since getDuration sets the bar's range;
		// showAudioPopup is reached from onPrepared, which ensures that.
		seekBar=(SeekBar)layout.findViewById(R.id.seekBar1);
		seekBar.setMax(player.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					// Only user drags move playback; progressRunnable's setProgress calls arrive
					// with fromUser false, so they do not seek.
					player.seekTo(progress);
				}
			}
		});

	}

	//************************************************************************************************************
	// Moves the seek bar along with playback every 100 ms
	public Runnable progressRunnable=new Runnable(){
		@Override
		public void run(){

			try {


				// Ticks while paused or stopped only skip the update; the loop itself keeps going.
				if (player != null && player.isPlaying() && seekBar != null) {
					int currentPosition = player.getCurrentPosition();
					seekBar.setProgress(currentPosition);
				}

				// Reposts itself every 100 ms with no stop condition of its own;
				// handler.removeCallbacks in onDestroy ends it.
				handler.postDelayed(this, 100);
			}
			catch(Exception e)
			{
				app.logException(e);
			}

		}
	};
	//**************************************************************************************************

	//**************************************************************************************************
	public final void showAudioPopup(String title, final AdapterView.AdapterContextMenuInfo event) {
		try {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated with no parent, because the view becomes the content of a PopupWindow
			// rather than of the activity layout.
			final View layout = inflater.inflate(R.layout.popup, null);
			// Calls player.getDuration, so this must run only with a prepared player; an exception
			// here skips the whole popup.
			initSeekBar(layout);
			TextView beru = (TextView) layout.findViewById(R.id.textViewBeru);
			url = (TextView) layout.findViewById(R.id.url);
			TextView close = (TextView) layout.findViewById(R.id.TextViewClose);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			// The title passed from onPrepared is pause_str, because playback has already started
			// when the popup opens.
			url.setText(title);
			url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			// Created non-focusable, so the list stays usable while it shows; scrolling the list
			// then dismisses it.
			pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			pw.setTouchable(true);
			pw.setOutsideTouchable(true);

			new Handler();

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (player != null) {
							player.reset();
						}
					}
					catch(Exception e)
					{
						app.logException(e);
					}

					if(pw!=null)pw.dismiss();
				}});

			// Playback is stopped and reset before taking the order; event is the menu info
			// captured when the listen choice was made, so the take applies to that same row.
			beru.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(player != null)
					{
						player.stop();
						player.reset();
					}
					takeOrder(event);
				}});

			url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text is the play state: play_str means paused, so this click
					// starts playback and switches the icon to bars; otherwise it pauses and
					// switches back to arrows.
					if(url.getText().toString().equals(getString(R.string.play_str))){
						url.setText(getString(R.string.pause_str));
						Drawable drawable=url.getCompoundDrawables()[0];
						drawable=getResources().getDrawable(R.drawable.bars);
						// setCompoundDrawables draws with the bounds already set on the drawable,
						// so the new icon copies the bounds of the one it replaces.
						drawable.setBounds(url.getCompoundDrawables()[0].getBounds());
						url.setCompoundDrawables(drawable, null, null, null);
						try {
							player.start();
						} catch (IllegalStateException e) {
							player.pause();
						}
					}else{
						url.setText(getString(R.string.play_str));
						Drawable drawable=url.getCompoundDrawables()[0];
						drawable=getResources().getDrawable(R.drawable.arrows);
						drawable.setBounds(url.getCompoundDrawables()[0].getBounds());
						url.setCompoundDrawables(drawable, null, null, null);
						player.pause();
					}
				}});
			// The first progress update comes 100 ms after the popup opens.
			handler.postDelayed(progressRunnable, 100);
		}
		catch(Exception e)
		{
			app.logException(e);
		}
	}

	//****************************************************************************************************************
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		//****************************************************************************************************************
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		//****************************************************************************************************************
		try {
		// info.position indexes orders. Ids: 200 sends del_borts_mejgorod and drops the row, only
		// if app.isConnected() holds; 130 opens the price dialog; 120 streams the row's url; 110 requests
		// order info when coordinates exist; 2 takes the order. Exceptions go to app.logException, and
		// control then falls through to super.
		if (item.getItemId() == 200) {
			// info.position indexes orders, the filtered list, not app.orderRows; the id from
			// column 0 links the two.
			String id_order_filter = (String) orders.get(info.position).get("id_order");

			selectedPosition = info.position;

			// Without a connection the delete choice does nothing beyond recording
			// selectedPosition.
			if (app.isConnected()) {

				app.sendCommand("05:del_borts_mejgorod:" + id_order_filter);

				try {
					// drop the deleted request from the cached order table
					if (app.orderRows != null && app.orderRows.length > 0) {
						int cnt = app.orderRows.length;

						// Copies every row except the one whose id matches id_order_filter into
						// a new table one row shorter.
						String[][] filtered = new String[cnt - 1][];
						// f counts the rows copied; for example 5 rows with one matching id give a
						// 4-row table with f ending at 4.
						int f = 0;
						for (int i = 0; i < app.orderRows.length; i++) {
							if (!id_order_filter.equals(app.orderRows[i][0])) {
								filtered[f] = app.orderRows[i];
								f++;
							}
						}

						app.orderRows = filtered;
					}

				} catch (Exception e) {

					app.logException(e);

				}

				//******************************************************************************************************************
				orders.remove(selectedPosition);
				adapter.notifyDataSetChanged();
				//******************************************************************************************************************

			}
		}
		//**********************************************************************************************************************
		else if (item.getItemId() == 130) {
			// A row of 24 or fewer cells has no price key, so null is passed on to the dialog.
			String price = (String) orders.get(info.position).get("price");
			String id_order = (String) orders.get(info.position).get("id_order");
			String firma = (String) orders.get(info.position).get("firmaOrder");

			selectedPosition = info.position;

			showPriceDialog(price, id_order, firma);


		}
		else if (item.getItemId() == 120) {

			if (orders.get(info.position).get("url") != null && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {

				String urlStr = "http://" + orders.get(info.position).get("url") + ".mp3";
				if(player == null) {
					player=new MediaPlayer();
					// The stream type is set only when the player is created; a reused player
					// keeps it across reset.
					player.setAudioStreamType(app.audioStream);
				}
				else
				{
					// stop and reset are each in their own try, so a failing stop still lets reset
					// return the player to idle, which setDataSource needs.
					try {
						player.stop();
					}
					catch(Exception e)
					{
						app.logException(e);
					}
					try {
						player.reset();
					}
					catch(Exception e)
					{
						app.logException(e);
					}
				}
				player.setDataSource(urlStr);

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(url != null){
							url.setText(getString(R.string.play_str));
							Drawable drawable=url.getCompoundDrawables()[0];
							drawable=getResources().getDrawable(R.drawable.arrows);
							drawable.setBounds(url.getCompoundDrawables()[0].getBounds());
							url.setCompoundDrawables(drawable, null, null, null);
						}
					}

				});
				// The stream is prepared in the background; start and the popup run once it is
				// ready, so a failure opens no popup.
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						showAudioPopup(getString(R.string.pause_str), info);
					}
				});
				// Preparation does not block here; onPrepared later starts playback and opens the
				// popup, and a failure opens nothing.
				player.prepareAsync();
			}
			selectedPosition = info.position;

		}
		else if (item.getItemId() == 110) {

			////**********************************************************************************************************************
			final String firma = (String) orders.get(info.position).get("firmaOrder");
			String id = (String) orders.get(info.position).get("id_order");

			String info_alt = (String) orders.get(info.position).get("info");
			String gorod = (String) orders.get(info.position).get("distance");
			String ss = (String) orders.get(info.position).get("point");

			// The raw point string, even null, is saved under "p" before its coordinates are
			// checked.
			app.saveSetting("p", ss);

			double fromA = 0;
			double fromB = 0;

			if (ss != null) {
				// For example "(1.5,2.5)" loses its brackets and splits into ["1.5","2.5"]; fromA
				// takes the second value and fromB the first.
				String[] coord22 = ss.replace("(", "").replace(")", "").split(",");
				if (coord22.length == 2) {
					try {
						fromA = Double.valueOf(coord22[1]);
						fromB = Double.valueOf(coord22[0]);
					} catch (Exception e) {
						app.logException(e);
					}
				}
			}

			String[] s3 = ((String) orders.get(info.position).get("tarif")).split(" ");
			String bukva = "";
			if (s3.length == 2) {
				bukva = s3[1].trim().replace(app.currency, "");
			}

			String toastText = app.getLocalizedString(R.string.cancel);
			toastText = app.getLocalizedString(R.string.take_the_order);
			// Either coordinate equal to 0, including a failed parse, counts as missing and shows
			// the alert instead of sending get_info_order3.
			if (fromA != 0 && fromB != 0) {
				app.sendCommand("get_info_order3:" + id + ":" + firma);
			} else {
				toastText = app.getLocalizedString(R.string.message);
				String toastText2 = app.getLocalizedString(R.string.view_on_the_map_is_not_possible);
				app.showAlert(OrdersSquareActivity2.this, toastText, toastText2);
			}
		}
		else if(item.getItemId() == 2 ) {
			try {
				// The take choice saves the row's point under "p" before taking, the same setting
				// the map choice writes.
				String point = (String) orders.get(info.position).get("point");
				app.saveSetting("p", point);
				takeOrder(info);
			}
			catch(Exception e)
			{
				app.logException(e);
			}

			// Returning true marks the item as handled; the other branches fall through to super
			// below.
			return true;
		}
		}
		catch(Exception e)
		{
			app.logException(e);
		}

		return super.onContextItemSelected(item);
	}

	//****************************************************************************************************************
	public final void takeOrder(android.widget.AdapterView.AdapterContextMenuInfo event) {

		// Requires app.authorized and app.isConnected(); otherwise a message is shown through app.showAlert and nothing is
		// sent. Rows whose two_string contains the marker send "05
		// get_mejgorod;id;firma;price;car_opt". Other rows send "05:get;id;firma;bukva".
		try {

			// Checked before anything else, including the row lookup; the alert goes to
			// app.currentActivity, not necessarily this activity.
			if (!app.wasConnected) {

				String toastText = app.getLocalizedString(R.string.attention);
				String toastText2 = app.getLocalizedString(R.string.first_connect);
				app.showAlert(app.currentActivity, toastText, toastText2);
				return;
			}

			String firma = (String) orders.get(event.position).get("firmaOrder");
			String id = (String) orders.get(event.position).get("id_order");

			String tarif = (String) orders.get(event.position).get("tarif");
			String bukva = "";
			// For example, with app.currency "c", tarif "Z 150c" splits into ["Z","150c"] and
			// bukva becomes "150"; "Z 150 c" splits into three parts and bukva stays "".
			String[] s3 = tarif.split(" ");
			// bukva is set only when tarif splits on spaces into exactly two parts, with app.currency
			// removed. Otherwise it stays "".
			if (s3.length == 2) {
				bukva = s3[1].trim().replace(app.currency, "");
			}

			if (app.isConnected()) {

				String two_string = (String) orders.get(event.position).get("two_string");

				// two_string is absent on rows of 19 or fewer columns; such rows take the
				// ordinary request below.
				if (two_string != null && two_string.contains("\u041c\u043e\u0441\u0442")) {
					String car_opt = "";
					try {
						car_opt = (String) orders.get(event.position).get("car_opt");
						if (car_opt == null) car_opt = "";
					} catch (Exception e) {
						car_opt = "";
					}

					try {

						// Square brackets become braces, for example "[1,2]" becomes "{1,2}"; an
						// empty car_opt is sent as an empty last field.
						if (!car_opt.equals(""))
							car_opt = car_opt.replace("[", "{").replace("]", "}");

						String price = (String) orders.get(event.position).get("price");

						// For example id 7, firma 3, price 500 and empty car_opt give "05
						// get_mejgorod;7;3;500;"; a missing price is sent as "null".
						app.sendCommand("05 get_mejgorod;" + id + ";" + firma + ";" + price + ";" + car_opt);

						String toastText = app.getLocalizedString(R.string.pressed_button);
						String toastText2 = app.getLocalizedString(R.string.take_the_order);
						app.showNotice(toastText,toastText2);
					}
					catch (Exception e)
					{
						app.logException(e);
					}
				} else {
					// For example id 7, firma 3 and an empty bukva give "05:get;7;3;"; this branch
					// shows the notice before sending, the other sends first.
					String msg="05:get;" + id + ";" + firma;
					msg=msg+";"+bukva;
					//*****************************************************************************
					String toastText = app.getLocalizedString(R.string.pressed_button);
					String toastText2 = app.getLocalizedString(R.string.take_the_order);
					app.showNotice(toastText, toastText2);
					//*****************************************************************************

					app.sendCommand(msg);
					//*****************************************************************************

				}

			} else {
				// Reached when wasConnected holds but isConnected() is false at this moment.
				String toastText = app.getLocalizedString(R.string.connection_error);
				String toastText2 = app.getLocalizedString(R.string.check_connection);
				app.showAlert(app.currentActivity, toastText, toastText2);
			}
		}
		catch (Exception e)
		{
			app.logException(e);
		}
	}


	//****************************************************************************************************************
	public final void showPriceDialog(String currentPrice, final String id_order, final String firma){

		// A new dialog is made on every call and stored in dialog, which the handlers below read
		// when clicked.
		dialog = new Dialog(OrdersSquareActivity2.this);
		dialog.setContentView(R.layout.fix_dialog);
		final EditText priceField = (EditText) dialog.findViewById(R.id.nakrutka);
		priceField.setOnClickListener(new ClearTextOnClickListener(priceField));
		// String.valueOf turns a null price into the text "null", which the minus and plus buttons
		// then ignore because it does not parse.
		priceField.setText(String.valueOf(currentPrice));

		Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText nakrut=(EditText) dialog.findViewById(R.id.nakrutka);
				String price=nakrut.getText().toString();
				// A blank field sends nothing; otherwise the text goes out untrimmed, for example
				// "05:set_price;7;3;550".
				if(price.trim().length()>0) {

					app.sendCommand("05:set_price;"+id_order+";"+firma+";"+price);
				}

				dialog.dismiss();
			}
		});


		ImageView imm=(ImageView)dialog.findViewById(R.id.imageMinus);
		imm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText nakrutk=(EditText) dialog.findViewById(R.id.nakrutka);
				String a2=nakrutk.getText().toString();

				int x2;
				// Text that is not an integer makes the step do nothing.
				try { x2=Integer.parseInt(a2); } catch (NumberFormatException e) { return; }
				int xy=x2-5;
				// The step is 5 and never goes below 0; for example 3 would become -2 and is left
				// as 3, while 5 becomes 0.
				if(xy>=0)
					((EditText) dialog.findViewById(R.id.nakrutka)).setText(String.valueOf(xy));
			}
		});

		ImageView imj=(ImageView)dialog.findViewById(R.id.imagePlus);
		imj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText nak=(EditText) dialog.findViewById(R.id.nakrutka);
				String a2=nak.getText().toString();
				int x2;
				try { x2=Integer.parseInt(a2); } catch (NumberFormatException e) { return; }
				// The plus step adds 5 with no upper limit; for example 100 becomes 105.
				x2+=5;

				((EditText) dialog.findViewById(R.id.nakrutka)).setText(String.valueOf(x2));

			}
		});


		Button button2 = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new BackKeyDismissListener());
		dialog.show();
	}

	//****************************************************************************************************************
	@Override
	public final void attachBaseContext(Context newBase) {
		// The context returned by app.wrapContext becomes the base of this activity, so getString
		// and getResources calls in this class go through it.
		super.attachBaseContext(((OsmandApplication) newBase.getApplicationContext()).wrapContext(newBase));
	}
	//****************************************************************************************************************
	@Override
	@SuppressLint("NewApi")
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The menu depends on two_string. One escaped literal offers only id 200, another only
		// take (2), and anything else offers take plus map (110). Listen (120) needs a url other
		// than "" or "null". Price (130) needs app.getBooleanSetting("show_menu_stoimost") and show equal to "t".
		// These ids must match onContextItemSelected.
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			// info.position indexes orders, the same list onContextItemSelected reads, so both
			// must see the list unchanged between menu creation and selection.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			//***********************************************************************************************
			String cureent = "";
			String map = "";
			String url = "";
			String price = "";
			String show = "";



			// An exact match on the first literal offers only delete (200); a delete choice also
			// needs app.isConnected() to take effect.
			if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string").equals("\u0417\u0430\u044f\u0432\u043a\u0430 \u043f\u043e \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u041c\u043e\u0441\u0442")) {

				menu.add(10, 200, 1, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u044f\u0432\u043a\u0443");

			} else if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string").equals("\u0417\u0430\u043a\u0430\u0437 \u043f\u043e \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u041c\u043e\u0441\u0442")) {

				cureent = app.getLocalizedString(R.string.menu_getcurrent);
				menu.add(0, 2, 0, cureent);


			} else {
				cureent = app.getLocalizedString(R.string.menu_getcurrent);
				map = app.getLocalizedString(R.string.menu_see_on_map);

				menu.add(0, 2, 0, cureent);
				menu.add(1, 110, 1, map);
			}
			//***********************************************************************************************
			if (orders.get(info.position).get("url") != null && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {
				url = app.getLocalizedString(R.string.menu_listen_to_the_order);
				menu.add(2, 120, 2, url);
			}

			//***********************************************************************************************
			if (app.getBooleanSetting("show_menu_stoimost")) {

				try {
					show = orders.get(info.position).get("show");
				} catch (Exception e) {
					show = "";
				}

				if (show.equals("t")) {

					price = app.getLocalizedString(R.string.menu_offer_your_price);
					menu.add(3, 130, 3, price);
				}
			}
		}
		catch(Exception e){
			app.logException(e);
		}
	}


	//**************************************************************************************************
	@Override
	public final void onPause() {
		super.onPause();

		// Both are cancelled so that no refresh runs while the activity is in the background;
		// onResume creates new ones.
		if(refreshTask!=null) refreshTask.cancel();
		if(timer!=null) timer.cancel();
	}
	//**************************************************************************************************

	@Override
	public final void onResume(){
		super.onResume();
		// Read on every resume, so a size changed in the preferences screen (menu 99) applies to
		// rows drawn after returning, since getView reads fontSize on each call.
		fontSize = prefs.getString(getString(R.string.pref_fontSizeOrderList), "22");

		try {
			// A cancelled Timer or TimerTask cannot be scheduled again, so both are cancelled and
			// recreated, never reused.
			if (refreshTask != null) {
				refreshTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}


			timer = new Timer();
			refreshTask = new RefreshTask(this);
			// First run after 10 s, then every 10 s until the next onPause or onDestroy.
			timer.schedule(refreshTask, 10000, 10000);
		}
		catch(Exception e)
		{
			app.logException(e);
		}
	}

	//***************************************************************************************************
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// 99 is the settings item added in onCreateOptionsMenu.
		if(item.getItemId()==99)
		{
			//****************************************************************************************************************************
			Intent intent=new Intent();
			intent.setClass(this, myPreferencesActivity.class);
			startActivity(intent);
		}

		// Returns false even after starting the preferences screen.
		return false;
	}

	//**************************************************************************************************
	@Override
	public final void onBackPressed() {

		// super.onBackPressed is not called, so going back is left entirely to app.handleBack.
		app.handleBack();
	}
	//**************************************************************************************************
	@Override
	public final void onDestroy(){
		//*********************************************************************************************
		super.onDestroy();

		if(refreshTask!=null) refreshTask.cancel();
		if(timer!=null) timer.cancel();
		// Removes every pending post of progressRunnable, which ends its self-reposting loop.
		handler.removeCallbacks(progressRunnable);
		if(pw!=null) pw.dismiss();
		if(player!=null) {
			// The player is released and set to null, so a later listen choice would create a new
			// one.
			player.release();
			player=null;
		}
	}
	//**************************************************************************************************
}
