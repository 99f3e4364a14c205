package com.belvenia.animals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.GlideReset;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app as the phone does: the launcher activity from the manifest, then the activity it
 * starts. The host's part is only idling the main looper and telling the media shadow about media.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static final int MEDIA_DURATION_MS = 3000;

    protected Activity splash;
    protected ActivityController<PapooMainActivity> main;

    @Before
    public void describeMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
    }

    /** What the media shadow sees when the app opens this asset. */
    protected static DataSource assetSource(String path) throws Exception {
        return DataSource.toDataSource("apk@" + RuntimeEnvironment.getApplication().getAssets().openFd(path).getStartOffset());
    }

    @After
    public void closeApp() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        GlideReset.tearDown();
    }

    /** Starts the launcher activity with the launcher intent and returns the intent it hands on. */
    protected Intent launchSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        splash = Robolectric.buildActivity(type, launcher).setup().get();
        assertTrue("the splash hands over", idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        return shadowOf(splash).getNextStartedActivity();
    }

    protected PapooMainActivity openMain(Intent intent) {
        main = Robolectric.buildActivity(PapooMainActivity.class, intent).setup();
        idle(500);
        return main.get();
    }

    protected PapooMainActivity launchMain() throws Exception {
        return openMain(launchSplash());
    }

    /** Runs the main looper, its clock moving on, for about ms of real time. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    protected static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        sleep(10);
    }

    /** Lets real time pass without running the main looper, as when the app's main thread is busy. */
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The MediaPlayer that the activity or dialog holds in its mMediaPlayer field. */
    protected static MediaPlayer playerOf(Object owner) throws Exception {
        Field player = owner.getClass().getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(owner);
    }

    /** Whether two colours match, allowing for Glide's 16-bit decoding of opaque pictures. */
    protected static boolean sameColour(int expected, int actual) {
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }

    /** The colour at the middle of what the view shows, its colour filter applied; 0 when empty. */
    protected static int shownColour(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 8);
    }
}
