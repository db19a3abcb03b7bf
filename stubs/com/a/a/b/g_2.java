// Stand-in for the image loader's configuration com.a.a.b.g_2: the settings the builder i collected, kept as given.
package com.a.a.b;

import android.content.Context;

public final class g_2 {
	final Context context;
	final boolean a;
	final boolean b;
	final boolean c;
	final boolean d;
	final com.a.a.a.a.b.c part;
	final com.a.a.b.a.h order;

	g_2(i builder) {
		context = builder.context;
		a = builder.a;
		b = builder.b;
		c = builder.c;
		d = builder.d;
		part = builder.part;
		order = builder.order;
	}
}
