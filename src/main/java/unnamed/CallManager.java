package unnamed;

import android.content.Intent;
import android.net.Uri;

import telsanix.driver.OsmandApplication;

/** Places phone calls for the chat screens (CALL_PHONE is checked before). */
public final class CallManager {
    public final OsmandApplication app;

    public CallManager(OsmandApplication app) {
        this.app = app;
    }

    public void startCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
