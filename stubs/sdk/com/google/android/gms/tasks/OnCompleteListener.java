package com.google.android.gms.tasks;

/** Stand-in for the Play services OnCompleteListener, which is not served here. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
