package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mobile ads SDK, which no package registry here serves: only what MainActivity
 * calls. See README.
 */
public class AdRequest {
	/**
	 * Public field in place of the real SDK's getNetworkExtrasBundle accessor.
	 */
	public final Map<Class<?>, Bundle> networkExtras;

	AdRequest(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	public static class Builder {
		Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(networkExtras);
		}
	}
}
