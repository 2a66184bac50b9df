package unnamed;

/** Holder of the Callback interface. */
public final class Callbacks {
    /** Every method has a default, so an implementation may leave all of them out. */
    public interface Callback {
    }
}
