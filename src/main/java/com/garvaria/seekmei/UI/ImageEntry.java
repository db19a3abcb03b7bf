package com.garvaria.seekmei.UI;

/**
 * One image of MultiImagePicker: its file path and whether it is checked.
 */
final class ImageEntry
{

	ImageEntry(String path1)
	{
		path = path1;
	}

	final String path;
	boolean selected;
}
