// Stand-in for the Baidu location SDK's LocationClientOption: which providers LocationClient may use and how often it reports.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	/**
	 * With true, the GPS provider is asked as well as the network one.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Android gives WGS84 coordinates and the stand-in converts none.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; below 1000 the client reports one fix and stops.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
