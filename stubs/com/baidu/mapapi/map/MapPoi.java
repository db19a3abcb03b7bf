// Stand-in for the Baidu map SDK's MapPoi: the type of a tapped map POI; this map draws no POIs, so none is ever handed out.
package com.baidu.mapapi.map;

public class MapPoi {
}
