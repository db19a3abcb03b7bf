/*
 * Two mutable static base URLs: a remote site and a loopback server.
 */
package com.garvaria.seekmei;

public final class AppUrls {
	
	public static String siteUrl = "http://www.site.example";
	
	public static String localServerUrl = "http://127.0.0.1:16888";

}
