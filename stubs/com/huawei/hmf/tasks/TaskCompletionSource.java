// Stand-in for the Huawei HMS task library (hmf-tasks), written for this app: the producer side
// of a Task. The stand-in HMS calls complete their tasks through it, and tests may use it too.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SourceTask<TResult> task = new SourceTask<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null, false);
    }

    public void setException(Exception exception) {
        task.finish(null, exception, false);
    }

    /** Marks the task cancelled; returns false if it had already finished. */
    public boolean setCanceled() {
        return task.finish(null, null, true);
    }

    private static final class SourceTask<TResult> extends Task<TResult> {

        private final Object lock = new Object();
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private boolean canceled;
        private TResult result;
        private Exception exception;

        boolean finish(TResult value, Exception error, boolean cancel) {
            List<OnCompleteListener<TResult>> pending;
            synchronized (lock) {
                if (complete) {
                    if (cancel) {
                        return false;
                    }
                    throw new IllegalStateException("Task is already complete");
                }
                complete = true;
                canceled = cancel;
                result = value;
                exception = error;
                pending = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (OnCompleteListener<TResult> listener : pending) {
                dispatch(listener);
            }
            return true;
        }

        private void dispatch(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        }

        @Override
        public boolean isComplete() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && !canceled && exception == null;
            }
        }

        @Override
        public boolean isCanceled() {
            synchronized (lock) {
                return canceled;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) {
                    throw new IllegalStateException("Task is not yet complete");
                }
                if (exception != null) {
                    throw new IllegalStateException("Task failed", exception);
                }
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            boolean runNow;
            synchronized (lock) {
                runNow = complete;
                if (!runNow) {
                    listeners.add(listener);
                }
            }
            if (runNow) {
                dispatch(listener);
            }
            return this;
        }
    }
}
