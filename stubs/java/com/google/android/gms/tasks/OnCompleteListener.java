/*
 * Stand-in for Google Play services' tasks OnCompleteListener (Play services AARs can't be had here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
