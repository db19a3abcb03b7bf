// Stand-in for the image loader's configuration builder com.a.a.b.i: chained setters that switch options on or set parts, and e() that builds the g_2 configuration.
package com.a.a.b;

import android.content.Context;

public final class i {
	final Context context;
	boolean a;
	boolean b;
	boolean c;
	boolean d;
	com.a.a.a.a.b.c part;
	com.a.a.b.a.h order = com.a.a.b.a.h.FIFO;

	public i(Context context) {
		this.context = context.getApplicationContext();
	}

	public i a() {
		a = true;
		return this;
	}

	public i b() {
		b = true;
		return this;
	}

	public i c() {
		c = true;
		return this;
	}

	public i d() {
		d = true;
		return this;
	}

	public i a(com.a.a.a.a.b.c part) {
		this.part = part;
		return this;
	}

	public i a(com.a.a.b.a.h order) {
		this.order = order;
		return this;
	}

	public g_2 e() {
		return new g_2(this);
	}
}
