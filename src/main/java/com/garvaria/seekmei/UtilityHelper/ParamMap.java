package com.garvaria.seekmei.UtilityHelper;

import java.util.HashMap;

/**
 * Named values handed between the request proxy, the bridge and the audio listeners.
 */
public class ParamMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
