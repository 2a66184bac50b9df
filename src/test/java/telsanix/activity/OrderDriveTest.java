/*
 * Gives each subclass test a fresh OrderDrive, online on its own new server, and stops that server
 * after the test.
 */
package telsanix.activity;

import org.junit.After;
import org.junit.Before;

/** A test of the current-order jobs: the program online through OrderDrive before each test, stopped after. */
public abstract class OrderDriveTest {
    protected OrderDrive drive;

    @Before
    public void online() throws Exception {
        drive = OrderDrive.online();
    }

    @After
    public void stop() {
        drive.stop();
    }
}
