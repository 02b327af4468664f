// Stand-in for the Baidu map SDK: an overlay kept by BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
	private int zIndex;

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
}
