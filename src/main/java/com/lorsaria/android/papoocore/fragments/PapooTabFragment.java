/*
 * Shows the row of up to five tab icons over a background, highlights the selected tab, and hosts
 * the time-tracking progress view and an end-of-game video dialog. The selected index lives in
 * mCurrentTabIndex and is mirrored into the fragment arguments, where onCreate reads it back when
 * the fragment is created again. onViewCreated draws every icon and greys out inactive or demo
 * tabs. A tap goes through onTabClick, which the activity's lite-mode dialog can stop, and which
 * otherwise swaps the two icons and notifies the listener. The activity drives the rest through
 * updateLayout, initLayout, finishGame and stopVideo; the two layout methods need onCreateView to
 * have run first.
 */
package com.lorsaria.android.papoocore.fragments;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.lorsaria.android.papoocore.utils.GlideCacheManager;
import com.lorsaria.android.papoocore.widgets.TimeTrackingLayout;
import com.lorsaria.android.papoocore.widgets.VideoDialog;

import java.util.Arrays;
import java.util.List;

// fragment that shows all tab icons, the time tracking layout and the video dialog
public class PapooTabFragment extends Fragment {

    private static final String ARG_CURRENT_TAB = "PapooCore.CURRENT_TAB";
    private static final String LOG_TAG="PapooCore.LOG_TAG";

    // cached list of all the image view ids
    private List<Integer> mTabIconIds;

    /**
     * Index into PapooAssetManager.getTabIcons() and into mTabIconIds; starts at 0, the value
     * newInstance writes.
     */
    private int mCurrentTabIndex = 0;
    private OnTabFragmentInteractionListener mListener;
    private PapooAssetManager mPapooAssetManager;
    private TimeTrackingLayout mTimeTrackingLayout;
    /**
     * Held only so onPause and stopVideo can dismiss the dialog shown by finishGame.
     */
    private VideoDialog mVideoDialog;
    private static final String ARG_DATA_PATH = "PapooCore.DATA_PATH";
    private MediaPlayer mMediaPlayer;

    public interface OnTabFragmentInteractionListener {
        void onTabFragmentInteraction(int tabIndex);
    }

    public PapooTabFragment() {
        // required empty public constructor
    }

