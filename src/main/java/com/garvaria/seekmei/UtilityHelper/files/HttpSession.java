/*
 * Parses a request by hand from a buffered stream: the request line, headers up to a blank line,
 * query params cut from the URI, then a body of exactly Content-Length bytes. The server builds
 * the response, cookies are applied from the request headers, and the answer is written keep-alive
 * unless the client asked to close. Temp files are cleared after every request, whether it
 * returned or threw.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one request per execute() from a connection, lets the server answer it and writes the
 * answer. The end of the stream, or a request that asks to close, ends the connection with a
 * SocketException "NanoHttpd Shutdown".
 */
final class HttpSession {
	private final HttpServer server;
	private final TempFileManager tempFileManager;
	private final InputStream input;
	private final OutputStream output;

	HttpSession(HttpServer server, TempFileManager tempFileManager, InputStream input, OutputStream output, InetAddress remoteAddress) {
		this.server = server;
		this.tempFileManager = tempFileManager;
		// Buffering matters because readLine pulls one byte per read().
		this.input = new BufferedInputStream(input);
		this.output = output;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Stops at LF and drops every CR, so CRLF and bare LF both end a line.
		while ((c = input.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		// Returns null only at end of stream with nothing read; a last line without a newline is
		// still returned.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("UTF-8");
	}

	void execute() throws IOException {
		try {
			String requestLine = readLine();
			if (requestLine == null) {
				throw new SocketException("NanoHttpd Shutdown");
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			// Names are trimmed and lowercased and values trimmed; a line with no colon, or a
			// colon first, is ignored, and a repeated name keeps its last value.
			while ((line = readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			// A request line without a target gets a 400 answer, and the connection ends.
			if (parts.length < 2) {
				new JsonResponse(Status.BAD_REQUEST, "text/plain", "Bad Request").send(output, false);
				throw new SocketException("NanoHttpd Shutdown");
			}
			String uri = parts[1];
			String queryString = null;
			Map<String, String> params = new HashMap<String, String>();
			int mark = uri.indexOf('?');
			if (mark >= 0) {
				queryString = uri.substring(mark + 1);
				uri = uri.substring(0, mark);
				for (String pair : queryString.split("&")) {
					int eq = pair.indexOf('=');
					// Pairs with no "=" or an empty name are skipped: for "a=1&b&=2" only a is
					// kept. A repeated name keeps its last value.
					if (eq > 0) {
						params.put(HttpServer.urlDecode(pair.substring(0, eq)), HttpServer.urlDecode(pair.substring(eq + 1)));
					}
				}
			}
			// The path is decoded only after the query is cut off, so an encoded %3F stays in the
			// path instead of starting a query.
			uri = HttpServer.urlDecode(uri);
			String contentLength = headers.get("content-length");
			// A missing header means an empty body; a non-numeric value throws
			// NumberFormatException out of execute.
			byte[] body = new byte[contentLength == null ? 0 : Integer.parseInt(contentLength)];
			int read = 0;
			// Loops because one read may return fewer bytes than asked; a stream that ends early
			// ends the connection.
			while (read < body.length) {
				int n = input.read(body, read, body.length - read);
				if (n == -1) {
					throw new SocketException("NanoHttpd Shutdown");
				}
				read += n;
			}
			JsonRequest request = new JsonRequest(parts[0], uri, queryString, params, headers, new String(body, StandardCharsets.UTF_8));
			JsonResponse response = server.serve(request);
			new Cookies(server, headers).applyTo(response);
			// Any Connection value other than "close", or none at all, keeps the connection open.
			boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"));
			response.send(output, keepAlive);
			if (!keepAlive) {
				throw new SocketException("NanoHttpd Shutdown");
			}
		} finally {
			tempFileManager.clear();
		}
	}
}
