package com.example.listviewfilter.ui;

import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import isqd.telsanix.R;

import unnamed.FirmSelectionListener;

/** Shows the collected rows (countries, cities or companies) in the list; a tap goes one level down. */
public final class FirmsListBinder implements Runnable {
    public final FirmsActivity activity;

    /** lists: the task's names, already turned into the activity's displayItems rows. */
    public FirmsListBinder(FirmsActivity.FirmsUpdateTask task, ArrayList<String>[] lists) {
        this.activity = task.owner;
    }

    @Override
    public void run() {
        activity.adapter = new SimpleAdapter(activity, new ArrayList<HashMap<String, String>>(activity.displayItems),
                R.layout.login_firm_row, new String[]{"name"}, new int[]{R.id.login_firm_name});
        activity.listView.setAdapter(activity.adapter);
        activity.listView.setOnItemClickListener(new FirmSelectionListener(activity));
    }
}