    public static PapooTabFragment newInstance() {
        PapooTabFragment fragment = new PapooTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT_TAB, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentTabIndex = getArguments().getInt(ARG_CURRENT_TAB);
        }
        // Position equals tab index: tab_icon_1 is tab 0, so the config may define at most five
        // tabs, or mTabIconIds.get throws in onViewCreated.
        mTabIconIds = Arrays.asList(R.id.tab_icon_1, R.id.tab_icon_2, R.id.tab_icon_3, R.id.tab_icon_4, R.id.tab_icon_5);
        mPapooAssetManager = PapooAssetManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_papoo_tab, container, false);
        // Kept for updateLayout and initLayout; those calls throw NullPointerException if made
        // before this view exists.
        mTimeTrackingLayout=(TimeTrackingLayout)view.findViewById(R.id.timeTrackingLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One shared listener for all icons; onTabClick tells the tabs apart by view id.
        View.OnClickListener onTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClick(view);
            }
        };

        for (int tabIndex = 0; tabIndex < mPapooAssetManager.getTabIcons().size(); tabIndex++) {
            ImageView tabIconView = (ImageView)view.findViewById(mTabIconIds.get(tabIndex));
            tabIconView.setOnClickListener(onTabClickListener);

            // Saturation 0 renders the icon in greyscale but leaves it clickable, so a tap on it
            // still reaches the activity's lite-mode check in onTabClick.
            if(mPapooAssetManager.getModeForTab(tabIndex) == PapooModel.TabMode.TAB_MODE_INACTIVE || mPapooAssetManager.getModeForTab(tabIndex) == PapooModel.TabMode.TAB_MODE_DEMO) {
                final ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                tabIconView.setColorFilter(filter);
            }

            Uri tabIconurl;
            String id;
            // The current tab shows its icon-selected asset and every other tab its plain icon,
            // each keyed in the cache by its file name.
            if (mCurrentTabIndex == tabIndex) {
                tabIconurl=mPapooAssetManager.getTabIcons().get(tabIndex).getIconSelected().toUri();
                id=mPapooAssetManager.getTabIcons().get(tabIndex).getIconSelected().getFileName();
            } else {
                tabIconurl=mPapooAssetManager.getTabIcons().get(tabIndex).getIcon().toUri();
                id=mPapooAssetManager.getTabIcons().get(tabIndex).getIcon().getFileName();
            }
            GlideCacheManager.getInstance().loadBitmapIntoImageView(getActivity(), tabIconView, id, tabIconurl);

        }

        ImageView background = (ImageView)view.findViewById(R.id.tab_background);
        String fileName=mPapooAssetManager.getTabBackground().getFileName();
        Uri bg=mPapooAssetManager.getTabBackground().toUri();
        GlideCacheManager.getInstance().loadBitmapIntoImageView(getActivity(), background, fileName,bg );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnTabFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnTabFragmentInteractionListener");
        }
        mListener = (OnTabFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onTabClick(View tab) {
        // Maps the tapped view back to its tab index; tapping the tab that is already selected
        // does nothing.
        int tabIndex = mTabIconIds.indexOf(tab.getId());

        if (tabIndex != mCurrentTabIndex) {
            // When the activity's lite-mode dialog returns true for the target tab's mode, the
            // switch is abandoned and the icons and index stay unchanged.
            if(getActivity() != null && ((PapooMainActivity)getActivity()).showLiteModeDialog(mPapooAssetManager.getPapooPlaystoreLink(),false, mPapooAssetManager.getModeForTab(tabIndex), PapooTabFragment.class))
                return;

            // show the normal icon for the previously selected tab
            GlideCacheManager glideCacheManager=GlideCacheManager.getInstance();
            Uri previousTabIcon = mPapooAssetManager.getTabIcons().get(mCurrentTabIndex).getIcon().toUri();
            String id=mPapooAssetManager.getTabIcons().get(mCurrentTabIndex).getIcon().getFileName();
            // Looks up the old icon from the root view because the click supplies only the new
            // tab's view.
            ImageView previousTab = (ImageView)tab.getRootView().findViewById(mTabIconIds.get(mCurrentTabIndex));
            glideCacheManager.loadBitmapIntoImageView(getActivity(), previousTab, id, previousTabIcon);

            // show the selected icon for the new tab
            Uri newTabIcon = mPapooAssetManager.getTabIcons().get(tabIndex).getIconSelected().toUri();
            id=mPapooAssetManager.getTabIcons().get(tabIndex).getIconSelected().getFileName();
            glideCacheManager.loadBitmapIntoImageView(getActivity(), (ImageView)tab, id, newTabIcon);

            // Writing into the arguments bundle keeps the selection when the fragment is
            // recreated, since onCreate reads ARG_CURRENT_TAB back.
            mCurrentTabIndex = tabIndex;
            getArguments().putInt(ARG_CURRENT_TAB, mCurrentTabIndex);

            // notify the activity that a new tab has been selected
            if (mListener != null) {
                mListener.onTabFragmentInteraction(tabIndex);
            }
        }
    }

    /**
     * Forwards the progress value to the time-tracking view; needs onCreateView to have run.
     */
    public void updateLayout(int newProgress){
        mTimeTrackingLayout.updateView(newProgress);
    }

    @Override
    public void onPause() {
        // Dismisses any video dialog shown by finishGame whenever the fragment pauses.
        if(mVideoDialog!=null)
            mVideoDialog.dismiss();
        super.onPause();
    }

    /**
     * Shows the video named by path in a new VideoDialog under the tag "videoDialog"; the path
     * reaches the dialog only as its "videoName" argument. Each call replaces mVideoDialog, so
     * stopVideo and onPause dismiss only the most recent dialog.
     */
    public void finishGame(String path){
        FragmentManager fm = getFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putString("videoName", path);
        mVideoDialog=new VideoDialog();
        mVideoDialog.setArguments(bundle);
        mVideoDialog.show(fm, "videoDialog");


    }

    public void stopVideo(){
        if(mVideoDialog!=null)
            mVideoDialog.dismiss();

    }

    /**
     * Delegates to TimeTrackingLayout.initLayout; like updateLayout, it needs the view from
     * onCreateView.
     */
    public void initLayout(){
        mTimeTrackingLayout.initLayout();
    }
}
