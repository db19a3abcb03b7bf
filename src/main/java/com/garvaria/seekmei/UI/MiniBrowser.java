/*
 * Sets up the layout, the two control listeners and the WebView in onCreate, and tears the WebView
 * down in onDestroy, so webView is set only between the two calls.
 */
package com.garvaria.seekmei.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvaria.seekmei.R;

/**
 * A small in-app browser on the intent's "url" extra, with close and reload controls. Links open
 * in the same view.
 */
public class MiniBrowser extends Activity
{

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_browser);
		findViewById(R.id.browser_back).setOnClickListener(new BrowserBackListener(this));
		findViewById(R.id.browser_reload).setOnClickListener(new BrowserReloadListener(this));
		webView = (WebView)findViewById(R.id.browser_webview);
		// Scripts run in loaded pages; the lint warning for this is silenced on onCreate.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without a "url" extra the view stays blank.
		if (url != null)
			webView.loadUrl(url);
	}

	protected void onDestroy()
	{
		webView.destroy();
		// Nulling the field drops the activity's reference to the destroyed view.
		webView = null;
		super.onDestroy();
	}

	public WebView webView;
}
