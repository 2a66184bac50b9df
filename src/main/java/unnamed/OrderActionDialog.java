/*
 * Menu handler for one pre-order, whose id is fixed at construction. It reads the order's row from
 * the pre-order table, then acts on the action code. 200 tells the server (in one of two command
 * forms, chosen by the most column), removes the local row and reloads the screen. 110 asks the
 * server for the order's info, 112 starts navigation, 113 opens the contents page, and 114 and
 * above send the command behind one of the order's buttons. Any failure, from a missing row to bad
 * JSON, is logged.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;

import sidemenu.MenuBuilder;

import telsanix.activity.WebViewActivitySostav;
import telsanix.activity.myPredzakazActivity;
import telsanix.driver.OsmandApplication;

/**
 * Acts on the menu item chosen for one of the driver's pre-orders: 200 delete, 110 see on the map,
 * 112 navigate to the destination, 113 the order's contents, 114 and up the order's own buttons.
 */
public final class OrderActionDialog implements MenuBuilder.DialogItemClickListener {
    public final myPredzakazActivity activity;
    public final myPredzakazActivity screen;
    public final long id;

    public OrderActionDialog(myPredzakazActivity activity, myPredzakazActivity screen, long id) {
        this.activity = activity;
        this.screen = screen;
        this.id = id;
    }

    @Override
    public void onItemClick(int action) {
        OsmandApplication app = activity.app;
        try {
            // Row columns: 0 id, 1 messanger, 2 date, 3 description, 4 firma, 5 most, 6 dostavka (JSON).
            Cursor cursor = app.getPredzTable().queryById(id);
            // All three columns are read before the cursor is closed, since every branch below
            // uses only these copies.
            String firma = cursor.getString(4);
            String most = cursor.getString(5);
            String dostavka = cursor.getString(6);
            cursor.close();
            if (action == 200) {
                // Orders whose most column is "Мост" use the semicolon form with "_del_mejgorod";
                // all others use "05:del:<id>:<firma>".
                if ("Мост".equals(most)) {
                    app.sendCommand("05:_del_mejgorod;" + id + ";" + firma);
                } else {
                    app.sendCommand("05:del:" + id + ":" + firma);
                }
                // The local row is removed only after the command call; the list then reloads so
                // the order disappears.
                app.getPredzTable().deleteById(id);
                screen.loadOrders();
            } else if (action == 110) {
                app.sendCommand("get_info_order3:" + id + ":" + firma);
            } else if (action == 112) {
                // p_kuda_ehat is "(lon,lat)".
                String[] point = new JSONObject(dostavka).getString("p_kuda_ehat").replace("(", "").replace(")", "").split(",");
                // Example: "(37.6,55.7)" splits into ["37.6","55.7"], so the second number is
                // passed first and the first number second.
                app.mainActivity.launchYandexNavigator(Double.parseDouble(point[1].trim()), Double.parseDouble(point[0].trim()), activity);
            } else if (action == 113) {
                Intent intent = new Intent(app, WebViewActivitySostav.class);
                intent.putExtra("id_order", String.valueOf(id));
                activity.startActivity(intent);
            } else if (action >= 114) {
                // The order's "button" object maps each label to the command its button sends.
                JSONObject orderData = new JSONObject(dostavka);
                // commandMap gives the label for the action code. "button" is stored as a JSON
                // string inside dostavka, hence the second parse before the label is looked up.
                String command = new JSONObject(orderData.getString("button")).getString(activity.commandMap.getString(String.valueOf(action)));
                JSONObject message = new JSONObject();
                message.put("phone_driver", app.login);
                message.put("id_order", String.valueOf(id));
                message.put("pressed_button", command);
                message.put("firma", firma);
                // The same command names the message and fills its pressed_button, with the
                // driver's login as phone_driver.
                app.sendCommand(command, message.toString());
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }
}
