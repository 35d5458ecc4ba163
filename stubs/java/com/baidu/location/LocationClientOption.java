// Stand-in for the Baidu location SDK's LocationClientOption (the stand-in client only reads the last known position, so the options are not used).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
