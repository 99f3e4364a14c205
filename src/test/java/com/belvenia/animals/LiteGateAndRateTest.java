/*
 * Tests the lite-mode gate dialog, the rate prompt and PapooDialogRate's counting rules. The gate
 * is reached by tapping the third tab, and the rate prompt by resuming the main screen until three
 * launches are counted and then changing tab twice; both find the gate as a platform fragment
 * under the empty tag. The gate's captcha unlocks only while both touch zones are held down, and a
 * matching word opens a view intent whose link depends on whether the gate came from a locked tab
 * or from the prompt. The prompt's state lives in the PapooDialogRate preferences under
 * prd_launch_times and prd_finished, so helpers that read or clear it act on the same file the
 * prompt code uses. reachPrompt and openGate rely on launchMain having set the main controller
 * first.
 */
package com.belvenia.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.ImmersiveActivity;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.widgets.PapooDialogLiteMode;
import com.lorsaria.android.papoocore.widgets.PapooDialogRate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The lite-mode gate, the rate prompt, and the prompt's and the captcha's rules. */
public class LiteGateAndRateTest extends AppTestBase {
    /**
     * Link expected when the gate is passed from a locked tab; REVIEWS is expected when it is
     * passed from the rate prompt, and both are compared as parsed Uris.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.belvenia.animals";
    private static final String REVIEWS = "https://play.google.com/store/apps/details?id=com.belvenia.animals.lite";

    @Test
    public void pressingBothZonesAndTypingPapooOpensTheStore() throws Exception {
        PapooMainActivity activity = launchMain();
        View gate = openGate(activity);
        EditText captcha = (EditText) gate.findViewById(R.id.captcha_et);
        assertTrue(sameColour(0xFF4527A0, shownColour((ImageView) gate.findViewById(R.id.dialog_background))));
        assertTrue(sameColour(0xFFFFEB3B, shownColour((ImageView) gate.findViewById(R.id.right_btn))));
        // The captcha stays disabled until both zones are pressed.
        assertFalse(captcha.isEnabled());

        // Only ACTION_DOWN is sent to each zone, so both count as held at the same time.
        touch(gate, R.id.left_btn, MotionEvent.ACTION_DOWN);
        touch(gate, R.id.right_btn, MotionEvent.ACTION_DOWN);
        assertTrue(captcha.isEnabled());
        // The captcha row becomes fully opaque once unlocked; the delta of zero demands exactly 1.
        assertEquals(1f, gate.findViewById(R.id.captcha_Ll).getAlpha(), 0f);

        // Mixed case is accepted, so the word match ignores case.
        captcha.setText("PaPoo");
        idle(200);
        assertOpened(activity, STORE);
        // A passed gate is dismissed.
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void captchaNeedsBothZonesAndTheWordAndTheGateClosesOnRootOrBack() throws Exception {
        PapooMainActivity activity = launchMain();
        View gate = openGate(activity);
        EditText captcha = (EditText) gate.findViewById(R.id.captcha_et);
        touch(gate, R.id.left_btn, MotionEvent.ACTION_DOWN);
        // Left is released before right is pressed, so the zones are never held together and the
        // captcha stays locked.
        touch(gate, R.id.left_btn, MotionEvent.ACTION_UP);
        touch(gate, R.id.right_btn, MotionEvent.ACTION_DOWN);
        assertFalse(captcha.isEnabled());

        // Pressing left again while right is still down holds both zones, so the words below go to
        // an unlocked captcha.
        touch(gate, R.id.left_btn, MotionEvent.ACTION_DOWN);
        // papo is short by a letter and papoos has one extra, so the match is neither a prefix nor
        // a containment test.
        for (String wrong : new String[] {"papo", "papoos", "hello"}) {
            captcha.setText(wrong);
        }
        idle(200);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Tapping the root layout closes the gate.
        gate.findViewById(R.id.root_rl).performClick();
        idle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag(""));

        gate = openGate(activity);
        // A back key delivered to the captcha before the input method also closes the gate and
        // starts nothing.
        gate.findViewById(R.id.captcha_et).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(200);
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateThenPapooOpensTheReviewsAndEndsThePrompt() throws Exception {
        PapooMainActivity activity = launchMain();
        AlertDialog prompt = reachPrompt(activity);
        // The title view is looked up by appcompat's alert title id.
        assertEquals("Rate Animals", ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // The positive button opens the gate with the captcha already enabled, so no zone presses
        // are needed on this path.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        View gate = ((PapooDialogLiteMode) activity.getFragmentManager().findFragmentByTag("")).getView();
        EditText captcha = (EditText) gate.findViewById(R.id.captcha_et);
        assertTrue(captcha.isEnabled());
        captcha.setText("papoo");
        idle(200);
        assertOpened(activity, REVIEWS);
        // Passing the gate from the prompt marks the prompt finished, which stops it for good.
        assertTrue(prefs(activity).getBoolean("prd_finished", false));
    }

    @Test
    public void noAndLeavingTheRatingGateClearTheLaunchCount() throws Exception {
        PapooMainActivity activity = launchMain();
        // The negative button removes prd_launch_times entirely rather than setting it to zero.
        reachPrompt(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertFalse(prefs(activity).contains("prd_launch_times"));

        // After the clear, reachPrompt resumes the screen again until the count is back at three.
        reachPrompt(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // Leaving the gate reached from the prompt also clears the count, but does not mark the
        // prompt finished.
        activity.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.root_rl).performClick();
        idle(200);
        assertFalse(prefs(activity).contains("prd_launch_times"));
        assertFalse(prefs(activity).getBoolean("prd_finished", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void promptShowsOnTheSecondTabChangeFromTheLaunchCountAtMostTwiceUntilFinished() {
        // The activity serves only as a Context; PapooDialogRate is driven through static calls.
        Activity context = Robolectric.buildActivity(ImmersiveActivity.class).setup().get();
        // The expectations below trace the rules: after three onStart calls the first tab change
        // shows nothing and the second shows the prompt, a third change shows nothing, each new
        // onStart restarts the change count, and a third run of launches no longer shows it.
        PapooDialogRate.init(new PapooDialogRate.Config(3, REVIEWS));
        PapooDialogRate.onStart(context);
        PapooDialogRate.onStart(context);
        assertFalse(changeTab(context));
        assertFalse(changeTab(context));

        PapooDialogRate.onStart(context);
        assertFalse(changeTab(context));
        assertTrue(changeTab(context));
        assertFalse(changeTab(context));
        PapooDialogRate.onStart(context);
        changeTab(context);
        assertTrue(changeTab(context));
        PapooDialogRate.onStart(context);
        changeTab(context);
        assertFalse(changeTab(context));

        // commit writes synchronously, so the cleared count and the finished flag are in place
        // before the next onStart reads them.
        prefs(context).edit().clear().commit();
        PapooDialogRate.setFinishedFlag(context);
        for (int launch = 0; launch < 3; launch++) {
            PapooDialogRate.onStart(context);
        }
        changeTab(context);
        assertFalse(changeTab(context));
    }

    /**
     * The counter is raised before asking, so the first call asks with one change counted.
     */
    private static boolean changeTab(Context context) {
        PapooDialogRate.incrementTabChange();
        return PapooDialogRate.showRateDialogIfNeeded(context);
    }

