/*
 * Keeps the device chosen in the app for the whole process; ReadNfcActivity sets it, and it stays
 * null until then.
 */
package com.drataro.scanapp;

import android.app.Application;

import com.ricoh.mobilesdk.DeviceInfo;

public class SampleApplication extends Application {
	// Device currently selected in the app
	private DeviceInfo mDeviceInfo;

	public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
		mDeviceInfo = deviceInfo;
	}

	public DeviceInfo getCurrentDeviceInfo() {
		return mDeviceInfo;
	}
}
