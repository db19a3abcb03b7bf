/*
 * Groups the MediaStore's image paths into per-folder lists on a background ImageLoadThread;
 * FolderAdapter shows them as a list and ImageGridAdapter as a grid, while PickerStateView
 * switches between the two. Selection lives in each ImageEntry's selected flag, so the chosen set
 * is gathered by scanning every folder. Thumbnails go through one BitmapCache, created in
 * onCreate, which the views and ThumbnailLoadTask share.
 */
package com.garvaria.seekmei.UI;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaria.seekmei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lets the user check up to the intent's "maxCount" images (default 9) of the device's
 * MediaStore, folder by folder. OK returns RESULT_OK with their paths in the String[] extra
 * "files"; cancel returns RESULT_CANCELED.
 */
public class MultiImagePicker extends Activity
{

	static void logMessage(String message)
	{
		// String.valueOf makes a null message, which e.getMessage() can return, log as "null".
		Log.d("MultiImagePicker", String.valueOf(message));
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_picker);
		// Without a "maxCount" extra the limit is 9.
		maxCount = getIntent().getIntExtra("maxCount", 9);
		titleView = (TextView)findViewById(R.id.picker_title);
		confirmView = findViewById(R.id.picker_confirm);
		confirmView.setOnClickListener(new PickerConfirmListener(this));
		findViewById(R.id.picker_cancel).setOnClickListener(new PickerCancelListener(this));
		stateView = (PickerStateView)findViewById(R.id.picker_state);
		loadingView = findViewById(R.id.picker_loading);
		folderListView = (ListView)findViewById(R.id.picker_folders);
		folderAdapter = new FolderAdapter();
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new PickerFolderClickListener(this));
		gridView = (GridView)findViewById(R.id.picker_grid);
		gridAdapter = new ImageGridAdapter(this, this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new PickerImageClickListener(this));
		// An eighth of the heap is the thumbnails' byte budget.
		bitmapCache = new BitmapCache(this, (int)(Runtime.getRuntime().maxMemory() / 8L));
		// The thread starts last, once every field above is set, so its work finds the views and
		// the cache in place.
		loadThread = new ImageLoadThread(this);
		loadThread.start();
	}

	/**
	 * Run by ImageLoadThread: groups the MediaStore's images, newest first, by the folder that
	 * holds them. The lists are filled aside and published at the end, while the list views are
	 * hidden.
	 */
	final void loadFolders()
	{
		// A LinkedHashMap keeps folders in the order of their first row, and the rows come newest
		// first. Images in Camera (newest), then Download, then Camera give Camera first, then
		// Download.
		LinkedHashMap<String, ArrayList<ImageEntry>> byFolder = new LinkedHashMap<String, ArrayList<ImageEntry>>();
		Cursor cursor = null;
		try
		{
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media.DATA
			}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext())
			{
				String path = cursor.getString(0);
				if (path == null)
					continue;
				// getParent() is null for a bare file name; that folder is named "/" below.
				String folder = (new File(path)).getParent();
				if (!byFolder.containsKey(folder))
					byFolder.put(folder, new ArrayList<ImageEntry>());
				byFolder.get(folder).add(new ImageEntry(path));
			}
		} catch (Exception e)
		{
			logMessage(e.getMessage());
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		ArrayList<String> names = new ArrayList<String>();
		SparseArray<ArrayList<ImageEntry>> found = new SparseArray<ArrayList<ImageEntry>>();
		// Indices run densely from 0 and match positions in names, so folders.get(i) and
		// folderNames.get(i) describe the same folder, which FolderAdapter relies on.
		for (String folder : byFolder.keySet())
		{
			found.put(names.size(), byFolder.get(folder));
			names.add(folder == null ? "/" : (new File(folder)).getName());
		}
		// Finished collections are assigned rather than filled in place, and names go first, so
		// once folders grows, getView already finds their names.
		folderNames = names;
		folders = found;
	}

	final Bitmap getCachedBitmap(String path)
	{
		return (Bitmap)bitmapCache.get(path);
	}

	/**
	 * Gathers entries folder by folder in index order, so paths come back grouped by folder,
	 * newest first within each; before loading it returns an empty list.
	 */
	final ArrayList<ImageEntry> getSelectedImages()
	{
		ArrayList<ImageEntry> selects = new ArrayList<ImageEntry>();
		for (int i = 0; i < folders.size(); i++)
			for (ImageEntry entry : folders.valueAt(i))
				if (entry.selected)
					selects.add(entry);
		return selects;
	}

	final ArrayList<String> getSelectedPaths()
	{
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageEntry entry : getSelectedImages())
			paths.add(entry.path);
		return paths;
	}

	final class FolderAdapter extends BaseAdapter
	{

		public final int getCount()
		{
			return folders.size();
		}

		public final Object getItem(int position)
		{
			// The item is the folder's image list, not its name.
			return folders.get(position);
		}

		public final long getItemId(int position)
		{
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused only when it is a FolderItemView; setFolder rebinds every
			// field, including the cover's tag.
			FolderItemView itemView = convertView instanceof FolderItemView ? (FolderItemView)convertView : new FolderItemView(MultiImagePicker.this);
			itemView.setFolder(position, folderNames.get(position), folders.get(position));
			return itemView;
		}
	}

	/** Folder index to its images; folderNames holds their names under the same index. */
	SparseArray<ArrayList<ImageEntry>> folders = new SparseArray<ArrayList<ImageEntry>>();
	ArrayList<String> folderNames = new ArrayList<String>();
	int selectedFolder;
	int maxCount;
	/**
	 * False only while the grid is shown; PickerStateView.setState keeps it in step.
	 */
	boolean atFolderList = true;
	Thread loadThread;
	BitmapCache bitmapCache;
	PickerStateView stateView;
	View loadingView;
	ListView folderListView;
	FolderAdapter folderAdapter;
	GridView gridView;
	ImageGridAdapter gridAdapter;
	TextView titleView;
	View confirmView;
}
