/*
 * Shows the images of the picker's selected folder as ImageItemView cells and loads their
 * thumbnails lazily. getView fills each cell from the picker's bitmap cache, or with an empty
 * placeholder, and tags its ImageView with the file path. loadRange then starts a
 * ThumbnailLoadTask for each uncached visible path, or sets a cached bitmap on the view found by
 * that tag. The adapter is the grid's scroll listener: the first scroll callback with visible
 * items triggers a load, an idle state reloads the visible range, and any other state cancels the
 * tasks and re-arms the first-load flag.
 */
package com.garvaria.seekmei.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garvaria.seekmei.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class ImageGridAdapter extends ArrayAdapter
	implements android.widget.AbsListView.OnScrollListener
{

	public ImageGridAdapter(MultiImagePicker picker, Context context)
	{
		super(context, 0);
		loadPending = true;
		loadingTasks = new HashSet();
		this.picker = picker;
		// The picker's gridView must already exist here, because the adapter hooks its scroll
		// events in the constructor.
		picker.gridView.setOnScrollListener(this);
	}

	private void loadRange(int start, int count)
	{
		try
		{
			// Indexes past the folder's size are skipped; any exception is logged and stops the
			// rest of the range.
			ArrayList<ImageEntry> images = picker.folders.get(picker.selectedFolder);
			int index = start;
			while (index < start + count)
			{
				if (index < images.size())
				{
					String filePath = images.get(index).path;
					Bitmap bitmap = picker.getCachedBitmap(filePath);
					if (bitmap == null)
					{
						ThumbnailLoadTask loadTask = new ThumbnailLoadTask(this);
						loadingTasks.add(loadTask);
						loadTask.execute(filePath);
					} else
					{
						// Finds the on-screen ImageView by the path tag set in getView; a recycled
						// cell now showing another path does not match.
						ImageView imageView = (ImageView)picker.gridView.findViewWithTag(filePath);
						if (imageView != null && bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				}
				index++;
			}
		} catch (Exception e)
		{
			MultiImagePicker.logMessage(e.getMessage());
			e.printStackTrace();
		}
	}

	public final void cancelAllTasks()
	{
		// Re-arms the first-load flag so that the next onScroll with visible items loads again.
		// cancel(false) does not interrupt a load that is already running, and the tasks stay in
		// the set.
		loadPending = true;
		if (loadingTasks != null)
		{
			ThumbnailLoadTask task;
			for (Iterator it = loadingTasks.iterator(); it.hasNext(); task.cancel(false))
				task = (ThumbnailLoadTask)it.next();

		}
	}

	public final int getCount()
	{
		ArrayList<ImageEntry> images = picker.folders.get(picker.selectedFolder);
		// A null folder list counts as zero items.
		return images != null ? images.size() : 0;
	}

	public final Object getItem(int position)
	{
		ArrayList<ImageEntry> images = picker.folders.get(picker.selectedFolder);
		return images.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ImageItemView itemView;
		// convertView is reused only if it is an ImageItemView; a failed cast falls back to a new
		// cell.
		if (convertView == null)
			itemView = null;
		else
			try
			{
				itemView = (ImageItemView)convertView;
			} catch (Exception e)
			{
				itemView = null;
			}
		if (itemView == null)
			itemView = new ImageItemView(picker);
		ImageView imageView = itemView.imageView;
		ImageEntry imageEntry = (ImageEntry)getItem(position);
		String filePath = imageEntry.path;
		// loadRange uses this tag to find the view again once its thumbnail is cached.
		imageView.setTag(filePath);
		Bitmap bitmap = picker.getCachedBitmap(filePath);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.empty_photo);
		itemView.setChecked(imageEntry.selected);
		return itemView;
	}

	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		// the first scroll callback with visible items triggers the initial thumbnail load
		if (loadPending && visibleItemCount > 0)
		{
			loadRange(firstVisibleItem, visibleItemCount);
			loadPending = false;
		}
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Thumbnails load only after scrolling stops, and any scrolling cancels pending loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			loadRange(firstVisible, visibleCount);
		else
		{
			cancelAllTasks();
			MultiImagePicker.logMessage("read img cancelAllTasks.");
		}
	}

	final MultiImagePicker picker;
	private boolean loadPending;
	private int firstVisible;
	private int visibleCount;
	Set loadingTasks;
}
