/*
 * Tests tab switching, opening a drawing's pictures and sounds, and the PapooAssetManager and
 * PapooModel rules behind them. On the main screen, the first tab is active, the second is a demo
 * tab whose drawings open the lite gate, and the third is locked and opens the gate from its icon.
 * Each tap on a drawing shows the next picture and plays the next sound, with pictures and sounds
 * wrapping separately per drawing and advancing only when incrementCurrentPicAndSound is called.
 * The last test parses a hand-made config with Gson to check how tab mode strings map to TabMode
 * and where a drawing's image path points.
 */
package com.belvenia.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.config.PapooConfigFile;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooItem;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.lorsaria.android.papoocore.widgets.PapooDialogLiteMode;
import com.lorsaria.android.papoocore.widgets.PapooDialogPicture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Switching tabs, a drawing's pictures and sounds, and the rotation and tab-mode rules they rest on. */
public class TabAndPictureTest extends AppTestBase {

    @Test
    public void tappingTabsSwitchesDrawingsAndLockedTabsOpenTheGate() throws Exception {
        PapooMainActivity activity = launchMain();
        View screen = activity.getWindow().getDecorView();
        ImageView farm = (ImageView) screen.findViewById(R.id.tab_icon_1);
        ImageView forest = (ImageView) screen.findViewById(R.id.tab_icon_2);
        ImageView sea = (ImageView) screen.findViewById(R.id.tab_icon_3);

        forest.performClick();
        idle(1000);
        // Leaving the first tab changes its icon's colour, and the forest icon's red channel must
        // be within 8 of 75.
        assertTrue(sameColour(0xFFFFB74D, shownColour(farm)));
        assertEquals(75, Color.red(shownColour(forest)), 8);
        assertTrue(sameColour(0xFFFF7043, shownColour((ImageView) screen.findViewById(R.id.drawing_1))));
        // The forest tab's drawings do not fill the third slot.
        assertNull(((ImageView) screen.findViewById(R.id.drawing_3)).getDrawable());

        // The drawings fragment is kept so the taps below can be checked for leaving it in place.
        Fragment drawings = activity.getSupportFragmentManager().findFragmentById(R.id.drawing_layout);
        forest.performClick();
        sea.performClick();
        idle(500);
        // Tapping the current tab again and tapping the locked tab do not replace the drawings
        // fragment.
        assertSame(drawings, activity.getSupportFragmentManager().findFragmentById(R.id.drawing_layout));
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof PapooDialogLiteMode);
        assertEquals(168, Color.red(shownColour(sea)), 8);
        // The forest icon keeps its red value, so the locked tab does not take the selection from
        // it.
        assertEquals(75, Color.red(shownColour(forest)), 8);
    }

    @Test
    public void tappingADrawingShowsItsPicturesAndPlaysItsSoundsInTurn() throws Exception {
        PapooMainActivity activity = launchMain();
        View cow = activity.getWindow().getDecorView().findViewById(R.id.drawing_1);

        // The first tap shows the first picture and starts the first sound.
        cow.performClick();
        idle(500);
        PapooDialogPicture first = (PapooDialogPicture) activity.getFragmentManager().findFragmentByTag("papooDialogPicture");
        ImageView picture = (ImageView) first.getDialog().findViewById(R.id.pictureImageView);
        MediaPlayer sound = playerOf(first);
        assertTrue(sameColour(0xFFB71C1C, shownColour(picture)));
        assertTrue(sound.isPlaying());
        // assetSource builds the DataSource the media shadow records for that asset's offset, set
        // up in the base class.
        assertEquals(assetSource("animals/Son/cow_1.mp3"), shadowOf(sound).getDataSource());

        cow.performClick();
        idle(200);
        // Tapping the drawing again while its picture is open keeps the same dialog.
        assertSame(first, activity.getFragmentManager().findFragmentByTag("papooDialogPicture"));

        picture.performClick();
        idle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag("papooDialogPicture"));
        // Tapping the picture closes the dialog and releases its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

        // The next tap moves on to the drawing's second picture and second sound.
        cow.performClick();
        idle(500);
        PapooDialogPicture second = (PapooDialogPicture) activity.getFragmentManager().findFragmentByTag("papooDialogPicture");
        assertTrue(sameColour(0xFF880E4F, shownColour((ImageView) second.getDialog().findViewById(R.id.pictureImageView))));
        assertEquals(assetSource("animals/Son/cow_2.mp3"), shadowOf(playerOf(second)).getDataSource());
    }

    @Test
    public void aDrawingWhoseSoundWontOpenStillShowsItsPicture() throws Exception {
        PapooMainActivity activity = launchMain();
        Field name = PapooItem.class.getDeclaredField("mFilename");
        name.setAccessible(true);
        // mFilename is private, so the first drawing's first sound is renamed by reflection to a
        // file that does not exist.
        name.set(PapooAssetManager.getInstance().getDrawingsForTab(0).get(0).getSounds().get(0).getSound(), "missing.mp3");

        activity.getWindow().getDecorView().findViewById(R.id.drawing_1).performClick();
        idle(500);
        PapooDialogPicture shown = (PapooDialogPicture) activity.getFragmentManager().findFragmentByTag("papooDialogPicture");
        ImageView picture = (ImageView) shown.getDialog().findViewById(R.id.pictureImageView);
        assertTrue(sameColour(0xFFB71C1C, shownColour(picture)));
        // No player is held when the sound fails to open, yet the picture shows and closes as
        // usual.
        assertNull(playerOf(shown));
        picture.performClick();
        idle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag("papooDialogPicture"));
    }

    @Test
    public void demoTabDrawingsOpenTheGateInsteadOfAPicture() throws Exception {
        PapooMainActivity activity = launchMain();
        activity.getWindow().getDecorView().findViewById(R.id.tab_icon_2).performClick();
        idle(500);

        // The second tab is in demo mode, so its drawing opens the gate instead of a picture.
        activity.getWindow().getDecorView().findViewById(R.id.drawing_1).performClick();
        idle(500);
        assertNull(activity.getFragmentManager().findFragmentByTag("papooDialogPicture"));
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof PapooDialogLiteMode);
    }

    @Test
    public void picturesAndSoundsEachWrapOnTheirOwnPerDrawing() {
        PapooAssetManager assets = PapooAssetManager.getInstance();
        // Set up directly from animals.json and the animals folder, without launching any screen.
        assets.init(RuntimeEnvironment.getApplication(), "animals.json", "animals");
        // Three pictures and two sounds wrap separately: pictures go 1, 2, 3, 1, 2 while sounds go
        // 1, 2, 1, 2, 1.
        String[] expected = {"cow_1.png cow_1.mp3", "cow_2.png cow_2.mp3", "cow_3.png cow_1.mp3",
                "cow_1.png cow_2.mp3", "cow_2.png cow_1.mp3"};
        for (String pair : expected) {
            PapooAssetManager.PicAndSound next = assets.getNextPicAndSoundForDrawing(0, 0);
            assertEquals(pair, next.getPicture().getFileName() + " " + next.getSound().getFileName());
            // Asking again returns the same picture, so only incrementCurrentPicAndSound advances.
            assertEquals(next.getPicture().getFileName(), assets.getNextPicAndSoundForDrawing(0, 0).getPicture().getFileName());
            assets.incrementCurrentPicAndSound(0, 0);
        }
        // The second drawing starts at its first picture, untouched by the first drawing's
        // advancing.
        assertEquals("pig_1.png", assets.getNextPicAndSoundForDrawing(0, 1).getPicture().getFileName());
        // toUri prefixes the asset path, including the pack's Picture folder, with the
        // android_asset file scheme.
        assertEquals("file:///android_asset/animals/Picture/pig_1.png",
                assets.getNextPicAndSoundForDrawing(0, 1).getPicture().toUri().toString());
        try {
            // The first tab has three drawings, so index 3 is past its last one; the failure must
            // be a RuntimeException other than IndexOutOfBoundsException.
            assets.getNextPicAndSoundForDrawing(0, 3);
            fail("a drawing past the tab's last one");
        } catch (RuntimeException expectedFailure) {
            assertFalse(expectedFailure instanceof IndexOutOfBoundsException);
        }
    }

    @Test
    public void tabModesMapActiveAndDemoAndAnythingElseIsInactive() {
        // One minimal drawing, reused for all four tabs so that only the mode differs.
        String drawings = "\"drawings\": [{\"image\": \"a.png\", \"pictures\": [\"p.png\"], \"sounds\": [\"s.mp3\"]}]";
        String json = "{\"tabs\": [{\"mode\": \"active\", " + drawings + "}, {\"mode\": \"demo\", " + drawings
                + "}, {\"mode\": \"Active\", " + drawings + "}, {\"mode\": \"locked\", " + drawings + "}]}";
        // The pack name is the folder that asset paths start with.
        PapooModel model = new PapooModel(new Gson().fromJson(json, PapooConfigFile.class), "pack");

        assertEquals(PapooModel.TabMode.TAB_MODE_ACTIVE, model.getTabs().get(0).getMode());
        assertEquals(PapooModel.TabMode.TAB_MODE_DEMO, model.getTabs().get(1).getMode());
        // Active with a capital letter maps to inactive, so the match is case-sensitive; an
        // unknown mode such as locked maps to inactive too.
        assertEquals(PapooModel.TabMode.TAB_MODE_INACTIVE, model.getTabs().get(2).getMode());
        assertEquals(PapooModel.TabMode.TAB_MODE_INACTIVE, model.getTabs().get(3).getMode());
        // Drawing images are looked up under the pack's Dessin folder.
        assertEquals("pack/Dessin/a.png", model.getTabs().get(0).getDrawings().get(0).getImage().getAssetPath());
    }
}
