/*
 * Dialog fragment that plays a raw resource video whose name comes from the "videoName" argument,
 * which must be present. The view is found and playback started in onStart, and cancelling the
 * dialog finishes the host activity.
 */
package com.lorsaria.android.papoocore.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.android.papoocore.R;

/**
 * VideoDialog
 */
public class VideoDialog extends DialogFragment {
    /**
     * Fixed ratio of 1280 to 620 that VideoViewWithRatio uses to fit the video inside its measured
     * space without stretching.
     */
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 620;

    private static final String ANDROID_RESOURCE = "android.resource://";
    private static final String ANDROID_RAW = "/raw/";
    private Context mContext;
    private String mVideoName;
    private VideoViewWithRatio mVideoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoName = getArguments().getString("videoName");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.video_dialog);
        mContext = getActivity();
    }

    private void startVideo(String videoName) {
        String uriPath = ANDROID_RESOURCE + mContext.getPackageName() + ANDROID_RAW + videoName;
        mVideoView.setVideoURI(Uri.parse(uriPath));
        // Must follow setVideoURI and precede layout, so onMeasure has a nonzero size and keeps
        // the ratio.
        mVideoView.setVideoSize();
        mVideoView.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_papoo_video, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookup runs in onStart because the dialog holds the inflated view by then; since it
        // runs on each start, the video is set and started again every time.
        mVideoView = (VideoViewWithRatio) getDialog().findViewById(R.id.videoView);
        startVideo(mVideoName);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling with back or an outside touch closes the whole activity, not just the dialog.
        getActivity().finish();
        super.onCancel(dialog);
    }
}
