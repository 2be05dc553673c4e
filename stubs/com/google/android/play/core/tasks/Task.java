/* Stand-in for Play in-app review (the Play Store service, not rebuilt here): plain code that lets the app run. */
package com.google.android.play.core.tasks;

/** A task that is complete when made: each listener is called at once. */
public class Task<ResultT> {
    private final boolean successful;
    private final ResultT result;

    public Task(boolean successful, ResultT result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        // Play tasks call back later, on the main thread.
        listener.onComplete(this);
        return this;
    }
}
