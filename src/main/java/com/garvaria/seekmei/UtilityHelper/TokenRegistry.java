package com.garvaria.seekmei.UtilityHelper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Process-wide registry of token pairs. find looks a pair up, take removes and returns it.
 */
public final class TokenRegistry {
	private static final HashMap<String, TokenPair> pairs = new HashMap<String, TokenPair>();

	public static synchronized TokenPair create(Object first, Object second) {
		TokenPair pair = new TokenPair(UUID.randomUUID().toString().replace("-", ""), first, second);
		pairs.put(pair.key, pair);
		return pair;
	}

	public static synchronized TokenPair find(String key) {
		return pairs.get(key);
	}

	public static synchronized TokenPair take(String key) {
		return pairs.remove(key);
	}
}
