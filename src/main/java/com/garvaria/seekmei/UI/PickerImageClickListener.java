package com.garvaria.seekmei.UI;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvaria.seekmei.R;

import java.util.ArrayList;

final class PickerImageClickListener
	implements android.widget.AdapterView.OnItemClickListener
{

	PickerImageClickListener(MultiImagePicker multiimagepicker)
	{
		picker = multiimagepicker;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		ImageItemView itemView = (ImageItemView)view;
		ArrayList selects = picker.getSelectedImages();
		// Unchecking is always allowed; checking another image only while fewer than maxCount are
		// selected.
		if (itemView.isChecked() || selects.size() < picker.maxCount)
		{
			itemView.setChecked(!itemView.isChecked());
			// position indexes the selected folder's list, the same list the grid adapter shows.
			ArrayList images = (ArrayList)picker.folders.get(picker.selectedFolder);
			((ImageEntry)images.get(position)).selected = itemView.isChecked();
			ArrayList paths = picker.getSelectedImages();
			if (paths.size() == 0)
				picker.titleView.setText(R.string.mips_title);
			else
				picker.titleView.setText(picker.getString(R.string.mips_vtitle, Integer.valueOf(paths.size())));
			int visibility;
			// Confirm is INVISIBLE (4) with nothing selected, so it keeps its layout space.
			if (paths.size() <= 0)
				visibility = 4;
			else
				visibility = 0;
			picker.confirmView.setVisibility(visibility);
		} else
		{
			// Duration 1 is LENGTH_LONG; gravity 17 centres the toast.
			Toast toast = Toast.makeText(picker.getApplicationContext(), picker.getString(R.string.mips_overcounttips, Integer.valueOf(picker.maxCount)), 1);
			toast.setGravity(17, 0, 0);
			toast.show();
		}
	}

	final MultiImagePicker picker;
}
