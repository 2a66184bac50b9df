/*
 * Encrypts a stored setting in place on a background thread: it reads the value under keyName,
 * encrypts it with the application's cryptor, writes the result back under the same key, then runs
 * nextAction.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

public final class CryptSaveThread
extends Thread {
    public final OsmandApplication application;
    public final String keyName;
    public final String nextAction;

    /**
     * Argument order is key name, then action name, then application.
     */
    public CryptSaveThread(String string, String string2, OsmandApplication osmandApplication) {
        this.application = osmandApplication;
        this.keyName = string;
        this.nextAction = string2;
    }

    @Override
    public final void run() {
        try {
            System.currentTimeMillis();
            String string = this.application.getSetting(this.keyName);
            System.currentTimeMillis();
            StringBuilder stringBuilder = new StringBuilder();
            // The "crypt:" marker is prepended before encryption, so it ends up inside the
            // encrypted value.
            stringBuilder.append("crypt:");
            stringBuilder.append(string);
            String string3 = this.application.getCryptor().encrypt(stringBuilder.toString());
            System.currentTimeMillis();
            this.application.saveSetting(this.keyName, string3);
            // Runs only after the save succeeds. Any exception skips it and goes to
            // logException.
            this.application.runAction(this.nextAction);
        }
        catch (Exception e) {
            this.application.logException(e);
        }
    }
}
