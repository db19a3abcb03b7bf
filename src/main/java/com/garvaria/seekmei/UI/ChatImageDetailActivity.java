package com.garvaria.seekmei.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaria.seekmei.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the intent's "images" (String[] of file paths, file:// or http(s) urls) one page each in
 * an ImageViewEx, starting at the "index" extra. A single tap shows or hides the detail layout
 * with the page number.
 */
public class ChatImageDetailActivity extends Activity
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_detail);
		images = getIntent().getStringArrayExtra("images");
		if (images == null)
			images = new String[0];
		detailLayout = findViewById(R.id.image_detail_layout);
		indexView = (TextView)findViewById(R.id.image_index);
		ViewPager pager = (ViewPager)findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			public void onPageSelected(int position)
			{
				showIndex(position);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
		showIndex(pager.getCurrentItem());
	}

	public void toggleImageDetailLayout()
	{
		detailLayout.setVisibility(detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	final void showIndex(int position)
	{
		indexView.setText(getString(R.string.image_index, Integer.valueOf(position + 1), Integer.valueOf(images.length)));
	}

	/**
	 * Decodes the image off the main thread; the view gets it, and fits it on its next layout, once
	 * it is there.
	 */
	final void loadImage(final ImageView imageView, final String image)
	{
		(new Thread() {

			public void run()
			{
				Bitmap bitmap = null;
				try
				{
					if (image.startsWith("http://") || image.startsWith("https://"))
					{
						InputStream in = (new URL(image)).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else
						bitmap = ThumbnailLoadTask.decode(image.startsWith("file://") ? image.substring(7) : image, 1024);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				if (result != null)
					runOnUiThread(new Runnable() {

						public void run()
						{
							imageView.setImageBitmap(result);
						}
					});
			}
		}).start();
	}

	final class ImagePagerAdapter extends PagerAdapter
	{

		public final int getCount()
		{
			return images.length;
		}

		public final boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public final Object instantiateItem(ViewGroup container, int position)
		{
			ImageViewEx imageView = new ImageViewEx(ChatImageDetailActivity.this);
			// Clickable, it takes the whole gesture from ACTION_DOWN on, so its gesture detector sees
			// the tap end and confirms it.
			imageView.setClickable(true);
			container.addView(imageView);
			loadImage(imageView, images[position]);
			return imageView;
		}

		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
	}

	String images[];
	View detailLayout;
	TextView indexView;
}
