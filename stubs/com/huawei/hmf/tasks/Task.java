// Stand-in for the Huawei HMS task library (hmf-tasks), written for this app: the result of an
// asynchronous HMS call. Completion listeners run on the main thread.
package com.huawei.hmf.tasks;

/**
 * The HMS Task also has addOnSuccessListener and addOnFailureListener; this has neither.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result of a successful task; throws IllegalStateException if it has not finished. */
    public abstract TResult getResult();

    /** The failure of an unsuccessful task, or null. */
    public abstract Exception getException();

    /** Runs the listener on the main thread once the task has finished (at once if it has). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
