/*
 * Dialog fragment that inflates a picture layout and hides the status and navigation bars on the
 * dialog's own window while it is shown.
 */
package com.lorsaria.android.papoocore.widgets;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.android.papoocore.R;

/**
 * ImmersiveDialog
 */
public class PapooImmersiveDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_papoo_picture, container, false);

        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again, and the
        // LAYOUT flags keep the content laid out as if the bars were absent, so it does not jump.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The flags go on the dialog window's decor view, since the dialog has a window separate
        // from the activity's.
        View decorView = getDialog().getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
        return rootView;
    }
}
