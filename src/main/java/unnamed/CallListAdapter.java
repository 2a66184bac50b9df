/*
 * Binds cursor rows to list rows showing a date, a price and a call button. getView reads the
 * cursor given to the constructor: column 0 is an order id, 1 a date text, 2 a color name and 3 a
 * free text. The free text is split with the prefix string into a phone part and a remaining
 * comment. The phone part makes the button dial one number, open a picker for comma-separated
 * numbers, or hide, and the comment is turned into the shown price through the application object.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telsanix.driver.OsmandApplication;

public final  class CallListAdapter extends SimpleCursorAdapter
{
	public Context context;
	public int layoutRes;
	public Cursor cursor;
	public int[] columnIds;
	public OsmandApplication app;
	public final String phonePrefix;


	public CallListAdapter(Context context, int layoutRes, Cursor cursor, String[] from, int[] columnIds, OsmandApplication app)
	{
		super(context, layoutRes, cursor, from, columnIds);

		this.context = context;
		this.layoutRes = layoutRes;
		this.cursor = cursor;
		this.columnIds = columnIds;
		this.app = app;
		// The prefix is loaded once and pasted into regular expressions below, so any regex
		// metacharacters in it act as syntax rather than literal text.
		phonePrefix = context.getResources().getString(R.string.phone_client);
	}


	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			if(convertView == null)
			{
				LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(layoutRes, null);
			}

			// Moves the cursor field to this row, which every column read below depends on.
			cursor.moveToPosition(position);

			String phone = "";
			String data = cursor.getString(3);

			// The loop keeps the last match, and '.' stops at a line break, so with the prefix on
			// several lines the last such line wins; with prefix P and data "Note\nP 555,777" the
			// phone text is " 555,777".
			Matcher m = Pattern.compile(phonePrefix + "(.*)").matcher(data);
			while(m.find()) {
				phone = m.group(1);
			}

			// Drops the prefix and everything after it up to the last digit on that line, then
			// trims; for the example above the comment is "Note".
			String comment = data.replaceAll(phonePrefix + "(.*\\d)", "").trim();

			final String phoneNumbers = phone.replace(phonePrefix, "");
			final String orderId = cursor.getString(0);

			if(phoneNumbers != null)
			{
                if(phoneNumbers.contains(","))
                {
                    // split does not trim, so " 555,777" gives " 555" and "777" with their spaces
                    // kept.
                    final String[] phones = phoneNumbers.split(",");
                    final String title = app.getLocalizedString(R.string.call);
					LinearLayout pozvonitLinearLayout = (LinearLayout)convertView.findViewById(R.id.pozvonitLinearLayout);
					pozvonitLinearLayout.setVisibility(View.VISIBLE);
					Button button = (Button)pozvonitLinearLayout.findViewById(R.id.pozvonitButton);
                    button.setText(title);
                    button.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0)
                        {
                            try
                            {
								String cancel = app.getLocalizedString(R.string.cancel);
                                AlertDialog.Builder builder = new AlertDialog.Builder(app.currentActivity);
                                builder.setTitle(title);
                                builder.setNegativeButton(cancel, new NoOpDialogClickListener());
                                builder.setCancelable(true);
                                // The same array is handed to DialNumberListener, so a clicked
                                // item index refers into phones.
                                builder.setItems(phones,
                                        new DialNumberListener(app, phones, app.currentActivity));
                                // Existing popups are dismissed before the new dialog replaces
                                // app.currentDialog.
                                app.dismissPopups();
                                app.currentDialog = builder.create();
                                app.currentDialog.show();
                            }
                            catch(Exception e)
                            {
                                app.logException(e);
                            }
                        }
                    });
                }
				else if(!phoneNumbers.equals(""))
				{
					String title = app.getLocalizedString(R.string.call) + " " + phoneNumbers;
					LinearLayout pozvonitLinearLayout = (LinearLayout)convertView.findViewById(R.id.pozvonitLinearLayout);
					pozvonitLinearLayout.setVisibility(View.VISIBLE);
					Button button = (Button)pozvonitLinearLayout.findViewById(R.id.pozvonitButton);
					button.setText(title);
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							try
							{
                                // Dials and logs the order id only when the permission check
                                // returns true; otherwise the click does nothing more here.
                                if(app.hasPermission(app.currentActivity, "android.permission.CALL_PHONE"))
                                {
								    app.orderDialogs.dialPhone(phoneNumbers);
								    app.logEvent("05:id_order_dial_driver_to_client_from_base=" + orderId);
                                }
							}
							catch(Exception e)
							{
								app.logException(e);
							}
						}
					});
				}
				else
				{
					// Rows are recycled, so a row that showed a call button before must hide it
					// here; the other two branches set it visible for the same reason.
					convertView.findViewById(R.id.pozvonitLinearLayout).setVisibility(View.GONE);
				}

			}

			TextView companyName = (TextView)convertView.findViewById(columnIds[0]);
			TextView date = (TextView)convertView.findViewById(columnIds[1]);
			TextView numberOf = (TextView)convertView.findViewById(columnIds[2]);

            companyName.setText("");
			String dateStr = cursor.getString(1);
            date.setText(dateStr);

            // A null or empty date hides both the date and company name views, and any other value
            // shows them again.
            if(dateStr != null && dateStr.equals("")){
                date.setVisibility(View.GONE);
                companyName.setVisibility(View.GONE);
            }else if(dateStr == null){
                date.setVisibility(View.GONE);
                companyName.setVisibility(View.GONE);
            }else{
                date.setVisibility(View.VISIBLE);
                companyName.setVisibility(View.VISIBLE);
            }
			// The price is parsed from the comment text, not from a cursor column.
			numberOf.setText(OsmandApplication.formatPrice(app.getPrice(comment)));
			// Only the exact values "red" and "green" change the date color; any other value
			// leaves the current color.
			if(cursor.getString(2).equals("red")){
				date.setTextColor(Color.RED);
			}
			else if(cursor.getString(2).equals("green")){
				date.setTextColor(Color.GREEN);
			}
		}
		catch(Exception e)
		{
			// Any failure is printed and the row is returned as far as it was filled.
			e.printStackTrace();
		}

		return convertView;
	}
}
