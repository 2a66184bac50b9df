/*
 * Sends one order request to the server on its own thread and applies the reply to shared
 * application state. Each constructor fills the fields and calls start, so run begins at once. run
 * builds a GET URL from the action, order id, connection settings, phone login and reason, reads
 * the whole reply and splits it on '#'. The first field decides whether an acceptance or
 * cancellation notice is posted, any further fields replace the application's created-orders
 * table, and a network failure posts an error alert. All UI work is posted to the main activity's
 * handler, because this code runs off the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import isqd.telsanix.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import sidemenu.SidemenuSampleActivity;

import telsanix.activity.MapInfoOrderActivity;
import telsanix.driver.OsmandApplication;

public final class OrderRequestThread extends Thread {
    public String action;
    public OsmandApplication app;
    public String errorMessage;
    public boolean failed;
    public int orderId;
    public String reason;
    public boolean showToast;

    @Override
    public final void run() {
        // Stays empty when the request fails, so the parsing below then finds a single empty field
        // and changes nothing.
        String response = "";
        try {
            StringBuilder url = new StringBuilder();
            url.append("http://");
            url.append(this.app.getServerHost());
            url.append("/clientService/orders3");
            // The action becomes part of the script name, so action Cancel requests
            // /clientService/orders3Cancel.php.
            url.append(this.action);
            url.append(".php?order=");
            url.append(String.valueOf(this.orderId));
            url.append("&REMOTE_ADDR=");
            url.append(this.app.remoteAddr);
            url.append("&DB_PORT=");
            url.append(String.valueOf(this.app.dbPort));
            url.append("&DBNAME=");
            url.append(this.app.dbName);
            url.append("&phone=");
            // Phone and reason are URL-encoded in UTF-8, while the connection values are appended
            // as they are.
            url.append(URLEncoder.encode(this.app.login, "UTF-8"));
            url.append("&reasson=");
            url.append(URLEncoder.encode(this.reason, "UTF-8"));
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Connecting may take up to five seconds before it throws into the catch below.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            DataInputStream dataInputStream = new DataInputStream(httpURLConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream, Charset.forName("UTF8")));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined without separators, so a reply of two lines, 'true#1;a' and
                // '#2;b', becomes 'true#1;a#2;b'.
                response = response + readLine;
            }
            bufferedReader.close();
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("Nay, did not work");
            // The failure is only recorded here. Parsing still runs on the empty reply, and the
            // error alert is posted at the end of run.
            this.failed = true;
            this.errorMessage = e.getMessage();
            e.printStackTrace();
        }
        // A reply 'true#1;a;b#2;c' splits into 'true', '1;a;b' and '2;c', while an empty reply
        // yields one empty string.
        String[] split = response.trim().split("#");
        if (split.length > 0) {
            if (split[0].equals("true") && this.action.equals("Ok")) {
                OsmandApplication osmandApplication = this.app;
                if (osmandApplication.mainActivity != null) {
                    // Records acceptance only when a main activity exists, then posts the
                    // confirmation alert to its handler because the alert touches the UI.
                    osmandApplication.orderAccepted = true;
                    Handler handler = osmandApplication.mainActivity.handler;
                    Runnable anonymousClass1 = new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                OrderRequestThread.this.app.showAlert(OrderRequestThread.this.app.mainActivity, OrderRequestThread.this.app.mainActivity.getResources().getString(R.string.attention), OrderRequestThread.this.app.mainActivity.getResources().getString(R.string.order_confirm));
                            } catch (Exception e) {
                                ErrorNotifier.report(e, StringUtils.newBuilder(" "), "toast");
                            }
                        }
                    };
                    handler.post(anonymousClass1);
                }
            }
            if (split[0].equals("true") && this.action.equals("Cancel")) {
                OsmandApplication osmandApplication2 = this.app;
                if (osmandApplication2.mainActivity != null) {
                    // Clears the accepted flag. On the UI thread it then closes the order info
                    // screen if one is open, and shows an alert only when showToast is set.
                    osmandApplication2.orderAccepted = false;
                    Handler handler2 = osmandApplication2.mainActivity.handler;
                    Runnable anonymousClass2 = new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Activity activity = MapInfoOrderActivity.instance;
                                if (activity != null) {
                                    activity.finish();
                                }
                                if (OrderRequestThread.this.showToast) {
                                    OrderRequestThread.this.app.showAlert(OrderRequestThread.this.app.mainActivity, OrderRequestThread.this.app.mainActivity.getResources().getString(R.string.message), OrderRequestThread.this.app.mainActivity.getResources().getString(R.string.order_cancel));
                                }
                            } catch (Exception e) {
                                ErrorNotifier.report(e, StringUtils.newBuilder(" "), "toast");
                            }
                        }
                    };
                    handler2.post(anonymousClass2);
                }
            }
            // Every field after the first is an order record, whatever the first field says.
            if (split.length > 1) {
                String[] strArr = new String[(split.length - 1)];
                for (int i = 1; i < split.length; i++) {
                    strArr[i - 1] = split[i];
                }
                OsmandApplication application = this.app;
                try {
                    if (!strArr[0].equals("norecord")) {
                        // Each record splits on ';', so the fields '1;a;b' and '2;c' give rows
                        // {1,a,b} and {2,c}, and rows may differ in length.
                        application.createdOrders = new String[strArr.length][];
                        for (int i = 0; i < strArr.length; i++) {
                            application.createdOrders[i] = strArr[i].split(";");
                        }
                    } else {
                        // When the first record is norecord, the table is replaced by an empty
                        // array instead of holding one row.
                        application.createdOrders = (String[][]) Array.newInstance(String.class, 0, 0);
                    }
                    SidemenuSampleActivity activity = application.mainActivity;
                    if (activity != null) {
                        // An OrderListRefresher for the application is posted to the main
                        // activity's handler, but only when that activity exists.
                        activity.handler.post(new OrderListRefresher(application));
                    }
                } catch (Exception e) {
                    application.logException(e);
                }
            }
        }
        // Only the catch above sets failed, so this alert shows the exception message on the UI
        // thread.
        if (this.failed) {
            OsmandApplication osmandApplication3 = this.app;
            if (osmandApplication3.mainActivity != null) {
                osmandApplication3.mainActivity.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            OrderRequestThread.this.app.showAlert(OrderRequestThread.this.app.mainActivity, OrderRequestThread.this.app.mainActivity.getResources().getString(R.string.error), OrderRequestThread.this.errorMessage);
                        } catch (Exception e) {
                            ErrorNotifier.report(e, StringUtils.newBuilder(" "), "toast");
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels the order with an empty reason. start is called last, after every field that run
     * reads has been set.
     */
    public OrderRequestThread(OsmandApplication osmandApplication, int i) {
        this.reason = "";
        this.failed = false;
        this.errorMessage = "";
        this.app = osmandApplication;
        this.orderId = i;
        this.action = "Cancel";
        this.showToast = true;
        start();
    }

    /**
     * Works like the other constructor but sends the given reason text with the cancellation.
     */
    public OrderRequestThread(OsmandApplication osmandApplication, int i, String str) {
        this.failed = false;
        this.errorMessage = "";
        this.app = osmandApplication;
        this.orderId = i;
        this.action = "Cancel";
        this.showToast = true;
        this.reason = str;
        start();
    }
}
