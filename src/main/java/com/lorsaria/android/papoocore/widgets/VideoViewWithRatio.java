package com.lorsaria.android.papoocore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView subclass which keeps the aspect ratio of the video when measured,
 * shrinking one dimension so that the video is not stretched.
 */
public class VideoViewWithRatio extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    public VideoViewWithRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewWithRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoViewWithRatio(Context context) {
        super(context);
    }

    /**
     * Until this is called both sizes are 0, so onMeasure keeps the default size and does not
     * correct the ratio.
     */
    public void setVideoSize() {
        mVideoWidth = VideoDialog.VIDEO_WIDTH;
        mVideoHeight = VideoDialog.VIDEO_HEIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the video size only
        // for UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the two ratios without division. With 1280x620 in a
            // 1000x1000 space, height becomes 1000*620/1280 = 484 after integer division.
            if (mVideoWidth * height > mVideoHeight * width) {
                // Skip top and bottom
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < mVideoHeight * width) {
                // Skip left and right
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
