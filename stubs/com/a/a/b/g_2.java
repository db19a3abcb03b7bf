// Stand-in for the image loader's configuration com.a.a.b.g_2, which the builder i makes and f_2 takes.
package com.a.a.b;

public final class g_2 {
}
