/*
 * Engine settings whose connect and read timeouts both default to 100000, with two connection
 * hooks that default to shared no-op configurers.
 */
package unnamed;

import io.ktor.client.engine.HttpClientEngineConfig;

public final class HttpClientConfig extends HttpClientEngineConfig {
   public int connectTimeout = 100000;
   public int readTimeout = 100000;
   public HttpsConnectionConfigurer httpsConfigurer;
   public HttpConnectionConfigurer connectionConfigurer;

   public HttpClientConfig() {
      this.httpsConfigurer = HttpsConnectionConfigurer.instance;
      this.connectionConfigurer = HttpConnectionConfigurer.instance;
   }
}
