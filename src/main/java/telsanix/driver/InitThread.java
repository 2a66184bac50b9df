/*
 * Thread whose only work is constructing a PriceFormatter from the application instance and zero.
 */
package telsanix.driver;

import unnamed.PriceFormatter;

public final class InitThread extends Thread {
    @Override
    public final void run() {
        new PriceFormatter(OsmandApplication.instance, 0);
    }
}
