/*
 * Shows the drawings of one tab as up to six image views and reports a tapped drawing to the
 * hosting activity. newInstance stores the tab index in the arguments, onCreate reads it back and
 * fetches the shared PapooAssetManager, and onCreateView loads each drawing's image through
 * GlideCacheManager, keyed by file name, and wires its click handler. After the views are built it
 * preloads each drawing's next picture into the memory cache, and onDetach evicts entries by the
 * file names the asset manager reports at that moment. A click must pass the activity's lite-mode
 * check before the listener receives the tab and drawing index.
 */
package com.lorsaria.android.papoocore.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.lorsaria.android.papoocore.utils.GlideCacheManager;

import java.util.Arrays;
import java.util.List;

// fragment for representing all drawings of a selected tab
public class PapooDrawingFragment extends Fragment {

    private static final String ARG_TAB_INDEX = "ARG_TAB_INDEX";
    private static final String TAG = "PapooDrawingFragment";

    /**
     * Position of the tab in PapooAssetManager.getTabIcons(); every lookup in this fragment
     * indexes that list with it, so it must be in range before onCreateView runs.
     */
    private int mTabIndex;

    // cached list of all the image view ids
    private List<Integer> mDrawingIds;
    /**
     * Stays -1 until a click; indexOf also yields -1 if the clicked view's id is not one of the
     * six drawing ids.
     */
    private int mSelectedDrawingIndex = -1;

    /**
     * Set in onAttach and cleared in onDetach, so a click that arrives after detach is dropped
     * rather than delivered.
     */
    private OnDrawingFragmentInteractionListener mListener;
    private PapooAssetManager mPapooAssetManager;

    public interface OnDrawingFragmentInteractionListener {
        void onDrawingFragmentInteraction(int tabIndex, int drawingIndex);
    }

    public PapooDrawingFragment() {
        // Required empty public constructor
    }

    public static PapooDrawingFragment newInstance(int tabIndex) {
        PapooDrawingFragment fragment = new PapooDrawingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host activity cannot receive drawing clicks, instead of on
        // the first click.
        if (!(context instanceof OnDrawingFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnDrawingFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabIndex = getArguments().getInt(ARG_TAB_INDEX);
        }
        // List position equals drawing index: drawing_1 is index 0, so a tab with more than six
        // drawings makes mDrawingIds.get throw in onCreateView.
        mDrawingIds = Arrays.asList(R.id.drawing_1, R.id.drawing_2, R.id.drawing_3, R.id.drawing_4,
                R.id.drawing_5, R.id.drawing_6);
        mPapooAssetManager = PapooAssetManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_papoo_drawing, container, false);

        // The loop visits only as many image views as the tab has drawings; with four drawings,
        // drawing_5 and drawing_6 get no image and no click handler.
        int drawingCount = mPapooAssetManager.getTabIcons().get(mTabIndex).getDrawings().size();
        for (int drawingIndex = 0; drawingIndex < drawingCount; drawingIndex++) {
            ImageView drawingImageView = (ImageView)view.findViewById(mDrawingIds.get(drawingIndex));
            // The file name serves as the cache key for GlideCacheManager and the Uri as the
            // source to load from.
            final String id=mPapooAssetManager.getTabIcons().get(mTabIndex).getDrawings().get(drawingIndex).getImage().getFileName();
            final Uri uri=mPapooAssetManager.getTabIcons().get(mTabIndex).getDrawings().get(drawingIndex).getImage().toUri();
            GlideCacheManager.getInstance().loadBitmapIntoImageView(getActivity(), drawingImageView, id, uri);

            drawingImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index comes from the clicked view's id, not from the loop variable.
                    mSelectedDrawingIndex = mDrawingIds.indexOf(view.getId());
                    PapooMainActivity activity=(PapooMainActivity) getActivity();
                    // Clicks are ignored while the activity is gone or its isApplicationActive
                    // flag is false.
                    if(activity!=null && activity.isApplicationActive)
                        PapooDrawingFragment.this.onDrawingClick(mSelectedDrawingIndex);
                }
            });
            drawingImageView.invalidate();
        }

        // load the next picture of every drawing into the memory cache
        cacheAllFirstImages();

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        removeAllImagesFromCache();
    }

    private void onDrawingClick(final int drawing) {
        // If the activity's lite-mode dialog returns true for this tab's mode, the click ends
        // there and the listener is not told.
        if(getActivity() != null && ((PapooMainActivity)getActivity()).showLiteModeDialog(mPapooAssetManager.getPapooPlaystoreLink(),false, mPapooAssetManager.getModeForTab(mTabIndex), PapooDrawingFragment.class))
            return;

        if (mListener != null) {
            mListener.onDrawingFragmentInteraction(mTabIndex, drawing);
        }
    }

    private void cacheAllFirstImages() {

        int drawingCount = mPapooAssetManager.getTabIcons().get(mTabIndex).getDrawings().size();
        for (int drawingIndex = 0; drawingIndex < drawingCount; drawingIndex++) {
            // Asks the asset manager for each drawing's next picture and warms Glide's memory
            // cache with it, using the same file-name key scheme as the image views.
            PapooAssetManager.PicAndSound nextPicture = mPapooAssetManager.getNextPicAndSoundForDrawing(mTabIndex, drawingIndex);

            final String id=nextPicture.getPicture().getFileName();
            final Uri uri=nextPicture.getPicture().toUri();

            GlideCacheManager.getInstance().loadImageIntoMemoryCache(getActivity(), uri, id);
        }
    }

    private void removeAllImagesFromCache() {
        // Evicts by file name, asking getNextPicAndSoundForDrawing again rather than remembering
        // the keys used in cacheAllFirstImages.
        int drawingCount = mPapooAssetManager.getTabIcons().get(mTabIndex).getDrawings().size();
        for (int drawingIndex = 0; drawingIndex < drawingCount; drawingIndex++) {
            String id = mPapooAssetManager.getNextPicAndSoundForDrawing(mTabIndex, drawingIndex).getPicture().getFileName();
            GlideCacheManager.getInstance().removeImageFromCache(id);
        }
    }

}
