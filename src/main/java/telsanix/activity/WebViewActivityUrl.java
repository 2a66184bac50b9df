/*
 * Opens the page named by the "url" intent extra in a WebView and keeps link navigation inside it.
 * The boolean "zoom" extra turns on pinch zoom without on-screen controls. The same extra also
 * lets media start without a user gesture. WebView history is saved into the instance-state bundle
 * and restored from it, and Back walks the page history before closing.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public class WebViewActivityUrl extends Activity {
    public WebView webView = null;
    public OsmandApplication app;

    /**
     * Loads each followed link into the same WebView and returns true, so the WebView does not
     * also load it itself.
     */
    public final class InAppWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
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
            webView.setInitialScale(100);
            Webs.setLoadWithOverviewMode(true);
            Webs.setUseWideViewPort(true);
            Webs.setDefaultTextEncodingName("utf-8");
            Webs.setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            // Defaults to false when the extra is absent, which leaves zoom off and media playback
            // under the WebView default.
            boolean is_zoom = getIntent().getBooleanExtra("zoom", false);
            if(is_zoom) {
                Webs.setBuiltInZoomControls(true); //зум
                Webs.setDisplayZoomControls(false); // он не отображается
                Webs.setSupportZoom(true);
            }
            webView.setWebViewClient(new InAppWebViewClient());
            // Playback without a gesture is tied to the zoom extra rather than to a separate one.
            if (is_zoom) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            String url = getIntent().getStringExtra("url");
            // A missing or empty url shows a toast and leaves the WebView blank.
            if (url == null || url.equals("")) {
                Toast.makeText(this, "Пустой параметр url", Toast.LENGTH_SHORT).show();
            } else {
                this.webView.loadUrl(url);
            }
        } catch (Exception e) {
            // Any setup failure is logged, and the activity stays open with whatever was already
            // set up.
            app.logException(e);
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
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's history so that restoreState can rebuild it after the activity is
        // recreated.
        this.webView.saveState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.webView.restoreState(savedInstanceState);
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
