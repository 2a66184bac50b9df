package unnamed;

import telsanix.driver.OsmandApplication;

/** Places phone calls for the chat screens (CALL_PHONE is checked before), as the order screens do. */
public final class CallManager {
    public final OsmandApplication app;

    public CallManager(OsmandApplication app) {
        this.app = app;
    }

    public void startCall(String phone) {
        app.orderDialogs.dialPhone(phone);
    }
}
