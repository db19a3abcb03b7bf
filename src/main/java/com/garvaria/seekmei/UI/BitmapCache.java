/*
 * LRU cache of bitmaps that measures each entry by getByteCount, so maxSize is a byte budget
 * rather than an entry count.
 */
package com.garvaria.seekmei.UI;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapCache extends LruCache
{

	BitmapCache(MultiImagePicker picker, int maxSize)
	{
		super(maxSize);
		this.picker = picker;
	}

	protected final int sizeOf(Object key, Object value)
	{
		Bitmap bitmap = (Bitmap)value;
		return bitmap.getByteCount();
	}

	final MultiImagePicker picker;
}
