package com.garvaria.seekmei.UI;

/**
 * One image of MultiImagePicker: its file path and whether it is checked.
 */
final class ImageEntry
{

	ImageEntry(String path)
	{
		this.path = path;
	}

	final String path;
	boolean selected;
}
