/*
 * Confirm handler that returns the selected file paths as a String array extra named "files",
 * after cancelling thumbnail loads and clearing the folders.
 */
package com.garvaria.seekmei.UI;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garvaria.seekmei.R;

import java.util.ArrayList;

final class PickerConfirmListener
	implements android.view.View.OnClickListener
{

	PickerConfirmListener(MultiImagePicker picker)
	{
		this.picker = picker;
	}

	public final void onClick(View view)
	{
		ArrayList<String> selects = picker.getSelectedPaths();
		picker.gridAdapter.cancelAllTasks();
		picker.folders.clear();
		System.gc();
		Intent intent = new Intent();
		intent.putExtra("files", selects.toArray(new String[0]));
		// RESULT_OK only if at least one file is selected; otherwise RESULT_CANCELED with an
		// empty array.
		picker.setResult(selects.size() <= 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
		picker.finish();
		// Calling overridePendingTransition right after finish() applies the zoom animation to
		// this exit.
		picker.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	final MultiImagePicker picker;
}
