package com.garvaria.seekmei.UI;

import android.content.Intent;
import android.view.View;

import com.garvaria.seekmei.R;

import java.util.ArrayList;

final class PickerConfirmListener
	implements android.view.View.OnClickListener
{

	PickerConfirmListener(MultiImagePicker multiimagepicker)
	{
		picker = multiimagepicker;
	}

	public final void onClick(View view)
	{
		// Selected paths are collected before folders is cleared below.
		ArrayList selects = picker.getSelectedPaths();
		picker.gridAdapter.cancelAllTasks();
		picker.folders.clear();
		System.gc();
		Intent intent = new Intent();
		String s[] = new String[0];
		intent.putExtra("files", (String[])selects.toArray(s));
		// RESULT_OK (-1) only if at least one file is selected; otherwise RESULT_CANCELED with an
		// empty array.
		picker.setResult(selects.size() <= 0 ? 0 : -1, intent);
		picker.finish();
		picker.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	final MultiImagePicker picker;
}
