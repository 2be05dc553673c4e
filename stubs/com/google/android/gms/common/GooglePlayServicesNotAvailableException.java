/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served as a package). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
