package com.ixlerel.dev14664.app832671;

import android.os.AsyncTask;

/**
 * A cancellable background lookup that hands its result to a listener on the main thread. The
 * screens keep the running one in a field to cancel it when the progress dialog is cancelled.
 */
public abstract class LoadTask<T> extends AsyncTask<Object, Void, T> {

    private final AsyncTaskCompleteListener<T> listener;

    protected LoadTask(AsyncTaskCompleteListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Runs only for a task that was not cancelled, so a cancelled lookup reports nothing.
     */
    @Override
    protected void onPostExecute(T result) {
        listener.onTaskComplete(result);
    }
}
