/* Stand-in for the Google Mobile Ads SDK (not served as a package): plain code that lets the app run. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
