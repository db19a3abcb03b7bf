/*
 * Click listener that reloads the MiniBrowser's web view and does nothing when that view is null.
 */
package com.garvaria.seekmei.UI;

import android.view.View;

final class BrowserReloadListener
	implements android.view.View.OnClickListener
{

	BrowserReloadListener(MiniBrowser browser)
	{
		this.browser = browser;
	}

	public final void onClick(View view)
	{
		if (browser.webView != null)
		{
			browser.webView.reload();
		}
	}

	final MiniBrowser browser;
}
