package com.lorsaria.android.papoocore.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.utils.GlideCacheManager;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Dialog fragment showing a drawing in full screen while its sound is played.
 */
public class PapooDialogPicture extends PapooImmersiveDialog {
    private OnPapooDialogPictureListener mListener;
    private String mSoundPath;
    private String mImageUriString;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private String mImageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, for the full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        Bundle bundle = this.getArguments();
        // Argument keys are "soundPath", "uri" and "name". The name is the GlideCacheManager cache
        // key.
        mSoundPath = bundle.getString("soundPath");
        mImageUriString = bundle.getString("uri");
        mImageName = bundle.getString("name");
        mContext = getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each start reloads the picture and replaces the player in
        // mMediaPlayer, releasing the previous one.
        final Dialog dialog = getDialog();
        ImageView pictureImageView = (ImageView) dialog.findViewById(R.id.pictureImageView);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black);
        loadPicture(pictureImageView);
        if (mMediaPlayer != null)
            stopSound(mMediaPlayer);
        mMediaPlayer = playSound(mSoundPath);
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while attached. onDismiss then stops the sound.
                if (getActivity() != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Listens when the dialog is dismissed to stop the sound playing.
     *
     * @param dialog The dialog that was dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The player is stopped and released before the listener is told, so the sound has already
        // ended when it reacts.
        if (mMediaPlayer != null)
            stopSound(mMediaPlayer);
        if (mListener != null)
            mListener.onDialogDismiss();
        super.onDismiss(dialog);
    }

    /**
     * Opens the sound for the active drawing and starts the media player.
     *
     * @param soundPath File to be played by the media player.
     * @return the active mMediaPlayer, or null when the sound cannot be opened.
     */
    private MediaPlayer playSound(final String soundPath) {
        AssetManager am = mContext.getAssets();
        AssetFileDescriptor afd = null;
        try {
            // The path is relative to the assets folder. openFd only works for assets stored
            // uncompressed in the package.
            afd = am.openFd(soundPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        FileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = afd.getFileDescriptor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // The offset and length select this asset's region of the shared package file.
            mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            // Prepared asynchronously and started in onPrepared, so the UI thread is not blocked
            // while the player prepares.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });

        return mediaPlayer;
    }

    /**
     * Sets the picture to the ImageView. It first verifies if the image has been cached before.
     *
     * @param pictureImageView ImageView where the drawing should be displayed.
     */
    private void loadPicture(ImageView pictureImageView) {
        // Shows the cached bitmap for mImageName if there is one, and otherwise loads from the
        // uri.
        GlideCacheManager.getInstance().loadBitmapIntoImageView(getActivity(), pictureImageView, mImageName,
                Uri.parse(mImageUriString));
    }

    /**
     * Stops the media player and releases its resources.
     *
     * @param mediaPlayer mMediaPlayer to be stopped.
     */
    private void stopSound(MediaPlayer mediaPlayer) {
        // stop() only while playing. reset and release always run, after which this player cannot
        // be reused.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    /**
     * Sets the callback to be invoked when the dialog is dismissed.
     *
     * @param listener The callback that will run
     */
    public void setListener(OnPapooDialogPictureListener listener) {
        mListener = listener;
    }

    public interface OnPapooDialogPictureListener {
        void onDialogDismiss();
    }
}
