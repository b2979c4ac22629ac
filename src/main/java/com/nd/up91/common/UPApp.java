package com.nd.up91.common;

import android.app.Application;

/**
 * The application; getInstance() gives it to code without a context of its own.
 */
public class UPApp extends Application {

	private static UPApp sInstance;

	public static UPApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}
}
