/*
 * EditText that hands key events arriving before the soft keyboard, and four editor actions, to a
 * single listener set through setKeyboardListener. That listener must be set before any key event
 * or editor action reaches the view.
 */
package com.lorsaria.android.papoocore.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

/**
 * SimpleImeEditText
 */
public class SimpleImeEditText extends AppCompatEditText {
    private static final String TAG = SimpleImeEditText.class.getSimpleName();

    private OnKeyboardListener mKeyboardListener;

    public SimpleImeEditText(Context context) {
        super(context);
    }

    public SimpleImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every pre-IME key event goes to onKeyBack, whatever the key and both down and up, and
     * returning true consumes it so default handling does not run.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        mKeyboardListener.onKeyBack();
        return true;
    }

    /**
     * Only DONE, GO, NEXT and SEND are forwarded; other actions are dropped, and super is not
     * called, so default behaviour such as focus moving on NEXT does not happen.
     */
    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE ||
                actionCode == EditorInfo.IME_ACTION_GO ||
                actionCode == EditorInfo.IME_ACTION_NEXT ||
                actionCode == EditorInfo.IME_ACTION_SEND) {
            mKeyboardListener.onKeyAction(actionCode);
        }
    }

    public void setKeyboardListener(OnKeyboardListener listener) {
        mKeyboardListener = listener;
    }

    interface OnKeyboardListener {
        // called when an editor action button of the soft keyboard is pressed
        void onKeyAction(int actionCode);

        // called for every key event before the soft keyboard handles it
        void onKeyBack();
    }
}
