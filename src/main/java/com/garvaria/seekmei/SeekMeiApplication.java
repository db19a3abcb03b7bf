package com.garvaria.seekmei;

import android.app.Application;
import android.content.Context;

import com.a.a.b.f_2;
import com.a.a.b.g_2;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;

public class SeekMeiApplication extends Application {
	
	/**
	 * Holds the application itself. It is null until onCreate runs.
	 */
	public static Context instance;

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		FrontiaApplication.initFrontiaApplication(this);
		
		// Built and installed once per process in onCreate, before SDKInitializer runs.
		g_2 configuration = new com.a.a.b.i(getApplicationContext())
			.a()
			.b()
			.a(new com.a.a.a.a.b.c())
			.c()
			.a(com.a.a.b.a.h.LIFO)
			.d()
			.e();
		f_2.a().a(configuration);
		
		SDKInitializer.initialize(getApplicationContext());
	}
	
}
