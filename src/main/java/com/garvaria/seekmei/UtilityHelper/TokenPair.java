package com.garvaria.seekmei.UtilityHelper;

/**
 * Two objects registered together under a random key.
 */
public final class TokenPair {
	public final String key;
	public final Object first;
	public final Object second;

	TokenPair(String key, Object first, Object second) {
		this.key = key;
		this.first = first;
		this.second = second;
	}
}
