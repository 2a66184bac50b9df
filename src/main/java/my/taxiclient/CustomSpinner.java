package my.taxiclient;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import isqd.telsanix.R;

import java.util.ArrayList;

/** A spinner (id "spinner") whose first entry is its label, followed by the choices. */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, ArrayList<String> items, String label, AdapterView.OnItemSelectedListener listener) {
        super(context);
        setId(R.id.spinner);
        ArrayList<String> entries = new ArrayList<>(items);
        entries.add(0, label);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setOnItemSelectedListener(listener);
    }
}
