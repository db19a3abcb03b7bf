package com.garvaria.seekmei.UI;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaria.seekmei.R;

import java.util.ArrayList;

/**
 * One row of the picker's folder list: the first image as cover, the folder's name and its count.
 * index is the folder's key in MultiImagePicker.folders.
 */
final class FolderItemView extends LinearLayout
{

	FolderItemView(MultiImagePicker picker)
	{
		super(picker);
		this.picker = picker;
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(picker).inflate(R.layout.picker_folder_item, this);
		coverView = (ImageView)findViewById(R.id.folder_cover);
		nameView = (TextView)findViewById(R.id.folder_name);
		countView = (TextView)findViewById(R.id.folder_count);
	}

	final void setFolder(int index, String name, ArrayList images)
	{
		this.index = index;
		nameView.setText(name);
		countView.setText(picker.getString(R.string.picker_count, Integer.valueOf(images.size())));
		// Tagged with the path like the grid's thumbnails, so ThumbnailLoadTask finds it.
		String cover = ((ImageEntry)images.get(0)).path;
		coverView.setTag(cover);
		Bitmap bitmap = picker.getCachedBitmap(cover);
		if (bitmap != null)
			coverView.setImageBitmap(bitmap);
		else
		{
			coverView.setImageResource(R.drawable.empty_photo);
			(new ThumbnailLoadTask(picker.gridAdapter)).execute(cover);
		}
	}

	public final String getName()
	{
		return nameView.getText().toString();
	}

	final MultiImagePicker picker;
	private final ImageView coverView;
	private final TextView nameView;
	private final TextView countView;
	int index;
}
