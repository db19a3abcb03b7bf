/*
 * Parses the request's cookie header into a name-to-value map whose names iteration walks. It can
 * also write its entries to a response as Set-Cookie headers.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Cookies implements Iterable<String> {

    final HttpServer server;
	private HashMap<String, String> cookies;
    private ArrayList<Cookie> entries;

    public Cookies(final HttpServer server, Map<String, String> httpHeaders) {
    	this.server = server;
        // The header is looked up only under the exact key "cookie".
        String raw = httpHeaders.get("cookie");
        cookies = new HashMap<String, String>();
        entries = new ArrayList<Cookie>();
        if (raw != null) {
            String[] rawList = raw.split(";");
            for (String el : rawList) {
                // Pairs are split on ';' and then '='. A pair with no '=', an empty value or a
                // second '=' is dropped; for example, "a=1; b; c=x=y" keeps only a.
                String[] rawCookie = el.trim().split("=");
                if (rawCookie.length == 2) {
                    cookies.put(rawCookie[0], rawCookie[1]);
                }
            }
        }
    }

    public final void applyTo(JsonResponse response) {
        for (Cookie cookie : entries) {
            // Each entry becomes "name=value; expires=..." and is added as its own Set-Cookie
            // header.
            String output = String.format("%s=%s; expires=%s", cookie.name, cookie.value, cookie.expires);
            response.addHeader("Set-Cookie", output);
        }
    }

    @Override
    public final Iterator<String> iterator() {
        return cookies.keySet().iterator();
    }
}
