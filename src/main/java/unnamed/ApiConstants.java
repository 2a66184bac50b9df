/*
 * Holds two fixed sets of error names and builds base host strings from whatever domain the
 * Facebook SDK reports at the moment of the call.
 */
package unnamed;

import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Error names and base URL helpers.
 */
public final class ApiConstants {

	/**
	 * Wrapped read-only, so callers can test membership with contains, while any attempt to add or
	 * remove throws UnsupportedOperationException.
	 */
	public static final Collection<String> killSwitchErrors = Collections.unmodifiableCollection(
        Arrays.asList("service_disabled", "AndroidAuthKillSwitchException"));
	public static final Collection<String> accessDeniedErrors = Collections.unmodifiableCollection(
        Arrays.asList("access_denied", "OAuthAccessDeniedException"));

    /**
     * Gets the mobile base url.
     *
     * @return the mobile base url
     */
    public static final String getMobileBaseUrl() {
        // For a domain d this yields m.d with no scheme, unlike the graph URL below, which carries
        // https.
        return String.format("m.%s", FacebookSdk.getFacebookDomain());
    }

    /**
     * Gets the graph base url.
     *
     * @return the graph base url
     */
    public static final String getGraphBaseUrl() {
        return String.format("https://graph.%s", FacebookSdk.getFacebookDomain());
    }
}
