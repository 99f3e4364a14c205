/*
 * Loads a JSON configuration from the app's assets with Gson and builds a PapooModel of tabs,
 * drawings, pictures and sounds from it. Lookups go through one lazily created shared instance.
 * init must run before any getter, since every getter reads mConfigFile or mModel set there. A
 * PapooDrawingStateEngine built from the same model keeps each drawing's picture and sound
 * rotation, so the tab and drawing indexes passed here address both the model lists and that
 * state. Reading the next pair and advancing the rotation are separate calls.
 */
package com.lorsaria.android.papoocore.managers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lorsaria.android.papoocore.config.PapooConfigFile;
import com.lorsaria.android.papoocore.model.PapooItem;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PapooAssetManager {

    private static final String LOG_TAG = "PapooAssetManager";

    /**
     * Asset subfolder passed to init as cpPathSuffix; each PapooItem built here and in the model
     * resolves under it.
     */
    private String                  mResourcePath;
    private Context                 mContext;
    private PapooConfigFile         mConfigFile;
    private PapooModel              mModel;
    /**
     * Per-drawing rotation state, rebuilt by init; it has keys only for tab and drawing index
     * pairs that exist in the model.
     */
    private PapooDrawingStateEngine mDrawingStateEngine;

    public PapooConfigFile getConfigFile()
    {
        return mConfigFile;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; it stays
     * unusable until init is called.
     */
    public static PapooAssetManager getInstance()
    {
        if (mInstance == null)
            mInstance = new PapooAssetManager();

        return mInstance;
    }

    private static PapooAssetManager mInstance;

    /**
     * mContext must be set before loadJSONFromAsset reads through it, and the model must exist
     * before the engine, which sizes its state from the model's lists. Calling init again replaces
     * all three, so every rotation restarts at zero.
     */
    public void init(Context            context,
                     String             configFilename,
                     String             cpPathSuffix)
    {
        mContext      = context;
        mResourcePath = cpPathSuffix;

        String json   = loadJSONFromAsset(configFilename);
        Gson gson   = new Gson();

        mConfigFile = gson.fromJson(json, PapooConfigFile.class);
        displayConfigData(mConfigFile);

        mModel = new PapooModel(mConfigFile, mResourcePath);
        mDrawingStateEngine = new PapooDrawingStateEngine(mModel);
    }

    /**
     * Each call builds a new TAB item, so the file resolves under the Screen folder;
     * getLiteBackground and getTouchZone use the Picture folder instead.
     */
    public PapooItem getTabBackground()
    {
        return new PapooItem(PapooItem.ItemType.TAB,
                            mResourcePath,
                            mConfigFile.getBackground());
    }

    public int getLaunchBeforeRateCount()
    {
        return mConfigFile.getLaunchesBeforeRate();
    }

    public String getPlayStoreLink()
    {
        return mConfigFile.getReviewsGooglePlay();
    }

    public String getPapooPlaystoreLink() { return  mConfigFile.getPapooStoreGooglePlay();}

    public List<PapooModel.Tab> getTabIcons()
    {
        return mModel.getTabs();
    }

    public List<PapooModel.Drawing> getDrawingsForTab(int tabIndex)
    {
        if (tabIndex >= mModel.getTabs().size())
        {
            throw new RuntimeException("tabIndex out of bounds");
        }

        return mModel
                .getTabs()
                .get(tabIndex)
                .getDrawings();
    }

    public PapooModel.TabMode getModeForTab(int tabIndex)
    {
        if (tabIndex >= mModel.getTabs().size())
        {
            throw new RuntimeException("tabIndex out of bounds");
        }

        return mModel
                .getTabs()
                .get(tabIndex)
            .getMode();
    }

    /**
     * Reading does not advance the rotation. Repeated calls return the same pair until
     * incrementCurrentPicAndSound is called with the same indexes.
     */
    public PicAndSound getNextPicAndSoundForDrawing(int tabIndex, int drawingIndex)
    {
        if (tabIndex >= mModel.getTabs().size())
        {
            throw new RuntimeException("tabIndex out of bounds");
        }

        // The drawing index is checked against the tab's drawing count before the engine is asked,
        // because the engine holds a key only for each drawing the model built.
        if (drawingIndex >= mModel.getTabs().get(tabIndex).getDrawings().size())
        {
            throw new RuntimeException("tabIndex out of bounds");
        }

        // On read the engine wraps an index that passed the last entry back to 0: with 3 pictures
        // (maximum index 2) and three earlier increments, the stored 3 is reset and 0 is returned.
        // A drawing with an empty list still yields 0, and the get below then throws
        // IndexOutOfBoundsException.
        int nextPictureIndex = mDrawingStateEngine.getNextPictureIndex(tabIndex, drawingIndex);
        int nextSoundIndex   = mDrawingStateEngine.getNextSoundIndex(tabIndex, drawingIndex);

        PapooItem nextPicture =
                mModel.getTabs().get(tabIndex)
                .getDrawings().get(drawingIndex)
                .getPictures().get(nextPictureIndex)
                .getPicture();

        PapooItem nextSound =
                mModel.getTabs().get(tabIndex)
                        .getDrawings().get(drawingIndex)
                        .getSounds().get(nextSoundIndex).getSound();

        Log.d(LOG_TAG, "[" + tabIndex + "," + drawingIndex + "] : " + nextPicture + " / " + nextSoundIndex);

        return new PicAndSound(nextPicture, nextSound);
    }

    /**
     * Call after using the pair so the next read gives the following entries; the indexes are not
     * range-checked here.
     */
    public void incrementCurrentPicAndSound(int tabIndex, int drawingIndex)
    {
        // Let the engine know we got our sound and our picture
        mDrawingStateEngine.incrementImageIndex(tabIndex, drawingIndex);
        mDrawingStateEngine.incrementSoundIndex(tabIndex, drawingIndex);
    }

    public PapooItem getLiteBackground()
    {
        return new PapooItem(PapooItem.ItemType.PICTURE,
                            mResourcePath,
                            mConfigFile.getLiteBackground());
    }

    public PapooItem getTouchZone()
    {
        return new PapooItem(PapooItem.ItemType.PICTURE,
                            mResourcePath,
                            mConfigFile.getTouchZone());
    }

    /**
     * Pair returned by getNextPicAndSoundForDrawing; it holds the model's own PapooItem objects.
     */
    public class PicAndSound {
        private final PapooItem mPicture;
        private final PapooItem mSound;

        PicAndSound(PapooItem picture, PapooItem sound)
        {
            mPicture = picture;
            mSound   = sound;
        }

        public PapooItem getPicture() {
            return mPicture;
        }

        public PapooItem getSound() {
            return mSound;
        }
    }

    /**
     * Reads the whole asset and decodes it as UTF-8; on IOException it prints the stack trace and
     * returns null, which init then hands to Gson.
     */
    private String loadJSONFromAsset(String filename)
    {
        String json = null;
        try {

            InputStream is = mContext.getAssets().open(filename, AssetManager.ACCESS_BUFFER);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Debug output only: writes each config value to Logcat, walking tabs, drawings, pictures and
     * sounds in config order, and changes no state.
     */
    private void displayConfigData(PapooConfigFile configFile)
    {
        Log.d(LOG_TAG, "Background: " + configFile.getBackground());
        Log.d(LOG_TAG, "iTunes: " + configFile.getItunes());
        Log.d(LOG_TAG, "Reviews googleplay: " + configFile.getReviewsGooglePlay());
        Log.d(LOG_TAG, "PlayTime: " + configFile.getPlaytime());
        Log.d(LOG_TAG, "LaunchesBeforeRate: " + configFile.getLaunchesBeforeRate());

        for (PapooConfigFile.Tab tab: configFile.getTabs())
        {
            Log.d(LOG_TAG, "TAB mode: " + tab.getMode());
            Log.d(LOG_TAG, "TAB icon: " + tab.getIcon());
            Log.d(LOG_TAG, "TAB icon selected: " + tab.getIconSelected());

            for (PapooConfigFile.Drawing drawing: tab.getDrawings())
            {
                Log.d(LOG_TAG, "--- DRAWING image: " + drawing.getImage());
                Log.d(LOG_TAG, "--- DRAWING height-ration: " + drawing.getHeightRatio());

                for (String currentPicture : drawing.getPictures())
                {
                    Log.d(LOG_TAG, "------ Picture: " + currentPicture);
                }

                for (String currentSound: drawing.getSounds())
                {
                    Log.d(LOG_TAG, "------ Sound: " + currentSound);
                }

            }
        }
    }

}