    /** Resumes the main screen until three launches are counted, then changes tab twice. */
    private AlertDialog reachPrompt(PapooMainActivity activity) {
        // Each pause and resume of the main controller must raise prd_launch_times, or the loop
        // never ends.
        while (prefs(activity).getInt("prd_launch_times", 0) < 3) {
            main.pause().resume();
        }
        activity.getWindow().getDecorView().findViewById(R.id.tab_icon_2).performClick();
        idle(300);
        // The first tab change shows no dialog; the second one, back to the first tab, does.
        assertNull(ShadowDialog.getLatestDialog());
        activity.getWindow().getDecorView().findViewById(R.id.tab_icon_1).performClick();
        idle(300);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Reset so the next call's check for no dialog is not fooled by this prompt.
        ShadowDialog.reset();
        return prompt;
    }

    private View openGate(PapooMainActivity activity) {
        activity.getWindow().getDecorView().findViewById(R.id.tab_icon_3).performClick();
        idle(1000);
        // The gate lives on the platform fragment manager under the empty tag.
        return ((PapooDialogLiteMode) activity.getFragmentManager().findFragmentByTag("")).getView();
    }

    private static void touch(View gate, int zone, int action) {
        // Down time and event time are zero, the point is (1, 1) inside the zone, and there is no
        // meta state.
        gate.findViewById(zone).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void assertOpened(Activity activity, String link) {
        // getNextStartedActivity consumes the intent, so each started activity is checked only
        // once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());
    }

    private static SharedPreferences prefs(Context context) {
        // The same preferences file, in private mode, that the assertions expect PapooDialogRate
        // to write.
        return context.getSharedPreferences("PapooDialogRate", Context.MODE_PRIVATE);
    }
}
