/*
 * Sets up process-wide services when the application starts. It stores itself in a static field,
 * then initializes the push platform, the shared image loader and the map SDK, in that order.
 */
package com.garvaria.seekmei;

import android.app.Application;
import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SeekMeiApplication extends Application {
	
	public static Context instance;

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		FrontiaApplication.initFrontiaApplication(this);
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(configuration);
		
		SDKInitializer.initialize(getApplicationContext());
	}
	
}
