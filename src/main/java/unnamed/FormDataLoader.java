/*
 * Runs the four list loaders of the driver form one after another; each is a method of
 * driverActivity, and this runnable only fixes their order.
 */
package unnamed;

import telsanix.activity.driverActivity;

/**
 * Loads the form's lists for the chosen company (cities, colours, car models, photo buttons),
 * from the settings or from the company's server; runs on its own thread.
 */
public final class FormDataLoader implements Runnable {
    public final driverActivity activity;

    public FormDataLoader(driverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadCities();
        activity.loadColors();
        activity.loadModels();
        activity.loadPhotoButtons();
    }
}
