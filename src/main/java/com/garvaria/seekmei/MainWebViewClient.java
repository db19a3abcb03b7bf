/*
 * Keeps the page's window.appSessionKey equal to activity.sessionKey by injecting it on page
 * start, on page finish and on each navigation check, and logs each callback. After a page
 * finishes it logs the page's cookies before and after a CookieSyncManager sync. A failed load of
 * the local start page is retried.
 */
package com.garvaria.seekmei;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MainWebViewClient extends WebViewClient {
	
	final MainActivity activity;
	
	MainWebViewClient(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		Log.d("Vendor.MainApp", "onPageFinished, url = " + url);
		// sessionKey is inserted unescaped, so it must hold no double quote or backslash. Example:
		// abc gives window["appSessionKey"]="abc".
		String pageScript = "window[\"appSessionKey\"]=\"" + activity.sessionKey + "\"";
		
		if (view != null)
			activity.evaluateJavascript(view, pageScript);
		
		// Reading the cookie before and after sync shows in the log whether the sync changed it;
		// null reads are logged as empty.
		String cookie1 = CookieManager.getInstance().getCookie(url);
		CookieSyncManager.getInstance().sync();
		String cookie2 = CookieManager.getInstance().getCookie(url);
		MainActivity.logDebug("c1: " + (cookie1 == null? "" : cookie1) + ";  c2: " + (cookie2 == null? "" : cookie2));
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("Vendor.MainApp", "onPageStarted, url = " + url);
		String pageScript = "window[\"appSessionKey\"]=\"" + activity.sessionKey + "\"";
		
		if (view != null)
			activity.evaluateJavascript(view, pageScript);
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.e("Vendor.MainApp", "WebViewReceivedError, errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
		// Only URLs containing localResource/start.html are reloaded; other errors are only
		// logged.
		if ((failingUrl != null) && (failingUrl.indexOf("localResource/start.html") != -1)) {
			Log.d("Vendor.MainApp", "WebViewReceivedError on load url, url = " + failingUrl);
			view.loadUrl(failingUrl);
		}
		
	}
	
	@Override	
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view != null)
			activity.evaluateJavascript(view, "window[\"appSessionKey\"]=\"" + activity.sessionKey + "\"");
			
		Log.d("Vendor.MainApp", "shouldOverrideUrlLoading, url = " + url);
		
		// Returning false lets the WebView load the URL itself after the key is injected.
		return false;
	}
	
}
