// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, which the stand-in map draws as a dot.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
