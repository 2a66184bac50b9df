package unnamed;

import io.ktor.http.HttpStatusCode;

public interface DescriptorProvider {
	/**
	 * Implementations return their descriptor of type HttpStatusCode.
	 */
	public HttpStatusCode getDescriptor();
}
