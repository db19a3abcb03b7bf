/*
 * Holds one cookie's name, value and expiry text, which Cookies.applyTo formats into a Set-Cookie
 * header.
 */
package com.garvaria.seekmei.UtilityHelper.files;

public final class Cookie {
	String value;
	String name;
	String expires;
}
