/*
 * Item-click handler for the folder list: it titles the screen with the clicked folder's name,
 * makes that folder's index the picker's selectedFolder, and switches the state view to state 1.
 */
package com.garvaria.seekmei.UI;

import android.view.View;
import android.widget.AdapterView;

final class PickerFolderClickListener
	implements android.widget.AdapterView.OnItemClickListener
{

	PickerFolderClickListener(MultiImagePicker picker)
	{
		this.picker = picker;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		FolderItemView itemView = (FolderItemView)view;
		picker.titleView.setText(itemView.getName());
		// The folder is taken from the view's own index, not from the list position.
		picker.selectedFolder = itemView.index;
		picker.stateView.setState(1);
	}

	final MultiImagePicker picker;
}
