package com.garvaria.seekmei.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds MultiImagePicker's loading text, folder list and image grid, and shows one at a time.
 */
public class PickerStateView extends FrameLayout
{

	public PickerStateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 0 shows the loading text, 1 the selected folder's grid, 2 the folder list. Any thread may call
	 * it; the change is made on the main thread.
	 */
	public final void setState(final int state)
	{
		final MultiImagePicker picker = (MultiImagePicker)getContext();
		picker.runOnUiThread(new Runnable() {

			public void run()
			{
				picker.atFolderList = state != 1;
				picker.loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
				if (state == 2)
					picker.folderAdapter.notifyDataSetChanged();
				picker.folderListView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
				// A new folder starts at its top, and its first layout loads the visible thumbnails.
				if (state == 1)
				{
					picker.gridAdapter.cancelAllTasks();
					picker.gridAdapter.notifyDataSetChanged();
					picker.gridView.setSelection(0);
				}
				picker.gridView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
