package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the mobile ads SDK, which no package registry here serves: only what MainActivity
 * calls. See README.
 */
public class MobileAds {
	static RequestConfiguration requestConfiguration = null;

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	/**
	 * Reports initialization done on the main thread.
	 */
	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		// Ignores the context and does no setup, only posting completion to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationComplete(new InitializationStatus() {});
			}
		});
	}
}
