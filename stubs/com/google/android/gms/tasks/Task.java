// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the result of an
// asynchronous operation, here only the members the app calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Calls the listener once the task is complete (at once if it already is). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
