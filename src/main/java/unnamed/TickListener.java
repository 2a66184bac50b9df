/*
 * Callback that receives the remaining milliseconds and a TickInfo on each tick.
 */
package unnamed;

public interface TickListener {
    public void onTick(long millisUntilFinished, TickInfo tick);
}
