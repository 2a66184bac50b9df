/*
 * Shows a bottom sheet where the user adjusts an order's price and sends it through the
 * application's sendCommand. The starting price, order id and firm value come from the fragment
 * arguments. The price fills the edit field, which clears itself when tapped. Minus and plus
 * buttons step the number by 5, ignore text that is not a whole number, and the minus button never
 * goes below zero. Send builds a set_price command from the three values and closes the sheet,
 * while the heading and Cancel only close it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import isqd.telsanix.R;

import telsanix.activity.OrdersSquareActivity;
import telsanix.driver.OsmandApplication;

public class PriceEditSheet extends BottomSheetDialogFragment
{
 	@Override
	public int getTheme()
    {
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// The cast requires the host activity to be an OrdersSquareActivity; any other host throws
		// ClassCastException here.
		final OsmandApplication app = ((OrdersSquareActivity)getActivity()).app;
        final View view = inflater.inflate(R.layout.bottom_sheet_menu_stoimost, container, false);
        final String price = getArguments().getString("price");
        final String orderId = getArguments().getString("id_order");
		final String firma = getArguments().getString("firmaOrder");
		final EditText priceEdit = (EditText)view.findViewById(R.id.nakrutka);
		priceEdit.setOnClickListener(new ClearTextListener(priceEdit));
		priceEdit.setText(price);
        ((AppCompatImageButton) view.findViewById(R.id.imageMinus)).setOnClickListener(new View.OnClickListener()
						   {
							   @Override
							   public void onClick(View v)
							   {
								   int value;
								   try
								   {
									   value = Integer.parseInt(priceEdit.getText().toString()) - 5;
								   }
								   catch(NumberFormatException e)
								   {
									   return;
								   }
                                   // A result below zero is dropped and the field keeps its text:
                                   // 3 would give -2 and stays 3, while 5 gives 0 and is accepted.
                                   if(value >= 0)
								   ((EditText) view.findViewById(R.id.nakrutka)).setText(String.valueOf(value));
							   }
						   }
						  );

		((AppCompatImageButton) view.findViewById(R.id.imagePlus)).setOnClickListener(new View.OnClickListener()
						   {
							   @Override
							   public void onClick(View v)
							   {
								   int value;
								   try
								   {
									   value = Integer.parseInt(priceEdit.getText().toString()) + 5;
								   }
								   catch(NumberFormatException e)
								   {
									   return;
								   }
								   ((EditText) view.findViewById(R.id.nakrutka)).setText(String.valueOf(value));
							   }
						   }
						  );

        ((TextView) view.findViewById(R.id.tv_bottom_sheet_heading)).setOnClickListener(new View.OnClickListener()
						   {
							   @Override
							   public void onClick(View view)
							   {
								   dismiss();
							   }
						   }
						  );
		((AppCompatButton) view.findViewById(R.id.buttonSend)).setOnClickListener(new View.OnClickListener()
						   {
							   public void onClick(View v)
							   {
                                   String pricet = priceEdit.getText().toString();
                                   // Blank or whitespace-only input sends nothing, but the text
                                   // that is sent is not trimmed.
                                   if(pricet.trim().length() > 0)
								   {
									   // With order id 17, firm F and price 120, the command
									   // becomes "05:set_price;17;F;120".
									   app.sendCommand("05:set_price;" + orderId + ";" + firma + ";" + pricet);
								   }
								   // Runs whether or not a command was sent, so Send always closes
								   // the sheet.
								   dismiss();
							   }
						   }
						  );
		((AppCompatButton) view.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener()
						   {
							   @Override
							   public void onClick(View view)
							   {
								   dismiss();
							   }
						   }
						  );
        return view;
    }
}
