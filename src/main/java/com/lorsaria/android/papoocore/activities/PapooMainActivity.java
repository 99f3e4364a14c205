/*
 * Main screen that hosts a tab fragment and a drawing fragment, opens a picture dialog when a
 * drawing is tapped, and runs a play-time countdown that ends with the tab fragment playing a
 * closing video. Each resume rebuilds the sound player and TimeTracking in initTimeTracking, and
 * the timer callbacks update the tab counter, play the time sound and set mGameFinished. The
 * closing video waits while a picture dialog is open: onGameFinished plays it only when
 * mDrawingSelected is false, and otherwise the dialog's dismiss listener plays it. The rate and
 * lite-mode dialogs are configured on resume and driven by tab changes. Pause stops the timer,
 * video and dialogs, and stop releases the player.
 */
package com.lorsaria.android.papoocore.activities;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.fragments.PapooDrawingFragment;
import com.lorsaria.android.papoocore.fragments.PapooTabFragment;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.lorsaria.android.papoocore.utils.GlideCacheManager;
import com.lorsaria.android.papoocore.utils.TimeTracking;
import com.lorsaria.android.papoocore.widgets.PapooDialogLiteMode;
import com.lorsaria.android.papoocore.widgets.PapooDialogPicture;
import com.lorsaria.android.papoocore.widgets.PapooDialogRate;

import java.io.IOException;

/**
 * Receives tab selections, drawing taps, rate-dialog validation and the lite-mode result through
 * the four listener interfaces.
 */
public class PapooMainActivity extends ImmersiveActivity implements PapooTabFragment.OnTabFragmentInteractionListener, PapooDrawingFragment.OnDrawingFragmentInteractionListener, PapooDialogRate.OnDialogRateActionListener, PapooDialogLiteMode.OnLiteRateActionListener {

    /**
     * Only listAssets logs with this tag.
     */
    private static final String TAG = PapooMainActivity.class.getSimpleName();

    // UI elements
    private PapooTabFragment mTabFragment;
    /**
     * Holds the most recent picture dialog, which is replaced on each displayAsset and dismissed
     * on pause.
     */
    private PapooDialogPicture mPapooDialogPicture;
    /**
     * Set only when showLiteModeDialog actually shows a dialog, and removed on pause.
     */
    private PapooDialogLiteMode mPapooDialogLiteMode;
    // Other members
    private PapooAssetManager mPapooAssetManager;
    /**
     * Plays the play-time sound. It is recreated on every resume and released on stop.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Built in initTimeTracking, which onResume always runs, so onPause can use it without a null
     * check.
     */
    private TimeTracking mTimeTracking;
    /**
     * True after stopSound released the current player and false after loadSound. It prevents a
     * second release and stops playTimeSound from starting a released player.
     */
    private boolean mIsPlayerReleased = false;
    /**
     * True while a picture dialog is open. While it is set, further drawing taps are ignored and
     * the closing video is deferred.
     */
    private boolean mDrawingSelected = false;
    /**
     * True between onResume and onPause.
     */
    public boolean isApplicationActive = false;

    // Set when the play time is over
    private boolean mGameFinished;


