/*
 * Full-screen activity that shows the page named by the "url" intent extra in a WebView with
 * JavaScript and DOM storage on. Camera and microphone requests are granted only to that URL's
 * host, and media may play without a tap. Back steps through the WebView history before closing
 * the activity. WebView history is saved into the instance-state bundle and restored from it.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewActivityCamera extends Activity {
    public WebView webView = null;
    public OsmandApplication app;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set, so it comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        app = (OsmandApplication) this.getApplication();
        try {
            this.webView = findViewById(R.id.webview);
            WebSettings Webs = this.webView.getSettings();
            Webs.setDomStorageEnabled(true);
            Webs.setLoadWithOverviewMode(true);
            Webs.setUseWideViewPort(true);
            Webs.setDefaultTextEncodingName("utf-8");
            Webs.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onPermissionRequest(final PermissionRequest request) {
                    // The grant or deny decision is posted to the UI thread.
                    WebViewActivityCamera.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // grant the page of the opened url access to the camera and microphone it asks for
                            String url = getIntent().getStringExtra("url");
                            Uri origin = request.getOrigin();
                            // The requested resources are cut down to video and audio capture; a
                            // request for video capture plus protected media ID grants only video
                            // capture.
                            List<String> allowed = new ArrayList<>(Arrays.asList(request.getResources()));
                            allowed.retainAll(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
                            // Granted only when the requesting origin's host equals the url
                            // extra's host and at least one camera or microphone resource remains;
                            // a missing extra, origin or host leads to deny.
                            if (url != null && origin != null && origin.getHost() != null
                                    && origin.getHost().equals(Uri.parse(url).getHost()) && !allowed.isEmpty()) {
                                request.grant(allowed.toArray(new String[0]));
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            String url = getIntent().getStringExtra("url");
            // A missing or empty url shows a toast and leaves the WebView blank, with the activity
            // still open.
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
        // Back first moves through the WebView history; only at the first page does it reach the
        // default handler, which closes the activity.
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
