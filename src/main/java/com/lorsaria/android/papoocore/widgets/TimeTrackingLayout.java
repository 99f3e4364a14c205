/*
 * Horizontal row of four circle images that all start full. Each updateView call empties one
 * circle chosen from the requested empty count, and initLayout refills them all.
 */
package com.lorsaria.android.papoocore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsaria.android.papoocore.R;

import java.util.ArrayList;

/**
 * TimeTrackingLayout
 * <p>
 * Shows the time left as a row of full and empty circles.
 */
public class TimeTrackingLayout extends LinearLayout {

    public static final int NUMBER_OF_CIRCLES = 4;
    private int mEmptyCirclesNumber = 0;
    private final ArrayList<ImageView> mImageViewCircles = new ArrayList<>();

    public TimeTrackingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < NUMBER_OF_CIRCLES; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.circle_full);
            if (i == 0) {
                imageView.setPadding(0,0,0,0);
            } else {

                // Every circle after the first gets left padding, spacing them apart.
                imageView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.custom_layout_padding_left),0,0,0);
            }
            mImageViewCircles.add(imageView);
            addView(imageView);
        }
    }

    public void updateView(int emptyCirclesNo) {
        // A repeat of the current count and values of zero or below are ignored. For example,
        // updateView(1) empties index 3 and updateView(2) empties index 2. Only that one circle
        // changes, so jumping from 1 to 3 leaves index 2 full.
        if (emptyCirclesNo != mEmptyCirclesNumber && emptyCirclesNo > 0) {
            int index;
            setEmptyCirclesNumber(emptyCirclesNo);
            index = NUMBER_OF_CIRCLES - mEmptyCirclesNumber;
            // Counts above NUMBER_OF_CIRCLES give a negative index, which is clamped to the first
            // circle.
            if (index < 0) {
                index = 0;
            }
            mImageViewCircles.get(index).setImageResource(R.drawable.circle_empty);
        }
    }

    private void setEmptyCirclesNumber(int emptyCirclesNumber) {
        mEmptyCirclesNumber = emptyCirclesNumber;
    }

    public void initLayout() {
        // Resetting the count means a following updateView(1) is not skipped as a repeat.
        setEmptyCirclesNumber(0);
        for (int i = 0; i < NUMBER_OF_CIRCLES; i++) {
            mImageViewCircles.get(i).setImageResource(R.drawable.circle_full);
        }
    }
}
