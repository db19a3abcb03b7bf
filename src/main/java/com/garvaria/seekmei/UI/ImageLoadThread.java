/*
 * Background thread that loads the picker's folders, then sets its state view to state 2 and
 * clears the picker's loadThread reference.
 */
package com.garvaria.seekmei.UI;

final class ImageLoadThread extends Thread
{

	ImageLoadThread(MultiImagePicker picker)
	{
		super();
		this.picker = picker;
	}

	public final void run()
	{
		picker.loadFolders();
		picker.stateView.setState(2);
		picker.loadThread = null;
	}

	final MultiImagePicker picker;
}
