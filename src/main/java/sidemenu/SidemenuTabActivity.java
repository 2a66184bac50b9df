package sidemenu;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import telsanix.driver.OsmandApplication;

/**
 * Base of the main screen: a TabActivity (tabs run their activities through the
 * LocalActivityManager) whose content lies above a side menu that slides out from the left.
 */
public abstract class SidemenuTabActivity extends TabActivity {

    public OsmandApplication app;
    public SlidingMenu slidingMenu;
    public TabHost mainTabHost;
    /** The screen's own layout, above the menu. */
    public View mainLayout;

    public abstract void updateOrderCounts(int count);

    public abstract void setTabVisibility(int visibility, String tag);

    public abstract void selectTab(String tag);

    public abstract void showNavigationOptions(int navigator);

    public abstract void updateMenuVisibility();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (OsmandApplication) getApplication();
        slidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    /** The layout becomes the sliding content; TabActivity then finds its TabHost in it. */
    @Override
    public void setContentView(int layoutResID) {
        mainLayout = getLayoutInflater().inflate(layoutResID, null);
        slidingMenu.setContent(mainLayout);
        super.setContentView(slidingMenu);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mainTabHost = getTabHost();
    }

    public void setBehindContentView(View menu) {
        slidingMenu.setMenu(menu);
    }

    public TabWidget tabWidget() {
        return getTabWidget();
    }

    public void toggleMenu() {
        slidingMenu.toggle();
    }

    public void closeMenu() {
        slidingMenu.showContent();
    }

    /** Re-applies the settings that shape the tabs and the side menu. */
    public void refresh() {
        setTabVisibility(app.getIntSetting("hide_square_tab") == 0 ? View.VISIBLE : View.GONE, "TabSquare");
        setTabVisibility(app.getIntSetting("show_list_orders_instead_squares_new") == 1 ? View.VISIBLE : View.GONE, "ListOrders");
        setTabVisibility(app.getIntSetting("show_tab_map_orders") == 1 ? View.VISIBLE : View.GONE, "MapOrders");
        updateMenuVisibility();
    }

    /** The order was taken at this time: the worksheet's driver timer counts from it. */
    public void setStartTime(long time) {
        if (app.worksheet != null) {
            app.worksheet.startDriverTimer(time);
        }
    }

    public void takePhoto() {
        if (app.worksheet != null) {
            selectTab("GPRS");
            app.worksheet.openCamera();
        }
    }

    /** The driver refused the current order: it is cleared and the order tab is hidden. */
    public void onOrderRefused() {
        app.currentOrderId = "";
        app.hasOrder = false;
        app.saveSetting("id_order_tek", "");
        setTabVisibility(View.GONE, "GPRS");
    }

    /** The driver accepted the server's call: the video call starts. */
    public void onCallAccepted() {
        app.videoCall.start(app.callId, app.callUrl, app.callTitle, "", "");
    }
}
