package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for the Play services Task, which is not served here. Every task of the stand-ins is
 * complete when it is made, so a listener added to it is called at once.
 */
public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    /** A completed task: successful with the result when exception is null, else failed. */
    public Task(final TResult result, final Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(mResult);
        }
        return this;
    }
}
