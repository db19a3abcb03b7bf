package com.garvaria.seekmei.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * Decodes one image file small, keeps it in the picker's cache and shows it on the views tagged
 * with its path.
 */
final class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap>
{

	ThumbnailLoadTask(ImageGridAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * Halves the image while its longer side is at least twice maxSize; null when the file does not
	 * decode.
	 */
	static Bitmap decode(String path, int maxSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize >= maxSize * 2)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	protected final Bitmap doInBackground(String... paths)
	{
		path = paths[0];
		Bitmap bitmap = decode(path, 160);
		// A cancelled task still fills the cache, so its work is not lost.
		if (bitmap != null)
			adapter.picker.bitmapCache.put(path, bitmap);
		return bitmap;
	}

	protected final void onCancelled(Bitmap bitmap)
	{
		adapter.loadingTasks.remove(this);
	}

	protected final void onPostExecute(Bitmap bitmap)
	{
		adapter.loadingTasks.remove(this);
		if (bitmap != null)
		{
			show(adapter.picker.gridView, bitmap);
			show(adapter.picker.folderListView, bitmap);
		}
	}

	private void show(View list, Bitmap bitmap)
	{
		ImageView imageView = (ImageView)list.findViewWithTag(path);
		if (imageView != null)
			imageView.setImageBitmap(bitmap);
	}

	final ImageGridAdapter adapter;
	private String path;
}
