/*
 * Plain data model that Gson fills from a JSON configuration through the @SerializedName keys. The
 * top level holds app-wide background, store and playtime settings plus a list of Tab entries;
 * each Tab holds its mode, two icons and a list of Drawing entries, and each Drawing lists its
 * pictures and sounds. Asset references and the mode are kept as plain strings, so turning them
 * into files or enum values is left to the code that reads this object. Getters return the stored
 * references directly, so a list handed out is the same object this model holds.
 */
package com.lorsaria.android.papoocore.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// model class for tabs and drawings
public class PapooConfigFile {

    /**
     * One entry of a tab's "drawings" array; any key missing from the JSON leaves its field null.
     */
    public class Drawing {

        // json property names
        @SerializedName("pictures")
        private List<String> mPictures;
        @SerializedName("sounds")
        private List<String> mSounds;
        @SerializedName("image")
        private String mImage;
        /**
         * Kept as the raw JSON string rather than a number, so callers must parse it themselves.
         */
        @SerializedName("height-ratio")
        private String mHeightRatio;

        public String getImage() {
            return mImage;
        }

        public void setImage(String image) {
            mImage = image;
        }

        public String getHeightRatio() {
            return mHeightRatio;
        }

        public void setHeightRatio(String heightRatio) {
            mHeightRatio = heightRatio;
        }

        public List<String> getPictures() {
            return mPictures;
        }

        public void setPictures(List<String> pictures) {
            mPictures = pictures;
        }

        public List<String> getSounds() {
            return mSounds;
        }

        public void setSounds(List<String> sounds) {
            mSounds = sounds;
        }

    }

    /**
     * One entry of the top-level "tabs" array; the mode is stored as text and the drawings list
     * keeps the order of the JSON array.
     */
    public class Tab {

        @SerializedName("mode")
        private String mMode;
        @SerializedName("icon")
        private String mIcon;
        @SerializedName("icon-selected")
        private String mIconSelected;
        @SerializedName("drawings")
        private List<Drawing> mDrawings;

        public String getMode() {
            return mMode;
        }

        public void setMode(String mode) {
            mMode = mode;
        }

        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String icon) {
            mIcon = icon;
        }

        public String getIconSelected() {
            return mIconSelected;
        }

        public void setIconSelected(String iconSelected) {
            mIconSelected = iconSelected;
        }

        public List<Drawing> getDrawings() {
            return mDrawings;
        }

        public void setDrawings(List<Drawing> drawings) {
            mDrawings = drawings;
        }
    }

    // json property names
    @SerializedName("background")
    private String mBackground;
    @SerializedName("lite-background")
    private String mLiteBackground;
    @SerializedName("itunes")
    private String mItunes;
    @SerializedName("app-reviews-page-google-play")
    private String mReviewsGooglePlay;
    /**
     * Final and without a setter, so no method in this class changes it; callers only read it
     * through the getter.
     */
    @SerializedName("papoo-store-google-play")
    private final String mPapooStoreGooglePlay=null;

    @SerializedName("tabs")
    private List<Tab> mTabs;

    @SerializedName("playtime-background")
    private String mPlaytimeBackground;

    @SerializedName("playtime-sound")
    private String mPlaytimeSound;

    @SerializedName("touch-zone")
    private String mTouchZone;

    /**
     * Primitive ints: a missing key leaves them at 0 instead of null, so callers cannot tell an
     * absent value from an explicit 0.
     */
    @SerializedName("playtime")
    private int mPlaytime;
    @SerializedName("launches-before-rate")
    private int mLaunchesBeforeRate;

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public String getLiteBackground() {
        return mLiteBackground;
    }

    public void setLiteBackground(String liteBackground) {
        mLiteBackground = liteBackground;
    }

    public String getItunes() {
        return mItunes;
    }

    public void setItunes(String itunes) {
        mItunes = itunes;
    }

    public int getPlaytime() {
        return mPlaytime;
    }

    public void setPlaytime(int playtime) {
        mPlaytime = playtime;
    }

    public void setReviewsGooglePlay(String reviewsGooglePlay) {
        mReviewsGooglePlay = reviewsGooglePlay;
    }
    public String getReviewsGooglePlay() {
        return mReviewsGooglePlay;
    }

    public String getPapooStoreGooglePlay() {
        return mPapooStoreGooglePlay;
    }

    public int getLaunchesBeforeRate() {
        return mLaunchesBeforeRate;
    }

    public void setLaunchesBeforeRate(int launchesBeforeRate) {
        mLaunchesBeforeRate = launchesBeforeRate;
    }

    /**
     * Returns the held list itself, so changes made through it change this model.
     */
    public List<Tab> getTabs() {
        return mTabs;
    }

    public void setTabs(List<Tab> tabs) {
        mTabs = tabs;
    }

    public String getPlaytimeBackground() {
        return mPlaytimeBackground;
    }

    public void setPlaytimeBackground(String playtimeBackground) {
        mPlaytimeBackground = playtimeBackground;
    }

    public String getPlaytimeSound() {
        return mPlaytimeSound;
    }

    public void setPlaytimeSound(String mPlaytimeSound) {
        this.mPlaytimeSound = mPlaytimeSound;
    }

    public String getTouchZone() {
        return mTouchZone;
    }

    public void setTouchZone(String mTouchZone) {
        this.mTouchZone = mTouchZone;
    }
}
