/*
 * Background thread that starts itself on construction. It reads every row of the application's
 * trek database, joins the rows into one string and posts it to the server, clearing the stored
 * rows only after an ok reply. The read phase and the send phase are each timed and logged only
 * when they take more than 100 ms.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telsanix.driver.OsmandApplication;

public final class TrekSender extends Thread {
    public OsmandApplication app;

    public TrekSender(OsmandApplication app) {
        this.app = app;
        // Starting here means that creating the object begins the work, and calling start() again
        // would throw IllegalThreadStateException.
        start();
    }

    @Override

    public final void run() {
        String trek = "";
        Cursor cursor = null;

        long t1 = System.currentTimeMillis();

        try {

            // Opens the database on first use and stores it on the application, so later senders
            // reuse the same instance.
            if (app.trekDb == null)
                app.trekDb = app.openTrekDb();

            cursor = app.trekDb.queryAll();

            // Columns 1 to 4 are joined with ; and each row ends with #, so values a, b, c and d
            // give a;b;c;d#. Column 0 is skipped.
            while (cursor.moveToNext()) {
                trek = (trek + cursor.getString(1) + ";"
                        + cursor.getString(2) + ";" + cursor.getString(3)
                        + ";" + cursor.getString(4) + "#");
            }

            cursor.close();
        } catch(Exception e ) {
            // Rows appended before a failure stay in trek and are still sent below.
            e.printStackTrace();
        } finally {
            if ( cursor != null )
                cursor.close();
        }
        t1 = System.currentTimeMillis() - t1;
        String asd = "timing:" + t1 + " sendTrek2()";
        if (t1 > 100) {
            app.writeLog(asd);
        }


        // An empty result sends nothing and clears nothing.
        if (trek.length() > 0) {
            long t = System.currentTimeMillis();
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("REMOTE_ADDR", app.remoteAddr));
            nameValuePairs.add(new BasicNameValuePair("DB_PORT", String.valueOf(app.dbPort)));

            nameValuePairs.add(new BasicNameValuePair("trek", trek));

            String ansv = app.postRequest("http://" + app.getServerHost() + "/driverService2/insertTrek.php",nameValuePairs);

            // Only an exact ok reply clears the stored rows, and any other reply keeps them for
            // the next send.
            if ((ansv.equals("ok"))) {
                if (app.trekDb == null)
                    app.trekDb = app.openTrekDb();
                app.trekDb.clearPredz();
            }

            t = System.currentTimeMillis() - t;
            asd = "timing:" + t + " sendingTrek()";
            if (t > 100) {
                app.writeLog(asd);
            }
        }
    }


}
