// Stand-in for the Baidu map SDK: a marker icon (this stand-in draws no map, so it keeps no image).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
