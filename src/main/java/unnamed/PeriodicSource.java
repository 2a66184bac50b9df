package unnamed;

/** A task source that repeats its tasks. */
public interface PeriodicSource extends TaskSource {
}
