/*
 * Drives one first start of the app on a 360x640dp xhdpi screen: the splash, the skipped
 * introduction, the main screen and the identity picker. It then lays every open window onto one
 * bitmap.
 */
package com.quatavio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.quatavio.shoppingguide.InntroductionActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command (not part of the test run): the server stand-in, then the launcher
 * activity as a user starts it. Prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the stub server, points the app at it and grants the permissions; this has to
        // happen before the splash makes any request.
        TestHost.app();
        // Activities the app starts are only recorded, so each next screen is built by follow,
        // which fails if the recorded intent names another class.
        Robolectric.buildActivity(SplashActivity.class).setup();
        InntroductionActivity intro = TestHost.follow(InntroductionActivity.class);
        intro.findViewById(R.id.jump_over).performClick();
        Activity main = TestHost.follow(ShoppingGuideMainActivity.class);
        // Advances the main looper's clock by 2000 ms in 100 ms steps, sleeping briefly so that
        // the app's own threads can finish their work.
        TestHost.runFor(2000);
        // the first start asks for an identity: the user picks the first one
        View picker = TestHost.windows().get(TestHost.windows().size() - 1);
        // The picker is the newest window, since windows() lists roots oldest first and dialogs
        // after activities.
        ViewGroup grid = picker.findViewById(R.id.select_identity_dialog_girdView);
        grid.getChildAt(0).findViewById(R.id.select_identity_dialog_item_icon).performClick();
        picker.findViewById(R.id.select_identity_dialog_complete_button).performClick();
        TestHost.runFor(8000);
        List<View> windows = TestHost.windows();
        // The first window, the activity, sets the bitmap size, and every window is centred on it.
        View first = windows.get(0);
        Bitmap shot = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        for (View root : windows) {
            System.out.println("== window " + root.getWidth() + "x" + root.getHeight());
            System.out.print(TestHost.texts(root));
            canvas.save();
            // A 600x400 dialog over a 720x1280 activity is shifted by (60, 440).
            canvas.translate((first.getWidth() - root.getWidth()) / 2f, (first.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath() + " (" + main.getClass().getSimpleName() + ")");
    }
}
