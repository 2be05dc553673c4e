/* Stand-in for the Google Mobile Ads SDK (not served as a package): plain code that lets the app run. */
package com.google.ads.mediation.admob;

/** The AdMob network itself, named in network extras and as the mediation adapter. */
public class AdMobAdapter {
}
