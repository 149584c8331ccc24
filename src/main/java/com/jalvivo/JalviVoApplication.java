/*
 * Holds one Handler and a string-keyed map of BluetoothService objects at application level, read
 * and replaced through plain getters and setters.
 */
package com.jalvivo;

import android.app.Application;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class JalviVoApplication extends Application {

	private Handler mHandler;
	private Map<String, BluetoothService> bluetoothServiceMap = new HashMap<String, BluetoothService>();

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Returns the map itself, not a copy, so changes one caller makes are seen by later callers.
	 */
	public Map<String, BluetoothService> getBluetoothServiceMap() {
		return bluetoothServiceMap;
	}

	public void setBluetoothServiceMap(
			Map<String, BluetoothService> bluetoothServiceMap) {
		this.bluetoothServiceMap = bluetoothServiceMap;
	}

}
