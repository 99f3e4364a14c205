/*
 * Splash screen that moves to the main activity once both a 2-second timer and a data caching task
 * have ended, with the move triggered by whichever ends last. The timer is posted in onStart and
 * removed in onStop. The caching task starts on each resume and is cancelled on destroy if still
 * running. Two flags record what is still pending, and each completion path checks the other's
 * flag.
 */
package com.lorsaria.android.papoocore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.utils.DataInitializationTask;

/**
 * Receives onCachingFinished from the caching task.
 */
public class PapooSplashActivity extends ImmersiveActivity implements DataInitializationTask.OnThumbCachingCallBack {

    private static final String TAG = "PapooSplashActivity";

    // Caching task and splash timer
    private DataInitializationTask mCachingTask;
    private Handler mSplashHandler;
    private Runnable mSplashRunnable;

    // Misc members
    private boolean mIsRunnableAlive = false;
    /**
     * True from the start of a caching task until its callback runs.
     */
    private boolean mIsCacheLoading = false;

    /*
     * *****************************************************
     * ANDROID LIFECYCLE
     * *****************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_papoo_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startRunnable();
    }

    @Override
    protected void onStop() {
        stopRunnable();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before execute, so a timer that fires meanwhile waits for the cache.
        mIsCacheLoading = true;
        mCachingTask = new DataInitializationTask(this, this);
        mCachingTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancel task if needed
        if (mCachingTask != null && mCachingTask.isTaskRunning()) {
            // Cancels with interruption and drops the reference.
            mCachingTask.cancel(true);
            mCachingTask = null;
        }

        super.onDestroy();
    }

    /*
     * *****************************************************
     * CALLBACK
     * *****************************************************
     */

    @Override
    public void onCachingFinished() {
        mIsCacheLoading = false;
        // While the timer is still pending, its run performs the move instead.
        if (!mIsRunnableAlive) {
            moveToMainActivity();
        }
    }

    /*
     * *****************************************************
     * HELPER METHODS
     * *****************************************************
     */

    private void moveToMainActivity() {
        Intent intent = new Intent(PapooSplashActivity.this, PapooMainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /*
     * *****************************************************
     * RUNNABLE METHODS
     * *****************************************************
     */

    private void startRunnable() {
        initHandler();
        initRunnable();
        mIsRunnableAlive = true;
        // Waits at least 2000 ms before moving on.
        mSplashHandler.postDelayed(mSplashRunnable, 2000);
    }

    private void stopRunnable() {
        // After a stop, a caching task that finishes moves on at once, because the timer is no
        // longer marked pending.
        mIsRunnableAlive = false;
        mSplashHandler.removeCallbacks(mSplashRunnable);
    }

    private void initRunnable() {
        // The same runnable is reused across starts, so removeCallbacks can find it.
        if (mSplashRunnable == null) {
            mSplashRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once fired it is no longer pending, so a caching that ends later navigates.
                    mIsRunnableAlive = false;
                    if (!mIsCacheLoading) {
                        moveToMainActivity();
                    }
                }
            };
        }
    }

    private void initHandler() {
        // Created on the main thread in onStart, so the runnable runs on that thread.
        if (mSplashHandler == null) {
            mSplashHandler = new Handler();
        }
    }

}
