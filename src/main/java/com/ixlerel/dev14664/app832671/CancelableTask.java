package com.ixlerel.dev14664.app832671;

/**
 * A piece of work that another thread may ask to stop. The work polls isCancelled() and returns
 * early once it is true.
 */
public interface CancelableTask {

    void cancel();

    boolean isCancelled();
}
