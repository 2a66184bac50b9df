/*
 * Runs the app's startCalculation on its own thread.
 */
package unnamed;

import telsanix.activity.Worksheet;

/**
 * Starts the taximeter calculation ("start calculation") off the main thread.
 */
public final class StartCalculationThread extends Thread {
    public final Worksheet worksheet;

    public StartCalculationThread(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    @Override
    public final void run() {
        // Runs once; the thread ends when startCalculation returns.
        worksheet.app.startCalculation();
    }
}
