/*
 * Holds the URL string as given; nothing is parsed or checked.
 */
package unnamed;

/** A URL kept as its full text. */
public final class ParsedUrl {
    public final String fullUrl;

    public ParsedUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }
}
