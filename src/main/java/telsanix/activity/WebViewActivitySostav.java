/*
 * Shows an order's detail page from the dispatch server in a zoomable WebView without on-screen
 * zoom buttons. getServerUrl derives the server base URL from the app's server address and firmId.
 * loadOrderUrl then appends the order id from the "id_order" extra and the stored "token_ws"
 * setting as query parameters. SSL errors are logged, and Back walks the WebView history first.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public class WebViewActivitySostav extends Activity {
    public WebView webView = null;
    public OsmandApplication app;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        app = (OsmandApplication) this.getApplication();
        try {
            this.webView = findViewById(R.id.webview);
            WebSettings Webs = this.webView.getSettings();
            Webs.setDomStorageEnabled(true);
            Webs.setLoadWithOverviewMode(true);
            Webs.setBuiltInZoomControls(true); //зум включить
            Webs.setDisplayZoomControls(false); // он не отображается
            Webs.setSupportZoom(true);
            Webs.setDefaultTextEncodingName("utf-8");
            Webs.setJavaScriptEnabled(true);

            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedSslError(WebView view,
                                               SslErrorHandler handler,
                                               SslError error) {
                    // The default WebViewClient handling cancels the load, so a page with a
                    // certificate error does not open; the error text is only logged.
                    super.onReceivedSslError(view, handler, error);
                    error.toString();
                    app.writeLog(error.toString());
                }
            });
            // Any exception from building the server URL, such as one caused by a firmId longer
            // than four characters, ends up in the catch below.
            loadOrderUrl(getServerUrl());
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final String getServerUrl() {
        String host_port = app.getServerAddress();
        String url_server = "http://" + host_port;
        // firmId "1" keeps plain http to the configured address; any other firm goes to a numbered
        // https subdomain.
        if (!app.firmId.equals("1")) {
            String[] mas = host_port.split(":");
            // server number left-padded with zeros to four digits
            final String numero = "0000".substring(app.firmId.length()) + app.firmId;
            if (mas.length == 2) {
                if (mas[1].length() == 4) {
                    url_server = "https://" + numero + ".dispatch.example:35" + mas[1].substring(2);
                } else {
                    url_server = "https://" + numero + ".dispatch.example";
                }
            } else {
                url_server = "https://" + numero + ".dispatch.example";
            }
        }
        return url_server;
    }

    public final void loadOrderUrl(String url_server) {
        String orderId = getIntent().getStringExtra("id_order");
        String token = app.getSetting("token_ws");
        // The URL is built before the check and can contain "null", but it is loaded only when
        // both id and token are non-empty.
        String url = url_server + "/appFrame/viewOrderDetail?orderId=" + orderId + "&token=" + token;
        if (orderId == null || orderId.equals("") || token.equals("")) {
            Toast.makeText(this, "Пустой параметр id или token", Toast.LENGTH_SHORT).show();
        } else {
            this.webView.loadUrl(url);
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The base context's application must be the app's own application class or the cast
        // throws; the context passes through its wrapContext before the activity uses it.
        OsmandApplication app = (OsmandApplication) base.getApplicationContext();
        super.attachBaseContext(app.wrapContext(base));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView history; only at the first page does the default
        // handler close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            this.webView.getUrl();
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
