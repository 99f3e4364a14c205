/*
 * Loads the app's configuration and warms the image cache before the tabs are shown. On the UI
 * thread, onPreExecute reads the resource path and config file name from the manifest meta-data
 * and takes the PapooAssetManager instance. doInBackground then initializes that manager and asks
 * GlideCacheManager to load the tab background, each tab's normal and selected icon, and each
 * drawing of each tab. onPostExecute notifies the callback and drops the activity and callback
 * references. The loads are only requested here, so bitmaps can reach the cache after the callback
 * has fired.
 */
package com.lorsaria.android.papoocore.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooModel;

import java.util.List;

/**
 * A background task in charge of retrieving the data from the papoo config
 * json and caching the thumbnails of the Tabs.
 */
public class DataInitializationTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = DataInitializationTask.class.getSimpleName();
    /**
     * Set from manifest meta-data in onPreExecute; it stays null when the lookup fails and is then
     * passed to init as null.
     */
    private String mResourcePath;
    private String mConfigFile;
    private PapooAssetManager mPapooAssetManager;
    /**
     * Held only while the task runs; cleared in onPostExecute so a finished task does not keep the
     * activity.
     */
    private Activity mActivity;
    private OnThumbCachingCallBack mCallback;
    /**
     * True from onPreExecute until onPostExecute; read through isTaskRunning.
     */
    private boolean mIsRunning = false;

    public DataInitializationTask(OnThumbCachingCallBack callBack, Activity activity) {
        mActivity = activity;
        mCallback = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsRunning = true;
        // Must run before doInBackground because init reads the two fields it fills; onPreExecute
        // runs on the UI thread.
        retrieveConfigurationInformation();
        mPapooAssetManager = PapooAssetManager.getInstance();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the UI thread with the manifest values; every getter below is called after it.
        mPapooAssetManager.init(mActivity, mConfigFile, mResourcePath);
        GlideCacheManager glideCacheManager = GlideCacheManager.getInstance();
        glideCacheManager.loadImageIntoMemoryCache(mActivity,
                mPapooAssetManager.getTabBackground().toUri(), mPapooAssetManager.getTabBackground().getFileName());
        // The same index i picks the tab's icons and getDrawingsForTab(i), so drawings are taken
        // in the order of getTabIcons().
        for (int i = 0; i < mPapooAssetManager.getTabIcons().size(); i++) {
            glideCacheManager.loadImageIntoMemoryCache(mActivity,
                    mPapooAssetManager.getTabIcons().get(i).getIcon().toUri(), mPapooAssetManager.getTabIcons().get(i)
                            .getIcon().getFileName());
            glideCacheManager.loadImageIntoMemoryCache(mActivity, mPapooAssetManager.getTabIcons().get(i)
                    .getIconSelected().toUri(), mPapooAssetManager.getTabIcons().get(i).getIconSelected().getFileName());
            List<PapooModel.Drawing> drawingsList = mPapooAssetManager.getDrawingsForTab(i);
            for (PapooModel.Drawing drawing : drawingsList) {
                glideCacheManager.loadImageIntoMemoryCache(mActivity, drawing.getImage().toUri(), drawing.getImage()
                        .getFileName());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Null-checked, since a null callback is accepted by the constructor.
        if (mCallback != null) {
            mCallback.onCachingFinished();
        }
        // Cleared after the callback has run, so the callback can still rely on the activity being
        // alive.
        mActivity = null;
        mCallback = null;
        mIsRunning = false;
        super.onPostExecute(aVoid);
    }

    /**
     * Retrieves configuration information stored in the Manifest File.
     */
    private void retrieveConfigurationInformation() {
        try {
            // ApplicationInfo.metaData is only filled when GET_META_DATA is passed.
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which makes the next line
            // throw the caught NullPointerException.
            Bundle aBundle = ai.metaData;
            mResourcePath = aBundle.getString("PAPOO_RESOURCE_PATH");
            mConfigFile = aBundle.getString("PAPOO_CONFIG_FILE");
            Log.d(TAG, "PATH: " + mResourcePath);
            Log.d(TAG, "CONFIG: " + mConfigFile);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            // Also reached when mActivity is null; both fields then stay null.
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    /**
     * Stays true after cancel(), because AsyncTask calls onCancelled instead of onPostExecute.
     */
    public boolean isTaskRunning() {
        return mIsRunning;
    }

    /**
     * CallBack interface to be able to notify when the whole caching of the drawables is finished. This will notify
     * when the responsible task has fetched the data from the configuration json and cached all the necessary
     * drawables.
     */
    public interface OnThumbCachingCallBack {
        /**
         * Called on the UI thread from onPostExecute.
         */
        void onCachingFinished();
    }
}
