package unnamed;

/** Options that come with a geocoding query. */
public class RequestOptions {
}
