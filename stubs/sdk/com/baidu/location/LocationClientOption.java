// Stand-in for the Baidu location SDK: the options LocationClient is given; ignored, the
// stand-in reports one fix per start whatever they say.
package com.baidu.location;

public class LocationClientOption {
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
