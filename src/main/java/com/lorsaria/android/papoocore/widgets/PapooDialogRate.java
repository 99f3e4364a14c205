/*
 * Decides when to ask the user to rate the app and shows that prompt as an AlertDialog. The launch
 * count, display count and finished flag are kept in a private SharedPreferences file and mirrored
 * in static fields, while the tab-change count lives only in memory. Call init with a Config
 * first, then onStart once per launch and incrementTabChange on each tab switch, followed by
 * showRateDialogIfNeeded, which checks the counters against the Config before building the dialog.
 * Accepting hands the Config's store link to the action listener, and declining removes the stored
 * launch count.
 */
package com.lorsaria.android.papoocore.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.lorsaria.android.papoocore.R;

public class PapooDialogRate {

    private static final boolean DEBUG = false;
    private static final String TAG = PapooDialogRate.class.getSimpleName();
    private static final String KEY_LAUNCH_TIMES = "prd_launch_times";
    private static final String KEY_TOTAL_DISPLAY_COUNT = "prd_total_display_count";
    private static final String KEY_FINISHED = "prd_finished";
    private static final String PREF_NAME = "PapooDialogRate";
    /**
     * Copies of the stored values, loaded by onStart so that checks during a session read memory
     * rather than preferences.
     */
    private static int mLaunchTimes;
    /**
     * Counts tab switches in the current session only; it is never persisted and onStart resets it
     * to zero.
     */
    private static int mTabChanges;
    private static int mTotalDisplayCount;
    private static boolean mFinished;
    private static OnDialogRateActionListener mActionListener;
    /**
     * Set by init and read by shouldShowRateDialog and the positive button, so init must run
     * before showRateDialogIfNeeded.
     */
    private static Config sConfig;

    public static void init(Config config) {
        sConfig = config;
    }

    public static void onStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply updates the in-memory preferences at once, so the read below already sees the
        // incremented count; for example, a stored 2 becomes 3 and mLaunchTimes is 3.
        int launchTimes = preferences.getInt(KEY_LAUNCH_TIMES, 0);
        editor.putInt(KEY_LAUNCH_TIMES, ++launchTimes);
        editor.apply();

