package com.garvaria.seekmei.UtilityHelper.files;

import java.io.File;
import java.io.IOException;

/**
 * The app's local server: the RequestHandler answers first (the local API), then files under the
 * web root are served, and anything else gets defaultResponse.
 */
public final class LocalServer extends HttpServer {
	private final RequestHandler handler;
	private final File root;

	public LocalServer(RequestHandler handler, File root) {
		super();
		this.handler = handler;
		this.root = root;
	}

	@Override
	public JsonResponse serve(JsonRequest request) {
		JsonResponse response = handler.onRequest(request);
		if (response == null) {
			response = serveFile(request.getUri());
		}
		if (response == null) {
			response = handler.onRequestNotFound(request);
		}
		return response == null ? defaultResponse(request) : response;
	}

	/**
	 * A file under the root, or a directory's first default index page, or a listing of a
	 * directory without one. Null when nothing under the root matches.
	 */
	private JsonResponse serveFile(String uri) {
		try {
			File f = new File(root, uri).getCanonicalFile();
			if (!(f.getPath() + File.separator).startsWith(root.getCanonicalPath() + File.separator) || !f.exists()) {
				return null;
			}
			if (f.isDirectory()) {
				for (String index : new DefaultIndexPages()) {
					if (new File(f, index).isFile()) {
						return serveFile(uri + "/" + index);
					}
				}
				StringBuilder html = new StringBuilder("<html><body>");
				for (String name : f.list(new DirectoryOnlyFilter())) {
					html.append("<a href=\"").append(name).append("/\">").append(name).append("/</a><br>");
				}
				for (String name : f.list(new FileOnlyFilter())) {
					html.append("<a href=\"").append(name).append("\">").append(name).append("</a><br>");
				}
				return new JsonResponse(Status.OK, "text/html", html.append("</body></html>").toString());
			}
			return new JsonResponse(Status.OK, mimeTypeOf(f.getName()), new SizedFileInputStream(f, f.length()), f.length());
		} catch (IOException e) {
			return null;
		}
	}

	private static String mimeTypeOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("html") || ext.equals("htm")) {
			return "text/html";
		} else if (ext.equals("js")) {
			return "application/javascript";
		} else if (ext.equals("css")) {
			return "text/css";
		} else if (ext.equals("png") || ext.equals("gif")) {
			return "image/" + ext;
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("json")) {
			return "application/json";
		}
		return "application/octet-stream";
	}
}
