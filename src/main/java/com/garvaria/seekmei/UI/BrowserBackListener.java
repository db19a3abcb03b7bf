/*
 * Click listener that closes the MiniBrowser it was built with by calling finish().
 */
package com.garvaria.seekmei.UI;

import android.view.View;

final class BrowserBackListener
	implements android.view.View.OnClickListener
{

	BrowserBackListener(MiniBrowser browser)
	{
		this.browser = browser;
	}

	public final void onClick(View view)
	{
		browser.finish();
	}

	final MiniBrowser browser;
}
