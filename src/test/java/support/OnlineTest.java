package support;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;
import telsanix.driver.OsmandApplication;

/** A test that starts from the program online: the stand-in on free ports, its driver +79001110001 logged in and on the line. */
public abstract class OnlineTest {
    protected static final String PHONE = "+79001110001";
    protected StandInServer server;
    protected OsmandApplication app;

    @Before
    public void online() throws Exception {
        server = StandIn.start();
        // Returns only once the app's main screen has logged in, and throws if it never does.
        app = StandIn.online(server, PHONE, "1111");
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }
}
