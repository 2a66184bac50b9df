/*
 * Shows an offer page rendered by a server inside a WebView, with JavaScript and file access
 * turned off. postOfferToServers POSTs the board id, firm id and firm group as a form to
 * oferta.php. It targets the server named in the "webServerAdress" extra if there is one, and
 * otherwise each configured server in turn. The back key first steps back through the page
 * history, both in the WebView's key listener and in onKeyDown, and only then leaves the screen.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import isqd.telsanix.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import telsanix.driver.OsmandApplication;

public class OfertaActivity extends Activity {
	public OsmandApplication app;
	public WebView webView;

	public OfertaActivity() {
		new Handler();
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public final void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_oferta);

		try {
			this.app = (OsmandApplication) this.getApplication();
			this.webView = (WebView) findViewById(R.id.webview);

			// JavaScript and file access stay disabled
			this.webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccess(false);

			// Provide a WebChromeClient for the onJsAlert callback to work.
			this.webView.setWebChromeClient(new WebChromeClient());
			// Called after the settings above are applied, so the first load already runs with
			// them.
			this.postOfferToServers();

            // Consumes back presses only when the page has history; returning false lets the
            // activity handle the key.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView webView = (WebView) v;

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }

                    return false;
                }
            });

        } catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void postOfferToServers() {
		try {

			String service_pack = this.app.getFirmGroup();

			String serverAdress = getIntent().getStringExtra("webServerAdress");

			// A non-empty extra limits the request to that one server.
			if (serverAdress != null && !serverAdress.equals("")) {
				String queryIdBort = this.app.idBort;
				String requestCode = "oferta.php";

				String url = "http://" + serverAdress + "/driverService2/"
						+ requestCode;

				// URLEncoder form-encodes each value, so a board id "12 3" goes out as "12+3".
				String requestArgs = "id_bort="
						+ URLEncoder.encode(queryIdBort, "UTF-8") + "&firmId="
						+ URLEncoder.encode(this.app.firmId, "UTF-8")
						+ "&firm_group="
						+ URLEncoder.encode(service_pack, "UTF-8");
				this.webView.postUrl(url, requestArgs.getBytes());

			} else {

				ArrayList<String> servers = this.app.getServerAddresses();

				// Each postUrl starts a new load in the same WebView, one for each configured
				// server in list order.
				for (int i = 0; i < servers.size(); i++) {
					String queryIdBort = this.app.idBort;
					String requestCode = "oferta.php";

					String url = "http://" + servers.get(i)
							+ "/driverService2/" + requestCode;

					String requestArgs = "id_bort="
							+ URLEncoder.encode(queryIdBort, "UTF-8")
							+ "&firmId="
							+ URLEncoder.encode(this.app.firmId, "UTF-8")
							+ "&firm_group="
							+ URLEncoder.encode(service_pack, "UTF-8");
					this.webView.postUrl(url, requestArgs.getBytes());
				}
			}

		} catch (Exception e) {
			// Errors here are only printed, which leaves the WebView blank.
			e.printStackTrace();
		}
	}

	public void backOnClick(View v) {

		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(((OsmandApplication) newBase
				.getApplicationContext()).wrapContext(newBase));

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Covers back presses that reach the activity instead of the WebView's key listener.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

}
