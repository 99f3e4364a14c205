package com.belvenia.animals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorsaria.android.papoocore.activities.PapooMainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user does, from the launcher, then prints the screen it shows and saves a
 * picture of it to target/main-screen.png. Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        PapooMainActivity shown = launchMain();
        idle(2000);
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen now shown: " + shown.getClass().getName() + " (" + shown.getTitle() + "), "
                + screen.getWidth() + "x" + screen.getHeight() + ", saved to " + file.getAbsolutePath());
    }
}
