package com.ixlerel.dev14664.app832671;

/**
 * The plain CancelableTask: a flag set by cancel() on one thread and read by the worker on
 * another.
 */
public class CancelFlag implements CancelableTask {

    // Volatile so the worker sees a cancel() made on the main thread without locking.
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
