/*
 * Gates the store link behind a hidden gesture and a typed word. When not opened from rating, it
 * loads the background and touch-zone drawables named by PapooAssetManager. It then waits until
 * both zones are down at once, which reveals the captcha field and forces the keyboard open. When
 * opened from rating, the captcha and keyboard show at once. Typing a listed word, in any letter
 * case, dismisses the dialog and opens the store link; tapping the root or pressing back only
 * dismisses. In both cases the rating listener hears true or false when the dialog came from
 * rating.
 */
package com.lorsaria.android.papoocore.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;

import java.util.Arrays;

/**
 * Dialog that opens the store link only after both hidden touch zones are pressed together and a
 * word from TEXT_FIELD_MATCH_STRINGS is typed.
 */
public class PapooDialogLiteMode extends PapooImmersiveDialog implements View.OnTouchListener, View.OnClickListener,
        SimpleImeEditText.OnKeyboardListener{
    private static final String TAG = PapooDialogLiteMode.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Argument keys written by buildFragmentDialog and read in onCreate.
     */
    private static final String KEY_BUNDLE_STORE_LINK = "store link";
    private static final String KEY_BUNDLE_IS_FROM_RATING = "from_rating";
    private SimpleImeEditText mCaptchaEt;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Per-zone press flags set by onTouch and read by isTouchOnBothButtons.
     */
    private boolean mRightButtonDown = false;
    private boolean mLeftButtonDown = false;
    /**
     * Set by showCaptchaUi and cleared by hideCaptchaUi; it keeps the gesture from opening the
     * captcha again while it is showing.
     */
    private boolean mIsKeyboardShown = false;
    private String mStoreLink;
    private ImageView mBackgroundIv;
    private RelativeLayout mRootRl;
    private LinearLayout mCaptchaLl;
    /**
     * Compared against the lowercased input, so an entry containing capitals can never match.
     */
    private static final String[] TEXT_FIELD_MATCH_STRINGS = new String[]{"papoo"};
    private boolean mIsFromRating = false;
    /**
     * Must be set whenever the dialog is built from rating, since it is called there without a
     * null check.
     */
    private OnLiteRateActionListener mLiteRateActionListener;

    /**
     * Stores both values as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static PapooDialogLiteMode buildFragmentDialog(String storeLink, boolean fromRating) {
        PapooDialogLiteMode papooDialogLiteMode = new PapooDialogLiteMode();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_STORE_LINK, storeLink);
        bundle.putBoolean(KEY_BUNDLE_IS_FROM_RATING, fromRating);
        papooDialogLiteMode.setArguments(bundle);
        return papooDialogLiteMode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the dialog was made by buildFragmentDialog.
        Bundle bundle = this.getArguments();
        mStoreLink = bundle.getString(KEY_BUNDLE_STORE_LINK);
        mIsFromRating = bundle.getBoolean(KEY_BUNDLE_IS_FROM_RATING);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_lite_mode, container, false);
        mRootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
        mLeftBtn = (ImageView) view.findViewById(R.id.left_btn);
        mRightBtn = (ImageView) view.findViewById(R.id.right_btn);
        mCaptchaEt = (SimpleImeEditText) view.findViewById(R.id.captcha_et);
        mCaptchaLl = (LinearLayout) view.findViewById(R.id.captcha_Ll);
        mBackgroundIv = (ImageView) view.findViewById(R.id.dialog_background);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLeftBtn.setOnTouchListener(this);
        mRightBtn.setOnTouchListener(this);
        mRootRl.setOnClickListener(this);
        mCaptchaEt.setKeyboardListener(this);
        // Kept disabled until showCaptchaUi enables it, so nothing can be typed before the gesture
        // or the rating path.
        mCaptchaEt.setEnabled(false);
        addTextWatcherToEdit();
        // From rating, the gesture is skipped and the keyboard is requested visible for the
        // window.
        if (mIsFromRating) {
            showCaptchaUi();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Only the part before the first dot names the drawable resource, e.g. "zone.png"
            // loads drawable/zone.
            String name = PapooAssetManager.getInstance().getLiteBackground().toString();
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/" + name.split
                    ("\\.")[0]);
            Glide.with(getActivity())
                    .load(uri)
                    .dontAnimate()
                    .into(mBackgroundIv);
            name = PapooAssetManager.getInstance().getTouchZone().toString();
            uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/" +
                    name.split("\\.")[0]);
            // Both touch zones show the same image.
            Glide.with(getActivity())
                    .load(uri)
                    .dontAnimate()
                    .into(mLeftBtn);
            Glide.with(getActivity())
                    .load(uri)
                    .dontAnimate()
                    .into(mRightBtn);
        }
    }

    @Override
    public void onPause() {
        // Resets to the hidden-zone state, so the gesture is needed again after the dialog
        // resumes.
        hideCaptchaUi();
        hideKeyboard();
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each flag changes only for the zone the event was delivered to.
        final int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.right_btn) {
                mRightButtonDown = false;
            } else if (view.getId() == R.id.left_btn) {
                mLeftButtonDown = false;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.right_btn) {
                mRightButtonDown = true;
            } else if (view.getId() == R.id.left_btn) {
                mLeftButtonDown = true;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (view.getId() == R.id.right_btn) {
                mRightButtonDown = true;
            } else if (view.getId() == R.id.left_btn) {
                mLeftButtonDown = true;
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            if (view.getId() == R.id.right_btn) {
                mRightButtonDown = true;
            } else if (view.getId() == R.id.left_btn) {
                mLeftButtonDown = true;
            }
        }
        // The keyboard is toggled, not just shown, so without the mIsKeyboardShown guard a
        // repeated event would toggle it again.
        if (isTouchOnBothButtons() && !mIsKeyboardShown) {
            showCaptchaUi();
            showKeyboard();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // A tap on the root dismisses; from rating it reports failure to the listener.
        if (view.getId() == R.id.root_rl) {
            removeDialog();
            if (mIsFromRating) {
                mLiteRateActionListener.onLiteRateAction(false);
            }
        }
    }

    @Override
    public void onKeyBack() {
        removeDialog();
        if (mIsFromRating) {
            mLiteRateActionListener.onLiteRateAction(false);
        }
    }

    @Override
    public void onKeyAction(int imeKeyAction) {

    }

    /**
     * Sets the callback to be invoked when the rate action is executed.
     *
     * @param listener The callback that will run
     */
    public void setOnLiteRateActionListener(OnLiteRateActionListener listener) {
        mLiteRateActionListener = listener;
    }

    /**
     * The UI and keyboard are reset first; dismiss is called only while the fragment is attached
     * to an activity.
     */
    public void removeDialog() {
        hideCaptchaUi();
        hideKeyboard();
        if (getActivity() != null) {
            dismiss();
        }
    }

    /**
     * Verifies if both secret buttons are pressed at the same.
     *
     * @return true if both buttons are pressed at the same time.
     */
    private boolean isTouchOnBothButtons() {
        return mRightButtonDown && mLeftButtonDown;
    }

    /**
     * Shows the captcha UI to the user.
     */
    private void showCaptchaUi() {
        mCaptchaEt.setEnabled(true);
        mIsKeyboardShown = true;
        mLeftBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setVisibility(View.INVISIBLE);
        mCaptchaLl.setAlpha(1F);
        mCaptchaEt.requestFocus();
        // From rating, only the root background is made transparent.
        if (mIsFromRating) {
            mRootRl.setBackgroundResource(R.color.background_transparent);
        }
    }

    /**
     * Hides the captcha UI from the user.
     */
    private void hideCaptchaUi() {
        // Clearing the flag lets the two-zone gesture open the captcha again.
        mIsKeyboardShown = false;
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mBackgroundIv.setVisibility(View.VISIBLE);
        mCaptchaLl.setAlpha(0F);
    }

    /**
     * Shows the on-screen keyboard in the UI.
     */
    private void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // SHOW_FORCED toggling keeps the keyboard up even without an explicit focus request by
            // the user.
            inputMethodManager.toggleSoftInputFromWindow(mCaptchaEt.getApplicationWindowToken(), InputMethodManager
                    .SHOW_FORCED, 0);
        }
    }
    /**
     * Hides the on-screen keyboard in the UI.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mCaptchaEt.getWindowToken(), 0);
        }
    }

    /**
     * Checks if the string typed is the correct captcha word.
     *
     * @param correctText String to be checked
     * @return true if the text is the correct captcha, false otherwise.
     */
    private boolean isCaptchaCorrect(final String correctText) {
        // Whole-string match only: "Papoo" lowercased to "papoo" passes, but "papoo " with a
        // trailing space does not.
        for (String s : TEXT_FIELD_MATCH_STRINGS) {
            if (Arrays.asList(TEXT_FIELD_MATCH_STRINGS).contains(correctText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the TextWatcher to the editText.
     */
    private void addTextWatcherToEdit() {
        mCaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checked on every edit, so the dialog closes as soon as the text equals a word,
                // with no confirm key.
                if (isCaptchaCorrect(mCaptchaEt.getText().toString().toLowerCase())) {
                    // The dialog is dismissed and the listener told true before the store link is
                    // opened.
                    removeDialog();
                    if (mIsFromRating) {
                        mLiteRateActionListener.onLiteRateAction(true);
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mStoreLink));
                    startActivity(browserIntent);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Used to notify when the user clicks on rate app to actually continue to the rating. It happens when the user
     * correctly introduces the passcode. In case the user either touches outside the dialog or presses back direct to
     * its go home.
     */
    public interface OnLiteRateActionListener {
        void onLiteRateAction(final boolean success);
    }
}
