package com.google.ads.mediation.admob;

/**
 * Stand-in for the mobile ads SDK, which no package registry here serves: only what MainActivity
 * calls. See README.
 */
public class AdMobAdapter {
}
