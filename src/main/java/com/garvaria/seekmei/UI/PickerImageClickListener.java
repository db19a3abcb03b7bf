/*
 * Toggles an image's selection in the picker, capped at picker.maxCount. A checked image can
 * always be unchecked; an unchecked one is checked only while fewer than maxCount are selected,
 * and otherwise a centred long toast shows the limit. After a toggle, the entry's selected flag
 * follows the view, the title shows the count or the default title, and the confirm view's
 * visibility follows whether any image is selected.
 */
package com.garvaria.seekmei.UI;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvaria.seekmei.R;

import java.util.ArrayList;

final class PickerImageClickListener
	implements android.widget.AdapterView.OnItemClickListener
{

	PickerImageClickListener(MultiImagePicker picker)
	{
		this.picker = picker;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		ImageItemView itemView = (ImageItemView)view;
		ArrayList selects = picker.getSelectedImages();
		// Example: with maxCount 9 and 9 selected, tapping a checked image unchecks it, while
		// tapping an unchecked one shows the toast.
		if (itemView.isChecked() || selects.size() < picker.maxCount)
		{
			itemView.setChecked(!itemView.isChecked());
			ArrayList<ImageEntry> images = picker.folders.get(picker.selectedFolder);
			// The flag is written to the model so that getView's setChecked restores the state
			// after the cell is recycled.
			images.get(position).selected = itemView.isChecked();
			ArrayList selectedImages = picker.getSelectedImages();
			if (selectedImages.size() == 0)
				picker.titleView.setText(R.string.mips_title);
			else
				picker.titleView.setText(picker.getString(R.string.mips_vtitle, Integer.valueOf(selectedImages.size())));
			int visibility;
			// Confirm is INVISIBLE with nothing selected, so it keeps its layout space.
			if (selectedImages.size() <= 0)
				visibility = View.INVISIBLE;
			else
				visibility = View.VISIBLE;
			picker.confirmView.setVisibility(visibility);
		} else
		{
			Toast toast = Toast.makeText(picker.getApplicationContext(), picker.getString(R.string.mips_overcounttips, Integer.valueOf(picker.maxCount)), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	final MultiImagePicker picker;
}
