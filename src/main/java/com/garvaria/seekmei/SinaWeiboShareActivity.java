/*
 * Runs one Weibo share for pendingRequest, which must be set together with pendingParams before
 * launch, or the activity closes at once. It builds the share API, passes it and the request to
 * MainActivity.instance.shareToSinaWeibo, and sends responses back through handleWeiboResponse.
 */
package com.garvaria.seekmei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

public class SinaWeiboShareActivity extends Activity implements com.sina.weibo.sdk.api.a.h {
	
	public static JSONObject pendingRequest;
	public static HashMap<String, Object> pendingParams;
	public static String startFlagExtra = "WEIBO_START_FALG";
	private com.sina.weibo.sdk.api.a.i shareApi = null;

	@Override
    public final void a(com.sina.weibo.sdk.api.a.e response) {
		finish();
		// finish is called before the response is forwarded; MainActivity.instance must be live.
		MainActivity.instance.handleWeiboResponse(response);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((pendingRequest == null) || (pendingParams == null)) {
			finish();
			return;
		}
		
		// 创建微博分享接口实例
		shareApi = com.sina.weibo.sdk.api.a.q.a(this, "YOUR_WEIBO_APP_KEY");
		
		// When shareApi.a() is false, the API is rebuilt on MainActivity.instance with a
		// WeiboCancelCallback and this activity closes.
		if (!shareApi.a()) {
			shareApi = com.sina.weibo.sdk.api.a.q.a(MainActivity.instance, "YOUR_WEIBO_APP_KEY");
			shareApi.a(new WeiboCancelCallback(this));
			finish();
			return;
		}
		
		// 注册第三方应用到微博客户端中
		shareApi.b();
		
		// 当 Activity 被重新初始化时，获取客户端返回的数据
		if (savedInstanceState != null) {
			shareApi.a(getIntent(), this);
	    }
		MainActivity.instance.shareToSinaWeibo(shareApi, pendingRequest);
		try {	//make sure this activity is finished
			// Missing extras throw here and are caught, leaving the activity open.
			if ("startWeiBo".equals(this.getIntent().getExtras().getString(SinaWeiboShareActivity.startFlagExtra))) {
				finish();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareApi.a(intent, this);
	}

}
