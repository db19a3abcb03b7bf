// Stand-in for the image loader's class com.a.a.a.a.b.c: the part handed to the configuration builder's a(...), kept there as given.
package com.a.a.a.a.b;

public class c {
}
