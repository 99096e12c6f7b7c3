/*
 * Runs one callback on the main thread, either once after a delay or repeatedly at a fixed period.
 * Each instance holds at most one pending runnable, and starting either kind of timer first
 * cancels the previous one.
 */
package com.cy.hd_card.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时器，回调在主线程执行
 */
public class TimerUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    /**
     * 延时执行一次
     */
    public void startTimer(long delay, final TimerCallBack callBack) {
        killTimer();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback runs, so a later killTimer does nothing and the
                // callback may start a new timer.
                runnable = null;
                callBack.callback();
            }
        };
        handler.postDelayed(runnable, delay);
    }

    /**
     * 按周期重复执行
     */
    public void startInterval(final long period, final TimerCallBack callBack) {
        killTimer();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The next run is queued before the callback, so a killTimer called inside the
                // callback removes that queued run and stops the interval. With a period of 1000,
                // runs happen about every 1000 ms until then.
                handler.postDelayed(this, period);
                callBack.callback();
            }
        };
        handler.postDelayed(runnable, period);
    }

    public void killTimer() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    public interface TimerCallBack {
        void callback();
    }
}
