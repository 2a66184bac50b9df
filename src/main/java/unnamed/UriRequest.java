/*
 * Facebook LoginManager subclass whose login requests carry a device redirect URI when the uri
 * field is set; with uri null the parent's request is returned unchanged.
 */
package unnamed;

import android.net.Uri;

import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;

import java.util.Collection;


public final class UriRequest
extends LoginManager {
    public static volatile UriRequest instance;
    public Uri uri;

    @Override
    public final LoginClient.Request createLoginRequest(Collection list) {
        LoginClient.Request request = super.createLoginRequest(list);
        Uri uri = this.uri;
        if (uri != null) {
            request.setDeviceRedirectUriString(uri.toString());
        }
        return request;
    }
}
