package com.example.listviewfilter.ui;

import android.view.View;

/** The list is shown: the loading circle goes, and the rows are cleared for the next level. */
public final class FirmsListFinisher implements Runnable {
    public final FirmsActivity activity;

    public FirmsListFinisher(FirmsActivity.FirmsUpdateTask task) {
        this.activity = task.owner;
    }

    @Override
    public void run() {
        activity.displayItems.clear();
        activity.listView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
    }
}
