// Stand-in for the image loader's enum com.a.a.b.a.h: the order in which queued image loads run.
package com.a.a.b.a;

public enum h {
	FIFO,
	LIFO
}
