package unnamed;

/** A provider found by the service loader. */
public interface ServiceProvider {
}
