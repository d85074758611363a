package com.ixlerel.dev14664.app832671;

/**
 * Receives the result of a LoadTask on the main thread; the track-info lookups report through it.
 */
public interface AsyncTaskCompleteListener<T> {

    /**
     * The task's result; null when the lookup failed.
     */
    void onTaskComplete(T result);
}
