/*
 * Cancel handler for the picker. From the folder list it clears the folders and finishes with
 * RESULT_CANCELED, an empty Intent and the zoom transition. From a folder's images it returns to
 * state 2 and restores the default title.
 */
package com.garvaria.seekmei.UI;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garvaria.seekmei.R;

final class PickerCancelListener
	implements android.view.View.OnClickListener
{

	PickerCancelListener(MultiImagePicker picker)
	{
		this.picker = picker;
	}

	public final void onClick(View v)
	{
		if (picker.atFolderList)
		{
			picker.folders.clear();
			System.gc();
			Intent intent = new Intent();
			picker.setResult(Activity.RESULT_CANCELED, intent);
			picker.finish();
			picker.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		} else
		{
			// Selection flags in folders are left untouched, so choices made in this folder
			// survive going back.
			picker.stateView.setState(2);
			picker.titleView.setText(picker.getString(R.string.mips_title));
		}
	}

	final MultiImagePicker picker;
}
