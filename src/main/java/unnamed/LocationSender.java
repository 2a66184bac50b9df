package unnamed;

/** Shared tokens of the channel code. */
public final class LocationSender {
    /** Returned when a continuation has been claimed for resuming. */
    public static final CancelHandle RESUME_TOKEN = new CancelHandle();
}