        mTotalDisplayCount = preferences.getInt(KEY_TOTAL_DISPLAY_COUNT, 0);
        mLaunchTimes = preferences.getInt(KEY_LAUNCH_TIMES, 0);
        mFinished = preferences.getBoolean(KEY_FINISHED, false);
        mTabChanges = 0;
        printStatus(context);
    }

    /**
     * Returns true exactly when the dialog was built and shown on this call.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        boolean shouldShow = shouldShowRateDialog();
        if (shouldShow) {
            showRateDialog(context);
        }
        return shouldShow;
    }

    /**
     * Same check, but the dialog is built with the given theme resource.
     */
    public static boolean showRateDialogIfNeeded(Context context, int theme) {
        boolean shouldShow = shouldShowRateDialog();
        if (shouldShow) {
            showRateDialog(context, theme);
        }
        return shouldShow;
    }

    /**
     * Checks whether the criteria for displaying the rating dialog are satisfied.
     * @return true if the dialog should be shown, false otherwise.
     */
    private static boolean shouldShowRateDialog() {
        log("**Tab changed**");
        log("mTotalDisplayCount: " + mTotalDisplayCount);
        log("mLaunchTimes: " + mLaunchTimes);
        log("mTabChanges: " + mTabChanges);
        log("******************");

        // A set finished flag wins over every counter.
        if (mFinished) {
            return false;
        }

        // Example with Config(3, link): on the third launch, a display count of 0 is under 2, a
        // launch count of 3 reaches 3, and the second tab change makes the count equal 2, so this
        // returns true. A third tab change gives 3, not 2, so at most one prompt can appear per
        // session.
        return mTotalDisplayCount < sConfig.mCriteriaMaxDisplay &&
                mLaunchTimes >= sConfig.mCriteriaLaunchTimes &&
                mTabChanges == sConfig.mCriteriaTabChanges;
    }

    private static void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        showRateDialog(context, builder);
    }

    private static void showRateDialog(final Context context, int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        showRateDialog(context, builder);
    }

    private static void showRateDialog(final Context context, AlertDialog.Builder builder) {
        // The display count goes up before the dialog is built, so each shown dialog counts toward
        // the cap of two whichever button the user picks.
        incrementDialogDisplayPref(context);

        builder.setTitle(context.getString(R.string.prd_dialog_title) + " " + context.getString(R.string.app_name));
        // With cancel disabled, neither back nor an outside touch closes the dialog; only the two
        // buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.prd_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // This only forwards the link; the finished flag stays unset until setFinishedFlag
                // is called.
                mActionListener.onDialogRateValidation(sConfig.mPlaystoreLinkString);
            }
        });
        builder.setNegativeButton(R.string.prd_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the launch count is removed and the display count stays, so a declined
                // prompt still counts toward the cap, and the launch threshold must be reached
                // again counting from zero.
                clearSharedPreferences(context);
            }
        });
        builder.create().show();
    }

    /**
     * The check needs this count to equal the configured value exactly, so it must be called
     * before showRateDialogIfNeeded on each switch.
     */
    public static void incrementTabChange() {
        mTabChanges++;
    }

    public static void setActionListener(OnDialogRateActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Increment the counter in Shared Preferences and update static field.
     */
    private static void incrementDialogDisplayPref(Context context) {
        // The static field is updated as well, so later checks in this session see the new count
        // without rereading preferences.
        mTotalDisplayCount++;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_TOTAL_DISPLAY_COUNT, mTotalDisplayCount);
        editor.apply();
    }

    /**
     * Clear Shared Pref keys. Called when user click "No" on the rating dialog.
     * @param context the current context.
     */
    public static void clearSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_LAUNCH_TIMES);
        editor.apply();
    }

    /**
     * Sets the finished state to true so the rating dialog is no longer shown.
     * @param context the current context.
     */
    public static void setFinishedFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FINISHED, true);
        editor.apply();

        // Setting the flag in memory too stops the dialog in the current session at once, not just
        // from the next onStart.
        mFinished = true;
    }

    private static void printStatus(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        log("*** PapooDialogRate starting Status ***");
        log("Launch Times: " + preferences.getInt(KEY_LAUNCH_TIMES, 0));
        log("Display count: " + preferences.getInt(KEY_TOTAL_DISPLAY_COUNT, 0));
        log("Finished: " + preferences.getBoolean(KEY_FINISHED, false));
        log("******************************");
    }

    private static void log(String message) {
        // With DEBUG false, every log call here does nothing.
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * PapooDialogRate Config generator.
     */
    public static class Config {

        public static final int DIALOG_DISPLAY_MAX = 2;
        public static final int TAB_CHANGE_MAX = 2;
        /**
         * Only the launch threshold and the link come from the constructor; the tab-change target
         * and the display cap are fixed at the two constants.
         */
        private final int mCriteriaLaunchTimes;
        private final int mCriteriaTabChanges;
        private final int mCriteriaMaxDisplay;
        private final String mPlaystoreLinkString;

        /**
         * Default constructor -> display the dialog at most {@link Config#DIALOG_DISPLAY_MAX} times
         * @param criteriaLaunchTimes how many times the application is open before displaying the dialog
         * @param playstoreLink the link passed to the listener when the user accepts to rate
         */
        public Config(int criteriaLaunchTimes, String playstoreLink) {
            mCriteriaLaunchTimes = criteriaLaunchTimes;
            mCriteriaTabChanges = TAB_CHANGE_MAX;
            mCriteriaMaxDisplay = DIALOG_DISPLAY_MAX;
            mPlaystoreLinkString = playstoreLink;
        }
    }

    public interface OnDialogRateActionListener {
        void onDialogRateValidation(String playstoreLink);
    }
}
