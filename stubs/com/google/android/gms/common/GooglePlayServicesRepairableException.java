/* Stand-in for Google Play services' GooglePlayServicesRepairableException (not served as a package). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
