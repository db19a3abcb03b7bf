// Stand-in for the image loader's configuration builder com.a.a.b.i: chained option setters and e() that builds the g_2 configuration. The app loads no image through the loader, so no option is kept.
package com.a.a.b;

import android.content.Context;

public final class i {
	public i(Context context) {
	}

	public i a() {
		return this;
	}

	public i b() {
		return this;
	}

	public i c() {
		return this;
	}

	public i d() {
		return this;
	}

	public i a(com.a.a.a.a.b.c part) {
		return this;
	}

	public i a(com.a.a.b.a.h order) {
		return this;
	}

	public g_2 e() {
		return new g_2();
	}
}
