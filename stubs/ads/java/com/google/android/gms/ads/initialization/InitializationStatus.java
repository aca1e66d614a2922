package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the mobile ads SDK, which no package registry here serves: only what MainActivity
 * calls. See README.
 */
public interface InitializationStatus {
}
