package com.garvaria.seekmei.UI;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvaria.seekmei.R;

/**
 * One cell of the picker's grid: the thumbnail, with a check mark shown while it is checked.
 */
final class ImageItemView extends FrameLayout
{

	ImageItemView(MultiImagePicker picker)
	{
		super(picker);
		LayoutInflater.from(picker).inflate(R.layout.picker_image_item, this);
		imageView = (ImageView)findViewById(R.id.picker_image);
		checkView = findViewById(R.id.picker_check);
	}

	public final boolean isChecked()
	{
		return checked;
	}

	public final void setChecked(boolean checked)
	{
		this.checked = checked;
		checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	final ImageView imageView;
	private final View checkView;
	private boolean checked;
}
