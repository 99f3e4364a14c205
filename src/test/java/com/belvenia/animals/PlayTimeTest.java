/*
 * Tests the play-time clock, its circles, its sound and the video that ends play, on the main
 * screen and on TimeTracking and TimeTrackingLayout alone. shortPlayTime launches to the splash
 * hand-over and shrinks the configured play time before openMain starts the clock, so the end
 * arrives within seconds of real time. The tests read circle colours through shownColour, the
 * play-time player through playerOf, and the video through its support dialog fragment, and they
 * check that pausing stops the clock, releases the player and closes dialogs, while resuming
 * starts a full clock.
 */
package com.belvenia.animals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.utils.TimeTracking;
import com.lorsaria.android.papoocore.widgets.TimeTrackingLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play time, pause and resume, and how the clock and the circles count. */
public class PlayTimeTest extends AppTestBase {
    /**
     * Circle colours read at each circle's middle and compared exactly.
     */
    private static final int FULL = 0xFF43A047;
    private static final int EMPTY = 0xFFE0E0E0;

    @Test
    public void playTimeEmptiesTheCirclesRingsAndEndsInTheVideo() throws Exception {
        PapooMainActivity activity = openMain(shortPlayTime());

        // Once play time runs out the video dialog appears, with every circle empty.
        assertTrue(idleUntil(() -> video(activity) != null, 8000));
        assertArrayEquals(new int[] {EMPTY, EMPTY, EMPTY, EMPTY}, circles(activity));
        // The play-time sound has moved on from PREPARED by then.
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(playerOf(activity)).getState());
        idle(300);
        ShadowVideoView shown = shadowOf((android.widget.VideoView) video(activity).getDialog().findViewById(R.id.videoView));
        // The video comes from a raw resource of the lite package.
        assertEquals("android.resource://com.belvenia.animals.lite/raw/playtime_video", shown.getVideoURIString());
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());

        // Cancelling the video finishes the main activity.
        video(activity).getDialog().cancel();
        idle(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVideoWaitsForAnOpenPictureToClose() throws Exception {
        PapooMainActivity activity = openMain(shortPlayTime());
        activity.getWindow().getDecorView().findViewById(R.id.drawing_2).performClick();

        // 5500 ms is past the shortened play time, yet no video shows while the picture is open.
        idle(5500);
        assertNull(video(activity));
        ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("papooDialogPicture")).getDialog()
                .findViewById(R.id.pictureImageView).performClick();
        assertTrue(idleUntil(() -> video(activity) != null, 2000));
    }

    @Test
    public void pauseStopsAndClosesEverythingAndResumeStartsAFullClock() throws Exception {
        PapooMainActivity activity = openMain(shortPlayTime());
        activity.getWindow().getDecorView().findViewById(R.id.drawing_1).performClick();
        // Stops partway through play time, with the tapped drawing's sound held by the activity.
        idle(2600);
        MediaPlayer sound = playerOf(activity);

        // The snapshot is taken right after stopping, and the idle that follows shows the circles
        // do not change while stopped.
        main.pause().stop();
        int[] paused = circles(activity);
        idle(3000);
        assertNull(activity.getFragmentManager().findFragmentByTag("papooDialogPicture"));
        // Stopping releases the player, which ends in the END state, and closes the picture.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        // The last circle had already emptied by the time of the pause.
        assertEquals(EMPTY, paused[3]);
        assertArrayEquals(paused, circles(activity));
        assertNull(video(activity));

        // Coming back restarts the clock with every circle full.
        main.restart().start().resume();
        assertArrayEquals(new int[] {FULL, FULL, FULL, FULL}, circles(activity));
        // The third tab opens the gate while the clock keeps running until the video appears.
        activity.getWindow().getDecorView().findViewById(R.id.tab_icon_3).performClick();
        assertTrue(idleUntil(() -> video(activity) != null, 6000));
        MediaPlayer resumedSound = playerOf(activity);
        main.pause();
        idle(200);
        // Pausing closes both the gate and the video.
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        assertNull(video(activity));
        main.resume();
        // Resuming does not bring the released player back.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(resumedSound).getState());
    }

    @Test
    public void aPlayTimeSoundNamedWithoutItsExtensionStillRings() throws Exception {
        Intent next = launchSplash();
        // The sound is renamed without its extension after the config is parsed and before the
        // main screen reads it; the player must still resolve to the playtime_bell raw resource.
        PapooAssetManager.getInstance().getConfigFile().setPlaytimeSound("playtime_bell");
        PapooMainActivity activity = openMain(next);

        assertEquals(shadowOf(MediaPlayer.create(activity, R.raw.playtime_bell)).getDataSource(),
                shadowOf(playerOf(activity)).getDataSource());
    }

    @Test
    public void clockReportsEachQuarterStartsTheSoundToEndWithTheTimeAndFinishesOnce() {
        final List<String> heard = new ArrayList<>();
        // The expected sequence reports counts 0 to 4 in order, starts the sound between 1 and 2,
        // and finishes once after 4.
        TimeTracking clock = new TimeTracking(3000, 4);
        clock.setListener(new TimeTracking.OnTimeTrackingListener() {
            public void onCounterChanged(int quarters) {
                heard.add("" + quarters);
            }

            public void onStartPlayTimeSound() {
                heard.add("sound");
            }

            public void onGameFinished() {
                heard.add("end");
            }
        });

        // Real time passes without the looper running, so the clock's posted work is held back;
        // the idle then shows each count still reported once and in order.
        sleep(4500);
        idle(1500);
        assertEquals(Arrays.asList("0", "1", "sound", "2", "3", "4", "end"), heard);
    }

    @Test
    public void circlesEmptyFromTheLastOneIgnoringRepeatsAndZero() {
        // Built directly with no attributes, outside any activity.
        TimeTrackingLayout circles = new TimeTrackingLayout(RuntimeEnvironment.getApplication(), null);
        circles.updateView(1);
        circles.updateView(1);
        circles.updateView(0);
        // A value of 1 empties the last circle; repeating it and passing 0 change nothing.
        assertArrayEquals(new int[] {FULL, FULL, FULL, EMPTY}, circles(circles));
        circles.updateView(3);
        // A value of 3 empties the second circle and leaves the third full, so each call empties
        // one circle rather than all circles up to a count.
        assertArrayEquals(new int[] {FULL, EMPTY, FULL, EMPTY}, circles(circles));
        circles.updateView(6);
        assertArrayEquals(new int[] {EMPTY, EMPTY, FULL, EMPTY}, circles(circles));

        // initLayout refills every circle, after which 1 again empties only the last.
        circles.initLayout();
        circles.updateView(1);
        assertArrayEquals(new int[] {FULL, FULL, FULL, EMPTY}, circles(circles));
    }

    /** Launches to the hand-over, then shortens the play time through the config before the clock starts. */
    private Intent shortPlayTime() throws Exception {
        Intent next = launchSplash();
        // The play time is set after the splash has parsed the config and before openMain starts
        // the clock.
        PapooAssetManager.getInstance().getConfigFile().setPlaytime(4);
        return next;
    }

    private static DialogFragment video(PapooMainActivity activity) {
        // The video is on the support fragment manager, while pictures and the gate are on the
        // platform one.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("videoDialog");
    }

    private static int[] circles(PapooMainActivity activity) {
        return circles((ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.timeTrackingLayout));
    }

    private static int[] circles(ViewGroup circles) {
        // The array is sized by NUMBER_OF_CIRCLES, and each entry is the colour at that circle's
        // middle.
        int[] colours = new int[TimeTrackingLayout.NUMBER_OF_CIRCLES];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = shownColour((ImageView) circles.getChildAt(i));
        }
        return colours;
    }
}
