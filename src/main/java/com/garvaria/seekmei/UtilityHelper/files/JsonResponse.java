/*
 * Carries every body as a stream plus a byte count. Text is encoded to UTF-8 first, so the count
 * is in bytes, not characters. send writes the fixed head fields, then the extra headers in the
 * order they were added, then copies and closes the stream, so each body is consumed by one send.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A status, a mime type, extra headers and a body stream of known length.
 */
public final class JsonResponse {
	public final Status status;
	public final String mimeType;
	private final InputStream data;
	private final long length;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * A 200 answer carrying JSON text.
	 */
	public JsonResponse(String json) {
		this(Status.OK, "application/json; charset=utf-8", json);
	}

	public JsonResponse(Status status, String mimeType, String text) {
		// UTF-8 bytes, so "é" counts as 2 in Content-Length.
		this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
	}

	private JsonResponse(Status status, String mimeType, byte[] bytes) {
		this(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
	}

	public JsonResponse(Status status, String mimeType, InputStream data, long length) {
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
		this.length = length;
	}

	public void addHeader(String name, String value) {
		// A repeated name replaces the earlier value but keeps its first position in the output.
		headers.put(name, value);
	}

	/**
	 * Writes the status line, the headers and the body, then closes the body stream.
	 */
	void send(OutputStream out, boolean keepAlive) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status.code).append(' ').append(status.description).append("\r\n");
		head.append("Content-Type: ").append(mimeType).append("\r\n");
		// The stated length is written, not what the stream yields, so the two must agree for a
		// keep-alive client to find where the next response starts.
		head.append("Content-Length: ").append(length).append("\r\n");
		head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		// The body is copied in 8 KB chunks until the stream ends.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = data.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		data.close();
		out.flush();
	}
}
