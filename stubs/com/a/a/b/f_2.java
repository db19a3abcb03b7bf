// Stand-in for the image loader's singleton com.a.a.b.f_2: holds the configuration it was initialised with; nothing in the app loads images through it.
package com.a.a.b;

public final class f_2 {
	private static f_2 instance;
	private g_2 configuration;

	public static synchronized f_2 a() {
		if (instance == null) {
			instance = new f_2();
		}
		return instance;
	}

	/**
	 * Initialises the loader once; a later configuration is ignored.
	 */
	public synchronized void a(g_2 configuration) {
		if (this.configuration == null) {
			this.configuration = configuration;
		}
	}
}
