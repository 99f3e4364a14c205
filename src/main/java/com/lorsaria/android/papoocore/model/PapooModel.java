/*
 * Copies a parsed PapooConfigFile into a tree of tabs, each holding drawings, each holding lists
 * of pictures and sounds, with every file name wrapped in a PapooItem under the given asset
 * folder. Lists keep the config's order, so a tab or drawing index means the same entry here, in
 * the config, and in anything keyed by those indexes. The tree is built once in the constructor;
 * the package-private setters attach child lists only during that build.
 */
package com.lorsaria.android.papoocore.model;

import com.lorsaria.android.papoocore.config.PapooConfigFile;

import java.util.ArrayList;
import java.util.List;

public class PapooModel {

    private final List<Tab>  mTabs = new ArrayList<> ();

    public PapooModel(PapooConfigFile configFile, String assetFolder)
    {
        for (int tabIndex=0; tabIndex < configFile.getTabs().size(); ++tabIndex)
        {
            PapooConfigFile.Tab configFileCurrentTab = configFile.getTabs().get(tabIndex);
            List<Drawing> currentTabDrawings         = new ArrayList<> ();

            for (int drawingIndex=0; drawingIndex < configFileCurrentTab.getDrawings().size(); ++drawingIndex)
            {
                PapooConfigFile.Drawing currentDrawing = configFileCurrentTab.getDrawings().get(drawingIndex);
                // The drawing is created before its lists exist; getPictures and getSounds return
                // null until the two setters below run.
                Drawing currentDrawingItem             = new Drawing(assetFolder, currentDrawing.getImage(), currentDrawing.getHeightRatio());
                List<Picture> currentPictures          = new ArrayList<> ();
                List<Sound> currentSounds              = new ArrayList<> ();

                // An empty picture or sound list in the config gives an empty list here, not null.
                for (int picIndex = 0; picIndex < currentDrawing.getPictures().size(); ++picIndex)
                {
                    String filename = currentDrawing.getPictures().get(picIndex);
                    currentPictures.add(new Picture(assetFolder, filename));
                }

                for (int soundIndex = 0; soundIndex < currentDrawing.getSounds().size(); ++soundIndex)
                {
                    String filename = currentDrawing.getSounds().get(soundIndex);
                    currentSounds.add(new Sound(assetFolder, filename));
                }

                currentDrawingItem.setPictures(currentPictures);
                currentDrawingItem.setSounds(currentSounds);

                currentTabDrawings.add(currentDrawingItem);
            }

            // Tab icons use type TAB and so resolve under the Screen folder; drawings go under
            // Dessin, pictures under Picture and sounds under Son.
            Tab currentTab = new Tab(assetFolder, configFileCurrentTab.getIcon(), configFileCurrentTab.getIconSelected(), configFileCurrentTab.getMode());
            currentTab.setDrawings(currentTabDrawings);
            mTabs.add(currentTab);
        }

    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<Tab> getTabs()
    {
        return mTabs;
    }

    /**
     * Chosen from the config's mode string in the Tab constructor.
     */
    public enum TabMode {
        TAB_MODE_ACTIVE,
        TAB_MODE_DEMO,
        TAB_MODE_INACTIVE
    }

    /**
     * A non-static inner class, so each Tab keeps a reference to its PapooModel; Drawing, Picture
     * and Sound below are built the same way.
     */
    public class Tab {
        private final PapooItem mIcon;
        private final PapooItem mIconSelected;
        private List<Drawing> mDrawings;
        private final TabMode mMode;

        Tab(String assetFolder, String icon, String iconSelected, String mode)
        {
            mIcon         = new PapooItem(PapooItem.ItemType.TAB, assetFolder, icon);
            mIconSelected = new PapooItem(PapooItem.ItemType.TAB, assetFolder, iconSelected);

            // Only the exact lowercase strings demo and active are recognised; any other value,
            // such as Active, becomes TAB_MODE_INACTIVE. A null mode throws NullPointerException,
            // since a switch on a String dereferences it.
            switch (mode)
            {
                case "demo" :
                    mMode = TabMode.TAB_MODE_DEMO;
                    break;

                case "active" :
                    mMode = TabMode.TAB_MODE_ACTIVE;
                    break;

                default :
                    mMode = TabMode.TAB_MODE_INACTIVE;
                    break;
            }
        }

        /**
         * Returns the list itself, so changes made by callers show in the model.
         */
        public List<Drawing> getDrawings()
        {
            return mDrawings;
        }

        void setDrawings(List<Drawing> drawings)
        {
            mDrawings = drawings;
        }

        public PapooItem getIcon()
        {
            return mIcon;
        }

        public PapooItem getIconSelected()
        {
            return mIconSelected;
        }

        public TabMode getMode()
        {
            return mMode;
        }
    }

    public class Drawing {
        private final PapooItem mImage;
        /**
         * Kept as the raw config string; it is not parsed into a number here.
         */
        private final String    mHeightRatio;

        private List<Picture>   mPictures;
        private List<Sound>     mSounds;

        Drawing(String assetFolder, String image, String heightRatio)
        {
            mImage       = new PapooItem(PapooItem.ItemType.DRAWING, assetFolder, image);
            mHeightRatio = heightRatio;
        }

        public PapooItem getImage()
        {
            return mImage;
        }

        public String getHeightRatio()
        {
            return mHeightRatio;
        }

        public List<Picture> getPictures()
        {
            return mPictures;
        }

        void setPictures(List<Picture> pictures)
        {
            this.mPictures = pictures;
        }

        public List<Sound> getSounds()
        {
            return mSounds;
        }

        void setSounds(List<Sound> sounds)
        {
            this.mSounds = sounds;
        }
    }

    /**
     * Holds a single PICTURE item; Sound below does the same with type SOUND.
     */
    public class Picture {
        private final PapooItem mPicture;

        Picture(String assetFolder, String picture)
        {
            mPicture = new PapooItem(PapooItem.ItemType.PICTURE, assetFolder, picture);
        }

        public PapooItem getPicture() {
            return mPicture;
        }
    }

    public class Sound {
        private final PapooItem mSound;

        Sound(String assetFolder, String sound)
        {
            mSound = new PapooItem(PapooItem.ItemType.SOUND, assetFolder, sound);
        }

        public PapooItem getSound() {
            return mSound;
        }
    }
}