    /**
     *
     * ----------------------------------------------------------------------------
     * LIFE CYCLE METHODS
     * ----------------------------------------------------------------------------
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_papoo_main);

        // Shared asset manager that supplies the config file, the rate settings and the
        // picture/sound pairs.
        mPapooAssetManager = PapooAssetManager.getInstance();

        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent, depending on the theme. When present it is hidden to keep
        // the screen full.
        if ( actionBar != null ) {
            actionBar.hide();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuses a tab fragment the manager restored after recreation instead of adding a second
        // one.
        initTabFrag(fragmentManager);

        PapooDrawingFragment fragment = (PapooDrawingFragment) fragmentManager.findFragmentById(R.id.drawing_layout);
        // After recreation the manager restores the drawing fragment, so a new one for tab 0 is
        // added only on the first creation.
        if (fragment == null) {
            // The first tab is selected
            fragment = PapooDrawingFragment.newInstance(0);

            fragmentManager.beginTransaction()
                    .replace(R.id.drawing_layout, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isApplicationActive = true;
        // Rebuilds the rate-dialog configuration on every resume from the asset manager's launch
        // count and store link, then reports the start and registers this activity for the
        // validation callback.
        PapooDialogRate.init(new PapooDialogRate.Config(mPapooAssetManager.getLaunchBeforeRateCount(), mPapooAssetManager.getPlayStoreLink()));
        PapooDialogRate.onStart(this);
        PapooDialogRate.setActionListener(this);

        // Refreshes mTabFragment before initTimeTracking calls initLayout on it.
        initTabFrag(getSupportFragmentManager());
        // Builds a new player and timer on each resume, releasing the previous player if onStop
        // did not.
        initTimeTracking();

        // Adds LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION on top of the base class flags. The next
        // focus change sets the base set, which drops these two.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        isApplicationActive = false;
        // The timer is stopped here, and onResume builds a new one.
        mTimeTracking.stopTimer();
        stopVideo();
        if (mPapooDialogPicture != null) {
            mPapooDialogPicture.dismiss();
        }
        if ( mPapooDialogLiteMode != null ) {
            mPapooDialogLiteMode.removeDialog();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Releasing here sets mIsPlayerReleased, so the next initTimeTracking skips a second
        // release.
        stopSound(mMediaPlayer);
        super.onStop();
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * ON INTERACTION LISTENERS
     * ----------------------------------------------------------------------------
     *
     */

    @Override
    public void onTabFragmentInteraction(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each tab tap swaps in a new drawing fragment for that index. The change then counts
        // toward the rate dialog, which may appear at once.
        PapooDrawingFragment fragment = PapooDrawingFragment.newInstance(index);

        fragmentManager.beginTransaction()
                .replace(R.id.drawing_layout, fragment).commit();

        PapooDialogRate.incrementTabChange();
        PapooDialogRate.showRateDialogIfNeeded(this);
    }

