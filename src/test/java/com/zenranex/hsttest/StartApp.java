/*
 * Runs the app's launch as a standalone program. main runs this class's single test through
 * JUnitCore, prints each failure's trace and exits with 0 only on success. The test starts both
 * servers, builds and idles MainActivity, prints the visible text of its window and draws the
 * decor view into a PNG. Native graphics mode is used so that drawing produces real pixels, and
 * the servers are stopped in finally even when a step throws.
 */
package com.zenranex.hsttest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabefen.stubs.CallServer;
import com.drabefen.stubs.CloudServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of README (not a test, asserts nothing): the stand-in servers up on
 * 127.0.0.1, then MyApplication and the launcher MainActivity as the host starts them; prints the
 * launched screen's text and writes it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.start(CloudServer.DEFAULT_PORT);
        CallServer call = new CallServer();
        call.start(CallServer.DEFAULT_PORT);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets work posted during start-up run before the screen is read and drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Launched " + activity.getClass().getName() + ":");
            printText(root);
            // createBitmap throws if the width or height is 0, so the decor view must already have
            // been laid out by setup().
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must exist or
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start-screen.png");
        } finally {
            // The servers are stopped in the reverse of the order they were started.
            call.stop();
            cloud.stop();
        }
    }

    /**
     * Walks the tree depth-first in child order. An invisible or gone view returns before its
     * children are visited, so its whole subtree is skipped. Buttons are TextViews too, so their
     * labels are printed, while TextViews with empty text print nothing.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
