/* Stand-in for Play in-app review (the Play Store service, not rebuilt here): plain code that lets the app run. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
