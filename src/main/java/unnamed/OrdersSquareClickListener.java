/*
 * Click listener for one order index: if the activity has a player, it is stopped and reset first,
 * and then the order at that index is taken.
 */
package unnamed;

import android.view.View;

import telsanix.activity.OrdersSquareActivity;

public final class OrdersSquareClickListener implements View.OnClickListener {
    public final int index;
    public final OrdersSquareActivity activity;

    public OrdersSquareClickListener(OrdersSquareActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        if (activity.player != null) {
            activity.player.stop();
            activity.player.reset();
        }

        activity.takeOrder(index);
    }
}
