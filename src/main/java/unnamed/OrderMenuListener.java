/*
 * Handles a clicked item in an order's menu for OrdersSquareActivity. It reads the order map at
 * the stored position in activity.orders and acts on the action code: taking the order, requesting
 * its details, opening the pass or error dialog, deleting it, or playing its audio clip. Each
 * branch returns after acting, unknown codes do nothing, and any exception raised inside is logged
 * through the app instead of propagating.
 */
package unnamed;

import android.media.MediaPlayer;

import isqd.telsanix.R;

import sidemenu.MenuBuilder;
import telsanix.activity.OrdersSquareActivity;
import telsanix.driver.OsmandApplication;

public final class OrderMenuListener implements MenuBuilder.DialogItemClickListener {
    public final OrdersSquareActivity activity;
    /**
     * Index into activity.orders fixed at construction; every branch assumes it still points at
     * the same order when the click arrives.
     */
    public final int position;

    public OrderMenuListener(OrdersSquareActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemClick(int action) {
        try {
            if (action == 2) {
                String point = activity.orders.get(position).get("point");
                activity.app.logEvent("p", point);
                activity.takeOrder(position);
                return;
            }

            if (action == 110) {
                String firmaOrder = activity.orders.get(position).get("firmaOrder");
                String id_order = activity.orders.get(position).get("id_order");
                String tarif = activity.orders.get(position).get("tarif");
                String info = activity.orders.get(position).get("info");
                String dist = activity.orders.get(position).get("distance");
                String point = activity.orders.get(position).get("point");
                activity.app.logEvent("p", point);
                Double latitude = 0.0, longitude = 0.0;
                if (point != null) {
                    // Strips the parentheses and splits on the comma, with the first value as
                    // longitude and the second as latitude: "(37.6,55.7)" gives longitude 37.6 and
                    // latitude 55.7. Any other number of parts leaves both at zero.
                    String[] coord = point.replace("(", "").replace(")", "").split(",");
                    if (coord.length == 2) {
                        try {
                            latitude = Double.valueOf(coord[1]);
                            longitude = Double.valueOf(coord[0]);
                        } catch (Exception e) {
                            activity.app.logException(e);
                        }
                    }
                }
                String[] tarifArray = tarif.split(" ");
                if (tarifArray.length == 2) {
                    tarifArray[1] = tarifArray[1].trim().replace(activity.app.currency, "");
                }
                String stop = activity.app.getLocalizedString(R.string.cancel);
                String agreeMessage = activity.app.getLocalizedString(R.string.take_the_order);

                // Zero in either coordinate, from a missing point or a failed parse, shows the
                // alert and sends no request.
                if (latitude == 0d || longitude == 0d) {
                        String errLabel = activity.app.getLocalizedString(R.string.message);
                        String errMsg = activity.app.getLocalizedString(R.string.view_on_the_map_is_not_possible);
                        activity.app.showAlert(activity, errLabel, errMsg);
                        return;
                }

                // Requests the order's details: id 15 and firma 3 give "get_info_order3:15:3".
                activity.app.sendCommand("get_info_order3:" + id_order + ":" + firmaOrder);
                return;
            }
            if (action == 130) {
                String price = activity.orders.get(position).get("price");
                String orderId = activity.orders.get(position).get("id_order");
                String firmaOrder = activity.orders.get(position).get("firmaOrder");
                activity.selectedPosition = this.position;
                activity.showPassDialog(price, orderId, firmaOrder);
                return;
            }
            if (action == 140) {
                // When offline, the alert is shown on the app's currentActivity rather than on
                // this activity.
                if (activity.app.isConnected()) {
                    String orderId = activity.orders.get(position).get("id_order");
                    activity.showErrorDialog(orderId);
                } else {
                    String errLabel = activity.app.getLocalizedString(R.string.connection_error);
                    String errMsg = activity.app.getLocalizedString(R.string.check_connection);
                    OsmandApplication application = activity.app;
                    application.showAlert(application.currentActivity, errLabel, errMsg);
                }
                return;
            }
            if (action == 200) {
                String orderId = activity.orders.get(position).get("id_order");
                if (activity.app.isConnected()) {
                    // Removes the list entry at this listener's position and the cached row with its
                    // id. Nothing happens when offline.
                    activity.app.sendCommand("05:del_borts_mejgorod:" + orderId);//удаление заказа из сокетов
                    // Row removal by id comes before list removal by index, and the adapter is
                    // notified last so the list view sees the shortened data.
                    activity.removeOrderRow(orderId);
                    activity.orders.remove(position);
                    activity.adapter.notifyDataSetChanged();
                }
                return;
            }
            if (action == 120) {
                // An empty string or the literal text "null" counts as no URL, so nothing plays,
                // but selectedPosition is still updated.
                if (activity.orders.get(position).get("url") != null
                        && !activity.orders.get(position).get("url").equals("")
                        && !activity.orders.get(position).get("url").equals("null")) {
                    String xurl = "http://" + activity.orders.get(position).get("url");
                    xurl += ".mp3";
                    // A player is created once and then reused. An existing one is stopped and
                    // reset in separate try blocks, so reset still runs when stop fails and
                    // returns the player to the idle state that setDataSource needs.
                    if (activity.player == null) {
                        activity.player = new MediaPlayer();
                        activity.player.setAudioStreamType(activity.app.audioStream);
                    } else {
                        try {
                            activity.player.stop();
                        } catch (Exception e) {
                            activity.app.logException(e);
                        }
                        try {
                            activity.player.reset();
                        } catch (Exception e) {
                            activity.app.logException(e);
                        }
                    }
                    activity.player.setDataSource(xurl);
                    activity.player.setOnCompletionListener(new PlaybackCompletionListener(activity));
                    // prepareAsync() returns at once; playback starts when the stream is ready.
                    activity.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                mp.start();
                                activity.showPopup(position, activity.getString(R.string.pause_str));
                            } catch (Exception e) {
                                activity.app.logException(e);
                            }
                        }
                    });
                    activity.player.prepareAsync();
                }
                activity.selectedPosition = this.position;
                return;
            }
        } catch (Exception e) {
            activity.app.logException(e);
        }
    }
}
