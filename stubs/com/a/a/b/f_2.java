// Stand-in for the image loader's singleton com.a.a.b.f_2: takes the configuration at start; nothing in the app loads images through it.
package com.a.a.b;

public final class f_2 {
	private static final f_2 instance = new f_2();

	public static f_2 a() {
		return instance;
	}

	public void a(g_2 configuration) {
	}
}
