/*
 * Counts whole seconds on a java.util.Timer and reports them on the thread that built the object
 * through a Handler. Each tick posts the current count to the listener as a step of playTime/4
 * seconds, fires a sound cue playTimeSoundDuration seconds before the end, and on the last second
 * stops the timer and reports the final step and the end of the game. The timer starts in the
 * constructor, so setListener must be called before the first tick one second later.
 */
package com.lorsaria.android.papoocore.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTracking {
    private static final int MILLI_TO_SECONDS_COEF = 1000;
    private static final int DELAY = 1;
    /**
     * Binds to the Looper of the constructing thread, which must have one.
     */
    private final Handler handler = new Handler();
    private final int mPlayTimeSoundDuration;
    private final float mCoefDivider;
    private final int mPlayTime;
    private final Timer timer;
    private OnTimeTrackingListener mListener;

    public TimeTracking(int playTimeSoundDurationMs, int playTime) {
        // Truncates to whole seconds: 5000 ms gives 5, 2500 ms gives 2.
        mPlayTimeSoundDuration = playTimeSoundDurationMs / MILLI_TO_SECONDS_COEF;
        mPlayTime = playTime;
        // With playTime 60 the divider is 15, so counts 0..59 map to steps 0..3 and the end maps
        // to 4.
        mCoefDivider = mPlayTime / 4.0f;
        timer = new Timer();
        startTimer();
    }

    /**
     * Starts the timeTracker for the current game.
     */
    private void startTimer() {
        // First run after 1000 ms, then every 1000 ms, so counter k arrives k+1 seconds after
        // start.
        timer.schedule(new TimerTask() {
            private int counter = 0;

            @Override
            public void run() {
                // This tick's value, taken as the count moves on, so the posted runnable does not
                // read a counter that later ticks have already changed.
                final int counter = this.counter++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Notifies the listener of the current counter step
                        mListener.onCounterChanged((int) (counter / mCoefDivider));
                        // Exact match, e.g. playTime 60 and 5 s of sound fire at counter 55; a
                        // duration longer than playTime never fires.
                        if (counter == mPlayTime - mPlayTimeSoundDuration) {
                            mListener.onStartPlayTimeSound();
                        }
                        // With playTime 60 this is counter 59, sixty seconds in: it reports 59/15
                        // = 3, then 60/15 = 4, then the end.
                        if (counter + DELAY == mPlayTime) {
                            // Stopped before the final callbacks so no further tick is scheduled.
                            stopTimer();
                            mListener.onCounterChanged((int) ((counter + DELAY) / mCoefDivider));
                            mListener.onGameFinished();
                        }
                    }
                });
            }
        }, DELAY * MILLI_TO_SECONDS_COEF, DELAY * MILLI_TO_SECONDS_COEF);
    }

    public void setListener(OnTimeTrackingListener listener) {
        mListener = listener;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so this object cannot be restarted.
     */
    public void stopTimer() {
        timer.cancel();
        timer.purge();
    }

    public interface OnTimeTrackingListener {
        /**
         * Receives the step count, from 0 up to 4.
         */
        void onCounterChanged(int times);
        void onStartPlayTimeSound();
        void onGameFinished();
    }
}
