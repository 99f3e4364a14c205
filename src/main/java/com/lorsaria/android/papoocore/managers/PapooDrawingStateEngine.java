package com.lorsaria.android.papoocore.managers;

import android.util.Log;

import com.lorsaria.android.papoocore.model.PapooModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tracks, per drawing, which picture and sound to serve next. Keys come from list positions, so
 * they match the model only while its tab and drawing lists keep the order they had at
 * construction.
 */
class PapooDrawingStateEngine {

    private final Map<String, DrawingState> mDrawingStateMap = new HashMap<>();

    private String getUniqueKey(int tabIndex, int drawingIndex)
    {
        // The underscore keeps pairs distinct: (1,12) gives "1_12" and (11,2) gives "11_2".
        // Locale.US keeps the digits in the same form on every device.
        return String.format(Locale.US, "%d_%d",tabIndex, drawingIndex);
    }

    PapooDrawingStateEngine(PapooModel model)
    {
        int currentTabIndex     = 0;
        int currentDrawingIndex = 0;

        // From what is in the model, we will create a hashmap that stores the state of the
        // drawings. Each tab and drawing has a unique key mapped to a DrawingState object.
        // Whenever we need the next image or next sound, we can simply request it from the engine
        // using the appropriate unique key too.
        for(PapooModel.Tab tab: model.getTabs())
        {
            // Drawing indexes restart for each tab, matching positions in that tab's
            // getDrawings().
            currentDrawingIndex = 0;

            for(PapooModel.Drawing drawing: tab.getDrawings())
            {
                // The maximum is the last valid index, so 3 pictures give 2. An empty list gives
                // -1, and reads then always return 0.
                int maximumPicture = drawing.getPictures().size() -1;
                int maximumSound   = drawing.getSounds().size()   -1;

                mDrawingStateMap.put(getUniqueKey(currentTabIndex, currentDrawingIndex), new DrawingState(maximumPicture, maximumSound));

                currentDrawingIndex++;
            }

            currentTabIndex++;
        }

        Log.d("PapooDrawingStateEngine", "Number of values saved: " + mDrawingStateMap.values().size());
    }

    int getNextPictureIndex(int tabIndex, int drawingIndex)
    {
        String key = getUniqueKey(tabIndex, drawingIndex);

        // An index pair that was never registered has no entry, so get returns null and this
        // throws NullPointerException.
        return mDrawingStateMap.get(key).getCurrentImageIndex();
    }

    int getNextSoundIndex(int tabIndex, int drawingIndex)
    {
        String key = getUniqueKey(tabIndex, drawingIndex);

        return mDrawingStateMap.get(key).getCurrentSoundIndex();
    }

    void incrementSoundIndex(int tabIndex, int drawingIndex)
    {
        String key = getUniqueKey(tabIndex, drawingIndex);

        mDrawingStateMap.get(key).incrementCurrentSoundIndex();
    }

    void incrementImageIndex(int tabIndex, int drawingIndex)
    {
        String key = getUniqueKey(tabIndex, drawingIndex);

        mDrawingStateMap.get(key).incrementCurrentImageIndex();
    }

    private class DrawingState
    {
        private final int mMaximumImageIndex;
        private final int mMaximumSoundIndex;
        private int mCurrentImageIndex;
        private int mCurrentSoundIndex;

        DrawingState(int maximumImageIndex, int maximumSoundIndex)
        {
            mMaximumImageIndex = maximumImageIndex;
            mMaximumSoundIndex = maximumSoundIndex;

            // At the beginning of the application, we have no information at all about
            // how many times the user already saw a drawing. As such we simply launch
            // with default values that will yield the first image and the first sound
            // of the requested drawing.
            mCurrentImageIndex = 0;
            mCurrentSoundIndex = 0;
        }

        int getCurrentImageIndex()
        {
            // Wraps on read rather than on increment: with maximum 2 the index counts 0, 1, 2, 3,
            // and the read at 3 resets it to 0.
            if (mCurrentImageIndex > mMaximumImageIndex) mCurrentImageIndex = 0;
            return mCurrentImageIndex;
        }

        void incrementCurrentImageIndex()
        {
            mCurrentImageIndex = mCurrentImageIndex + 1;
        }

        int getCurrentSoundIndex()
        {
            if (mCurrentSoundIndex > mMaximumSoundIndex) mCurrentSoundIndex = 0;
            return mCurrentSoundIndex;
        }

        void incrementCurrentSoundIndex()
        {
            mCurrentSoundIndex = mCurrentSoundIndex + 1;
        }
    }
}