    @Override
    public void onDrawingFragmentInteraction(int tabIndex, int drawingIndex) {
        // Taps that arrive while a picture dialog is open are dropped.
        if (mDrawingSelected) {
            // Asset is already being displayed
            return;
        }

        // Display asset
        displayAsset(tabIndex, drawingIndex);
        // Cleared again only in the picture dialog's dismiss listener.
        mDrawingSelected = true;
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * COMMUNICATION WITH PapooDialogRate FRAGMENT
     * ----------------------------------------------------------------------------
     *
     */

    @Override
    public void onDialogRateValidation(String playStoreLink) {
        // With TAB_MODE_INACTIVE and this activity's class, neither early return in
        // showLiteModeDialog applies, so the lite-mode dialog always shows, with the store link as
        // its submessage.
        showLiteModeDialog(playStoreLink, true, PapooModel.TabMode.TAB_MODE_INACTIVE, PapooMainActivity.class);
    }

    @Override
    public void onLiteRateAction(boolean isUserSentToAppStore) {
        // Going to the store marks rating as finished. Declining clears the stored rate state
        // instead.
        if (isUserSentToAppStore) {
            PapooDialogRate.setFinishedFlag(this);
        } else {
            PapooDialogRate.clearSharedPreferences(this);
        }
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * HELPER METHODS
     * ----------------------------------------------------------------------------
     *
     */

    private void listAssets() {
        // Logs the name of every top-level asset. A listing failure only prints its stack trace.
        AssetManager assetManager = getAssets();
        try {
            String[] list = assetManager.list("");
            for (String files:
                    list) {
                Log.d(TAG, "ASSET FILE: " + files);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void displayAsset(final int tabIndex, final int drawingIndex) {
        // Picks the current pair for this drawing. The pointer advances only after the dialog is
        // shown.
        final PapooAssetManager.PicAndSound picAndSound = mPapooAssetManager.getNextPicAndSoundForDrawing(tabIndex, drawingIndex);
        String sound = picAndSound.getSound().getAssetPath();

        // Closes any earlier dialog before the field is overwritten, so that dialog is not left on
        // screen.
        if (mPapooDialogPicture != null) {
            mPapooDialogPicture.dismiss();
        }

        // Dialogs go through the framework fragment manager, unlike the support manager used for
        // the tab and drawing fragments.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        mPapooDialogPicture = new PapooDialogPicture();
        Bundle b = new Bundle();
        // The dialog reads the sound path, the image URI and the file name from these argument
        // keys.
        b.putString("soundPath", sound);
        b.putString("uri", picAndSound.getPicture().toUri().toString());
        b.putString("name", picAndSound.getPicture().getFileName());
        mPapooDialogPicture.setArguments(b);
        mPapooDialogPicture.show(transaction, "papooDialogPicture");
        // Advancing here makes the dismiss listener's call return the following pair, which it
        // then preloads.
        mPapooAssetManager.incrementCurrentPicAndSound(tabIndex, drawingIndex);

        mPapooDialogPicture.setListener(new PapooDialogPicture.OnPapooDialogPictureListener() {
            @Override
            public void onDialogDismiss() {
                // Evicts the image just shown and preloads the next one for the same drawing into
                // memory, so the next tap can display from cache.
                GlideCacheManager.getInstance().removeImageFromCache(picAndSound.getPicture().getFileName());
                PapooAssetManager.PicAndSound newPicAndSound = mPapooAssetManager.getNextPicAndSoundForDrawing(tabIndex, drawingIndex);
                GlideCacheManager.getInstance().loadImageIntoMemoryCache(PapooMainActivity.this, newPicAndSound.getPicture().toUri(), newPicAndSound.getPicture().getFileName());
                // Re-enables drawing taps.
                mDrawingSelected = false;
                // Restore immersive mode after the dialog
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

                // Plays the closing video that onGameFinished deferred because this dialog was
                // open.
                if (mGameFinished) {
                    playVideo();
                }
            }
        });
    }

    /**
     * Returns whether the dialog was shown. With TAB_MODE_ACTIVE it never shows. With
     * TAB_MODE_DEMO it is skipped only when the class is PapooTabFragment. In every other case a
     * new dialog replaces the field and is shown.
     */
    public boolean showLiteModeDialog(String submessage, boolean showRatingMessage, PapooModel.TabMode tabMode, Class papooFragmentClass) {

        // True only when the caller passes PapooTabFragment.class.
        boolean isNotSubscribed = papooFragmentClass == PapooTabFragment.class;

        if ((tabMode == PapooModel.TabMode.TAB_MODE_ACTIVE)) {
            return false;
        }

        if (isNotSubscribed && (tabMode == PapooModel.TabMode.TAB_MODE_DEMO)) {
            return false;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        mPapooDialogLiteMode = PapooDialogLiteMode.buildFragmentDialog(submessage, showRatingMessage);
        // Routes the user's choice back to onLiteRateAction.
        mPapooDialogLiteMode.setOnLiteRateActionListener(this);

        mPapooDialogLiteMode.setStyle(DialogFragment.STYLE_NORMAL, R.style.liteMode_Dialog);
        mPapooDialogLiteMode.show(transaction, "");
        return true;
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * TRACKING TIME METHODS
     * ----------------------------------------------------------------------------
     *
     */
    private void initTimeTracking() {

        // Clears the finished state so a new countdown can end the game again.
        mGameFinished = false;

        // Resets the counter display before the new timer starts reporting.
        if(mTabFragment != null){
            //Init counter layout
            mTabFragment.initLayout();
        }

        // split takes a regex, hence the escaped dot. "bell.mp3" gives "bell", "a.b.mp3" gives
        // "a", and a name without a dot is kept whole.
        String[] playtimeSound = mPapooAssetManager.getConfigFile().getPlaytimeSound().split("\\.");
        // Used as a raw resource name in loadSound, which takes a name without an extension.
        String soundName = playtimeSound[0];

        // A pause without a stop leaves the previous player unreleased.
        if (!mIsPlayerReleased) {
            stopSound(mMediaPlayer);
        }
        // loadSound sets mIsPlayerReleased back to false for the new player.
        mMediaPlayer = loadSound(soundName);

        int counterTime = mPapooAssetManager.getConfigFile().getPlaytime();

        // Requires the raw sound to exist, because MediaPlayer.create returns null when it cannot
        // build a player. The sound's duration in milliseconds is passed along with the configured
        // play time.
        mTimeTracking = new TimeTracking(mMediaPlayer.getDuration(), counterTime);

        mTimeTracking.setListener(new TimeTracking.OnTimeTrackingListener() {
            @Override
            public void onCounterChanged(int currentTimeInSeconds) {
                // Pushes each tick to the counter display.
                if(mTabFragment != null) {
                    mTabFragment.updateLayout(currentTimeInSeconds);
                }
            }

            @Override
            public void onGameFinished() {

                // Set before the check so that a dialog open right now can play the video when it
                // is dismissed.
                mGameFinished = true;

                //If the user is not displaying a drawing: play video end
                if(!mDrawingSelected){
                    playVideo();
                }
            }

            @Override
            public void onStartPlayTimeSound() {
                // Skipped inside playTimeSound if the player was already released.
                playTimeSound(mMediaPlayer);
            }
        });
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * SOUND METHODS
     * ----------------------------------------------------------------------------
     *
     */
    private MediaPlayer loadSound(String name) {

        // Looks up res/raw/<name> in this package. getIdentifier gives 0 when no such resource
        // exists.
        MediaPlayer player = MediaPlayer.create(this, getResources().getIdentifier("raw/" + name, null, getPackageName()));

        mIsPlayerReleased = false;

        return player;
    }

    private void stopSound(MediaPlayer player) {

        // On the first resume mMediaPlayer is still null while the released flag is false, so this
        // guard is what stops that call.
        if (player == null) {
            return;
        }

        // If the player is in the wrong state, the exception is swallowed and mIsPlayerReleased
        // keeps its previous value.
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            // The player is reset before release, and after release it must not be used again.
            player.reset();
            player.release();

            mIsPlayerReleased = true;
        } catch (IllegalStateException ignored) {
            //no-op
        }
    }

    private void playTimeSound(MediaPlayer player) {

        // Stops start() from being called on a player that onStop or initTimeTracking has
        // released.
        if (mIsPlayerReleased) {
            return;
        }

        player.start();
    }


    /**
     *
     * ----------------------------------------------------------------------------
     * VIDEO METHODS
     * ----------------------------------------------------------------------------
     *
     */
    private void initTabFrag(FragmentManager fragmentManager){
        // Looks for the tab fragment in its container and adds a new one only if none is there.
        mTabFragment = (PapooTabFragment) fragmentManager.findFragmentById(R.id.tab_layout);
        if (mTabFragment == null) {
            mTabFragment = PapooTabFragment.newInstance();

            fragmentManager.beginTransaction()
                    .replace(R.id.tab_layout, mTabFragment).commit();
        }
    }

    private void playVideo() {
        String playtimeBackground = mPapooAssetManager.getConfigFile().getPlaytimeBackground();
        String[] playtimeBackgroundSplit = playtimeBackground.split("\\.");

        // "end.mp4" gives "end", "a.b.mp4" gives "a", and a name with no dot is kept whole.
        String videoName = playtimeBackgroundSplit.length > 1 ? playtimeBackgroundSplit[0] : playtimeBackground;
        if (mTabFragment != null) {
            // The tab fragment plays the named video to close the game.
            mTabFragment.finishGame(videoName);
        }
    }

    private void stopVideo() {
        if (mTabFragment != null) {
            // Stops any closing video when the activity pauses.
            mTabFragment.stopVideo();
        }
    }

}
