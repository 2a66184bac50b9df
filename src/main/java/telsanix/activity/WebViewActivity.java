/*
 * Opens a web page inside a WebView with JavaScript and DOM storage enabled, built from the server
 * address and driver data held by the application. buildUrl chooses the scheme and host, and
 * loadPage adds the query string and picks the page from the id or action extras. The
 * WebViewClient sends payment, store, messenger and apk links to outside apps through view
 * intents. Back steps through the WebView history before leaving the activity.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import isqd.telsanix.R;

import java.net.URLEncoder;

import telsanix.driver.OsmandApplication;

public class WebViewActivity extends Activity {
	public OsmandApplication app;
	public WebView webView;
	public String title = "";

	@Override
	public final void attachBaseContext(Context context) {
    	// Attaches the context returned by the application's wrapContext instead of the raw one.
    	super.attachBaseContext(((OsmandApplication) context.getApplicationContext()).wrapContext(context));
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		app = (OsmandApplication) getApplication();
		
		try {
			
			webView = (WebView) findViewById(R.id.webview);

			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setDisplayZoomControls(false);
	        webSettings.setSupportZoom(true);
	        webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// SSL errors are only logged; the super call keeps the default handling, which
					// cancels the load.
					super.onReceivedSslError(view, handler, error);
					error.toString();
					app.writeLog(error.toString());
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// intercept and redirect to external apps
					try {

					// Matching links open through an ACTION_VIEW intent and return true, so the
					// WebView itself does not load them; the last prefix instead closes this
					// screen.
					if (
							url.contains("my.click.uz") || 
							url.contains("paynet.uz") ||
							url.contains("payme.uz") ||
							url.contains("play.google.com/store/apps/details?id=") ||
							url.contains("tg:resolve?domain=") ||
							url.startsWith("market://details?id=")
							) {
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        startActivity(intent);
				        return true;
					} else if (url.contains("money.yandex.ru/quickpay/shop-widget")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        startActivity(intent);
				        return true;
					} else if (url.contains("qiwi.com/payment/form/") ||
							url.contains("https://oplata.qiwi.com/form") ||
							url.contains("https://payframe.ckassa.ru/")) {
						// Подключение системы оплаты qiwi и ckassa
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        startActivity(intent);
				        return true;
					} else if (url.startsWith("https://pay.driverapp.example/pay/tinkoff/")) {
						finish();
						return true;
					}

					// Открытие ссылок на apk
					if (url.endsWith(".apk")) {
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            startActivity(intent);
					}
					return false;
					} catch (ActivityNotFoundException e) {
						app.logException(e);
						return true;
					}
			    }
				
			});
			
			loadPage(buildUrl());
			
		} catch (Exception e) {
			app.logException(e);
		}
	}
	
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * With firmId 1 the result is plain http to the server address as given. Other firms get an
	 * https host named by firmId, zero-padded to four digits. When the address has a four-digit
	 * port, its last two digits follow 44, so firm 7 at host:8081 gives 0007 and port 4481.
	 */
	public final String buildUrl() {
		String url;
		String uriBase;
		
		uriBase = app.getServerAddress();
		url = "http://"+uriBase;

		if (!app.firmId.equals("1")) {
			String[] temp = uriBase.split( ":" );
			String firmIdZ = "0000".substring(app.firmId.length())+app.firmId;
			if (temp.length==2) {
				String portString = temp[1];
				if (portString.length() == 4) {
					url = "https://"+firmIdZ+".firmhost.example:44"+portString.substring(2);
				} else {
					url = "https://"+firmIdZ+".firmhost.example";
				}
			} else {
				url = "https://"+firmIdZ+".firmhost.example";
			}
		}
		
		return url;
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first walks the WebView's history; the key reaches the activity only when there is
	    // nothing to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.getUrl();
	    	webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Mode is b when the bort_option1 setting equals the localized blig string, otherwise r, and
	 * title mirrors it. A non-empty id extra opens onenews.php, otherwise a non-empty action extra
	 * opens that page under driver, otherwise index.php; all of them get the same query string.
	 */
	public final void loadPage(String baseUrl) {
		String regime;
		String urlParameters;
		
		String string_rating = app.getLocalizedString(R.string.rating);
		String string_blig = app.getLocalizedString(R.string.blig);
		
		title = string_rating ;
		
		if (app.getSetting("bort_option1").equals(string_blig)) {
			title = string_blig;
		} else {
			title = string_rating ;
		}

		if (title.equals(string_blig)) {
			regime = "b";
		} else {
			regime = "r";
		}
		
		String id = getIntent().getStringExtra("id");
		String action = getIntent().getStringExtra("action");
		
		String p = app.getLanguage();
		String fb = app.getFbToken();

		String d = app.getAppVersion();
		
		fb = URLEncoder.encode(fb);
		d = URLEncoder.encode(d);
		
		p = URLEncoder.encode(p);
		
		urlParameters = "?regim="+regime+
				"&id_bort="+URLEncoder.encode(app.idBort)+
				"&id="+id+
				"&poz="+URLEncoder.encode(app.idBort)+
				"&phone="+URLEncoder.encode(app.login)+
				"&language="+p+
				"&fbtoken="+fb+
				"&firmId="+app.firmId+
				"&ver="+d+
				"&os=android";

		if (id != null && !id.equals("")) {
			webView.loadUrl(baseUrl+"/driverService2/driver/onenews.php"+urlParameters);
		} else if (action != null && !action.equals("")) {
			webView.loadUrl(baseUrl+"/driverService2/driver/"+action+".php"+urlParameters);
		} else {
			baseUrl = baseUrl + "/driverService2/index.php";
			webView.loadUrl(baseUrl+urlParameters);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
	
}
