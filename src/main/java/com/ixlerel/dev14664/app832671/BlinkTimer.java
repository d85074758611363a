package com.ixlerel.dev14664.app832671;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable every 500 ms on the main thread between start() and stop(); the screens use
 * it to blink the current time while playback is paused.
 */
public class BlinkTimer {

    private static final long INTERVAL_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkTimer(Runnable task) {
        this.task = task;
    }

    /**
     * Starts ticking, the first tick after one interval. The screens call this again on every
     * Paused broadcast and reconnect, so a pending tick is dropped first to keep one chain.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
