package unnamed;

import android.net.Uri;

import java.util.List;

public final class UriRequest
extends RequestFactory {
    public static volatile UriRequest instance;
    public Uri uri;

    @Override
    public final RequestClient.Request createRequest(List list) {
        RequestClient.Request request = super.createRequest(list);
        Uri uri = this.uri;
        if (uri != null) {
            request.uriString = uri.toString();
        }
        return request;
    }
}
