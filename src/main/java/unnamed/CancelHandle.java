package unnamed;

/** Token that a waiting continuation was claimed for resuming. */
public final class CancelHandle {
}
