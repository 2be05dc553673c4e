/* Stand-in for Play in-app review (the Play Store service, not rebuilt here): plain code that lets the app run. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
