/*
 * Holds what HttpSession parsed from one request and hands out the very maps it was given, so a
 * caller that changes them changes the request itself. getUri and getPath return the same decoded
 * path.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed HTTP request: method, uri (path without the query), query string and its params,
 * lowercased headers and the body as text.
 */
public final class JsonRequest {
	private final String method;
	private final String uri;
	private final String queryString;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	/**
	 * A new, empty map for each request.
	 */
	private final Map<String, String> files = new HashMap<String, String>();
	private final String body;

	JsonRequest(String method, String uri, String queryString, Map<String, String> params, Map<String, String> headers, String body) {
		this.method = method;
		this.uri = uri;
		this.queryString = queryString;
		this.params = params;
		this.headers = headers;
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public String getUri() {
		return uri;
	}

	public String getPath() {
		return uri;
	}

	/**
	 * Null when the URI had no "?"; otherwise the raw, undecoded text after it, such as
	 * "a=1&b=%20".
	 */
	public String getQueryString() {
		return queryString;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getFiles() {
		return files;
	}

	public String getBody() {
		return body;
	}
}
