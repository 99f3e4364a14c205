/*
 * Names one asset file by resource folder, type folder and filename, and turns it into a path or a
 * URI; the type's label, not its enum name, forms the middle folder.
 */
package com.lorsaria.android.papoocore.model;

import android.net.Uri;
import android.util.Log;

public class PapooItem {

    private static final String ASSET_ROOT_PATH    = "file:///android_asset";
    private static final String LOG_PATH           = "PapooCore.PapooItem";

    private final String mResourcePath;
    private final String mFilename;
    private final ItemType mType;

    public enum ItemType {
        TAB("Screen"),
        PICTURE("Picture"),
        DRAWING("Dessin"),
        SOUND("Son");

        private final String name;

        ItemType(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return this.name;
        }
    }

    public PapooItem(ItemType type, String resourcePath, String filename)
    {
        mType         = type;
        mResourcePath = resourcePath;
        mFilename     = filename;
    }

    public String toString()
    {
        return mFilename;
    }

    public Uri toUri()
    {
        String path = ASSET_ROOT_PATH + "/" + mResourcePath + "/" + mType.toString() + "/" + mFilename;

        Log.d(LOG_PATH, "URI Path requested: " + path);
        return Uri.parse(path);
    }

    public String getFileName()
    {
        return mFilename;
    }

    public String getAssetPath()
    {
        // Same path as toUri without the asset root, in the relative form AssetManager.open takes.
        return mResourcePath + "/" + mType.toString() + "/" + mFilename;
    }
}
