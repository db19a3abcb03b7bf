/*
 * Lets the user fix a location on a map and hands it back to the caller as Intent extras. Location
 * fixes arrive every 1000 ms. The first fix recentres the map, and each changed position saves a
 * map snapshot and starts a reverse geocode; a map tap also starts a reverse geocode. A
 * reverse-geocode result becomes addressHead and poiList, refreshes the list adapter and posts a
 * PerformFirstItemClick after 500 ms. onClick is reached from both buttons and from the back key;
 * it packs the selected POI's address, the latest fix and the latest snapshot path into the result
 * and finishes.
 */
package com.garvaria.seekmei.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garvaria.seekmei.FileUtils;
import com.garvaria.seekmei.R;

import java.io.File;
import java.util.ArrayList;

public class AddressesSelector extends Activity
	implements android.view.View.OnClickListener, BDLocationListener, BaiduMap.OnMapClickListener, BaiduMap.SnapshotReadyCallback, OnGetGeoCoderResultListener
{

	/**
	 * These defaults hold until onCreate and the callbacks fill them in: no POI selected, empty
	 * strings, and NaN initial coordinates.
	 */
	public AddressesSelector()
	{
		firstLocate = true;
		addressHead = "";
		poiList = new ArrayList();
		selectedIndex = -1;
		taskId = "";
		initAddress = "";
		initLatitude = Double.NaN;
		initLongitude = Double.NaN;
	}

	public void onClick(View v)
	{
		String addressDetail;
		double latitude;
		double longitude;
		double altitude;
		double direction;
		int result;
		Intent data;
		// The bounds check covers the initial -1 and an index left over after a new geocode result
		// shrinks poiList; both give an empty address detail.
		if (selectedIndex >= 0 && selectedIndex < poiList.size())
		{
			PoiInfo info = poiList.get(selectedIndex);
			addressDetail = info.address != null ? info.address : "";
		} else
		{
			addressDetail = "";
		}
		// Before the first fix all four values are NaN, which a caller can detect with
		// Double.isNaN.
		if (currentLocation != null)
		{
			latitude = currentLocation.getLatitude();
			longitude = currentLocation.getLongitude();
			altitude = currentLocation.getAltitude();
			direction = currentLocation.getDirection();
		} else
		{
			longitude = Double.NaN;
			latitude = Double.NaN;
			direction = Double.NaN;
			altitude = Double.NaN;
		}
		data = new Intent();
		data.putExtra("taskId", taskId);
		data.putExtra("address_head", addressHead != null ? addressHead : "");
		data.putExtra("address_detail", addressDetail);
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		data.putExtra("altitude", altitude);
		data.putExtra("direction", direction);
		// Stays RESULT_CANCELED except when OK is pressed with a non-empty address detail,
		// which gives RESULT_OK.
		result = RESULT_CANCELED;
		// An empty snapshotfile means no snapshot has been saved yet.
		data.putExtra("snapshotfile", snapshotPath != null ? snapshotPath : "");
		// "code": -1 for back, 0 for a confirmed address, Integer.MIN_VALUE when nothing was selected
		switch (v.getId())
		{
		case R.id.back:
			data.putExtra("code", -1);
			break;

		case R.id.OK:
			data.putExtra("code", addressDetail.length() != 0 ? 0 : Integer.MIN_VALUE);
			if (addressDetail.length() != 0)
				result = RESULT_OK;
			break;

		// A click on any other view returns without setting a result or finishing.
		default:
			return;
		}
		setResult(result, data);
		finish();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresses_selector);
		// getExtras() is used unchecked, so the launching Intent must carry extras; a missing
		// coordinate reads as 0.0 from the Bundle and replaces the NaN default.
		taskId = getIntent().getExtras().getString("taskId");
		initAddress = getIntent().getExtras().getString("initAddress");
		initLatitude = getIntent().getExtras().getDouble("initLatitude");
		initLongitude = getIntent().getExtras().getDouble("initLongitude");
		taskId = taskId != null ? taskId : "";
		initAddress = initAddress != null ? initAddress : "";
		listView = (ListView)findViewById(R.id.addrListView);
		adapter = new AddressAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AddressItemClickListener(this));
		Button back = (Button)findViewById(R.id.back);
		Button ok = (Button)findViewById(R.id.OK);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		mapView = (MapView)findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapClickListener(this);
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes are requested in bd09ll coordinates every 1000 ms and are delivered to
		// onReceiveLocation.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	protected void onDestroy()
	{
		// Releases the location client and the geocoder before the map; setting mapView to null
		// makes a late onReceiveLocation skip its work.
		locationClient.stop();
		geoCoder.destroy();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	public void onGetGeoCodeResult(GeoCodeResult result)
	{
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		// A null or failed result leaves the previous address head and list in place.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			return;
		String head = result.getAddress();
		String circle = result.getBusinessCircle();
		LatLng latlng;
		addressHead = head != null ? head : "";
		latlng = result.getLocation();
		poiList.clear();
		// A non-empty business circle becomes a synthetic first entry at the geocoded location and
		// pushes the real POIs down by one; for example, a circle plus 5 POIs gives 6 rows.
		if (circle != null && circle.length() != 0)
		{
			PoiInfo info = new PoiInfo();
			info.address = circle;
			info.location = latlng;
			poiList.add(info);
		}
		// A place with no POIs around it has a null POI list.
		if (result.getPoiList() != null)
			poiList.addAll(result.getPoiList());
		// Refreshes the list; a PerformFirstItemClick for this activity is then posted to the main
		// looper to run 500 ms later.
		adapter.notifyDataSetChanged();
		(new Handler(Looper.getMainLooper())).postDelayed(new PerformFirstItemClick(this), 500L);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Routing back through the back button sets the result before default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onClick(findViewById(R.id.back));
		return super.onKeyDown(keyCode, event);
	}

	public void onMapClick(LatLng latLng)
	{
		// A tap only refreshes the address list; the returned coordinates and snapshot still come
		// from the device's latest fix.
		geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));
	}

	public boolean onMapPoiClick(MapPoi mappoi)
	{
		return false;
	}

	protected void onPause()
	{
		// The MapView's pause, resume and destroy calls are forwarded in step with the activity
		// lifecycle.
		mapView.onPause();
		super.onPause();
	}

	public void onReceiveLocation(BDLocation location)
	{
		Log.d(getClass().getSimpleName(), "onReceiveLocation: " + location);
		if (location != null && mapView != null)
		{
			currentLocation = location;
			// Feeds the fix's accuracy radius, direction and coordinates to the map's location
			// layer.
			MyLocationData locData = (new MyLocationData.Builder()).accuracy(location.getRadius()).direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// Only the first fix recentres the map; later fixes update the marker without moving
			// the view.
			if (firstLocate)
			{
				firstLocate = false;
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(status);
			}
			// The comparison is exact, so any change in coordinates, however small, triggers a new
			// snapshot and geocode, while a repeated identical fix triggers neither.
			if (lastLatLng == null || lastLatLng.latitude != ll.latitude || lastLatLng.longitude != ll.longitude)
			{
				lastLatLng = ll;
				baiduMap.snapshot(this);
				geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(ll));
			}
		}
	}

	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	public void onSnapshotReady(Bitmap bitmap)
	{
		// On a failed save the temp file is deleted and the previous snapshotPath, possibly none,
		// is kept; a saved one replaces the previous file.
		if (bitmap != null)
		{
			File file = FileUtils.createTempFile("jpg");
			if (!FileUtils.saveBitmap(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG))
				file.delete();
			else
			{
				if (snapshotPath != null)
					(new File(snapshotPath)).delete();
				snapshotPath = file.getAbsolutePath();
			}
		}
	}

	private MapView mapView;
	BaiduMap baiduMap;
	private LocationClient locationClient;
	private GeoCoder geoCoder;
	private boolean firstLocate;
	/**
	 * Latest fix; onClick reads it for the returned coordinates.
	 */
	private BDLocation currentLocation;
	private LatLng lastLatLng;
	/**
	 * Absolute path of the most recently saved snapshot; the older file is deleted when a new one
	 * is saved.
	 */
	private String snapshotPath;
	private String addressHead;
	/**
	 * Rows of the latest reverse geocode. Like baiduMap, selectedIndex and listView, it is
	 * package-private, so other classes in the package can reach it.
	 */
	ArrayList<PoiInfo> poiList;
	/**
	 * Index into poiList, -1 when nothing is selected; this class only reads it.
	 */
	int selectedIndex;
	ListView listView;
	private AddressAdapter adapter;
	private String taskId;
	private String initAddress;
	private double initLatitude;
	private double initLongitude;
}
