/*
 * Checks the launch path and the first main screen through the shared helpers in AppTestBase. The
 * splash is driven by the real launcher intent, and the tests check that it holds for at least two
 * seconds of looper time, waits for its background caching, fills the PapooAssetManager singleton
 * from the config, and hands over to PapooMainActivity. One test checks the Glide memory cache's
 * size accounting, and one reads pixel colours off the tab icons, the play-time circles and the
 * drawings.
 */
package com.belvenia.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaria.android.papoocore.R;
import com.lorsaria.android.papoocore.activities.PapooMainActivity;
import com.lorsaria.android.papoocore.managers.PapooAssetManager;
import com.lorsaria.android.papoocore.model.PapooModel;
import com.lorsaria.android.papoocore.utils.GlideCacheManager;
import com.bumptech.glide.util.LruCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch and the main screen. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchParsesTheConfigAndOpensTheMainScreenAfterTheSplash() throws Exception {
        // SystemClock here is Robolectric's clock, which only moves when the looper is idled, so
        // the difference measures the simulated time the splash took.
        long start = SystemClock.uptimeMillis();
        Intent next = launchSplash();

        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals(PapooMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must have called finish() once it started the next activity.
        assertTrue(splash.isFinishing());
        // The singleton is read after the hand-over to show the config was parsed during the
        // splash.
        List<PapooModel.Tab> tabs = PapooAssetManager.getInstance().getTabIcons();
        assertEquals(3, tabs.size());
        assertEquals("farm.png", tabs.get(0).getIcon().getFileName());
        assertEquals(3, tabs.get(0).getDrawings().size());
        // The asset path joins the pack folder, its Son subfolder and the sound's file name.
        assertEquals("animals/Son/cow_1.mp3", tabs.get(0).getDrawings().get(0).getSounds().get(0).getSound().getAssetPath());
    }

    @Test
    public void splashWaitsForCachingThatEndsAfterItsTwoSeconds() throws Exception {
        final List<Runnable> background = new ArrayList<>();
        // AsyncTask background work is queued in the list instead of being run, so the splash's
        // caching cannot complete until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time passes the splash's two seconds, yet nothing starts because
        // the caching is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The queued work runs on the test thread; idleUntil then lets its posted results reach
        // the splash.
        for (Runnable caching : background) {
            caching.run();
        }
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theImageCacheCountsEachBitmapByItsSize() throws Exception {
        // memCache is private, so it is read by reflection from the singleton.
        Field field = GlideCacheManager.class.getDeclaredField("memCache");
        field.setAccessible(true);
        LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) field.get(GlideCacheManager.getInstance());
        // The singleton may already hold entries from startup, so only the growth is compared.
        long before = cache.getCurrentSize();

        cache.put("photo.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        // 1024 by 1024 pixels at 4 bytes each is 4,194,304 bytes, and 4,194,304 / 1024 = 4096, so
        // the cache counts each bitmap in kilobytes.
        assertEquals(before + 4096, cache.getCurrentSize());
        // The entry is removed so the shared singleton cache does not carry it into other tests.
        GlideCacheManager.getInstance().removeImageFromCache("photo.png");
    }

    @Test
    public void mainScreenShowsTheTabsThePlayTimeAndTheFirstTabDrawings() throws Exception {
        PapooMainActivity activity = launchMain();
        // The extra idle lets the image loads finish before pixels are read.
        idle(1000);
        View decor = activity.getWindow().getDecorView();

        assertEquals(0xFFD84315, shownColour((ImageView) decor.findViewById(R.id.tab_icon_1)));
        // isGrey accepts any shade with equal channels, so the test does not rest on the exact
        // grey the two tabs use.
        assertTrue(isGrey(shownColour((ImageView) decor.findViewById(R.id.tab_icon_2))));
        assertTrue(isGrey(shownColour((ImageView) decor.findViewById(R.id.tab_icon_3))));
        // The config has three tabs, so the fourth icon stays empty.
        assertNull(((ImageView) decor.findViewById(R.id.tab_icon_4)).getDrawable());
        ViewGroup circles = (ViewGroup) decor.findViewById(R.id.timeTrackingLayout);
        assertEquals(4, circles.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(0xFF43A047, shownColour((ImageView) circles.getChildAt(i)));
        }
        // Drawings go through Glide's decoding, so they are compared with sameColour's tolerance,
        // while icons and circles are compared exactly.
        assertTrue(sameColour(0xFF8D6E63, shownColour((ImageView) decor.findViewById(R.id.drawing_1))));
        assertTrue(sameColour(0xFFFFF176, shownColour((ImageView) decor.findViewById(R.id.drawing_3))));
        // The first tab has three drawings, so the fourth slot stays empty.
        assertNull(((ImageView) decor.findViewById(R.id.drawing_4)).getDrawable());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    /**
     * Opaque with all three channels equal: 0xFF808080 passes, 0xFF808081 fails on blue.
     */
    private static boolean isGrey(int colour) {
        return Color.alpha(colour) == 255 && Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour);
    }
}
