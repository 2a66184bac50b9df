package unnamed;

import telsanix.driver.OsmandApplication;

/** The bonus shop: asks the server for its list, which opens the bonus screen when it arrives. */
public final class MarketDialog {

    public MarketDialog(OsmandApplication app) {
        app.showToast(app.mainActivity, app.waitMessage);
        app.sendCommand("05:get_bonus");
    }
}
