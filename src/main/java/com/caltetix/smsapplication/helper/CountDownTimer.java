/*
 * Runs a countdown by reposting a single Runnable on a main-looper Handler. The deadline is an
 * elapsedRealtime stop time, so ticks follow the clock rather than a count of posts. start sets
 * the deadline, pause stores the time left and drops the pending tick, and resume rebuilds the
 * deadline from the stored time. The cancelled and paused flags are checked both before and after
 * onTick, so a callback that pauses or cancels ends the loop.
 */
package com.caltetix.smsapplication.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread, calling onTick every interval and onFinish at the end. Unlike
 * the platform timer it can pause and later resume with the time that was left.
 */
public abstract class CountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mMillisLeftWhenPaused;
    private boolean mPaused = false;
    private boolean mCancelled = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCancelled || mPaused) {
                return;
            }
            // The time left is recomputed from the clock on each run. At zero or below, onFinish
            // runs and nothing is reposted.
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            if (mCancelled || mPaused) {
                return;
            }
            // The next run waits the interval minus the time onTick took, but never past the
            // deadline. For example, with an interval of 1000, 300 left and an onTick that takes
            // 20 ms, the delay is 280.
            long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            mHandler.postDelayed(this, Math.max(delay, 0));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        mCancelled = false;
        mPaused = false;
        // A duration of zero or less calls onFinish at once, inside start, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // Dropping any queued tick keeps a restart from running two loops side by side.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops the ticks and keeps the time left for resume.
     */
    public synchronized void pause() {
        if (mCancelled || mPaused) {
            return;
        }
        mPaused = true;
        mHandler.removeCallbacks(mTick);
        // Clamped at 0, so a resume after the deadline has passed finishes on its first run.
        mMillisLeftWhenPaused = Math.max(mStopTimeInFuture - SystemClock.elapsedRealtime(), 0);
    }

    /**
     * Continues a paused countdown with the time it had left.
     */
    public synchronized void resume() {
        if (mCancelled || !mPaused) {
            return;
        }
        mPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeftWhenPaused;
        mHandler.post(mTick);
    }
}
