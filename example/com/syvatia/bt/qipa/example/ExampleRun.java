/*
 * Drives the example end to end on Robolectric with native graphics. It builds GameActivity and
 * lets both the main looper and background threads run. It then snapshots the activity with the
 * hint banner drawn over it, taps the banner's image, and snapshots the store dialog once its list
 * has rows. Each snapshot goes onto an ARGB_8888 bitmap and is written as a PNG under target/.
 */
package com.syvatia.bt.qipa.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.syvatia.bt.qipa.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game on Robolectric (the Android host here), taps the store's hint banner and
 * saves what shows: target/example-1-banner.png, then target/example-2-store.png.
 * Needs the GM server stand-in running (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(10);
        View screen = game.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The decor view draws only the activity's window. The banner sits in its own window (its
        // layout params are WindowManager.LayoutParams), so it is drawn separately on top.
        screen.draw(canvas);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) game.banner.getLayoutParams();
        // Moves the canvas to where the banner sits: centred across and params.y down, so a 300-px
        // banner on a 1080-px screen starts at x 390.
        canvas.translate((screen.getWidth() - params.width) / 2f, params.y);
        game.banner.draw(canvas);
        save(shot, "target/example-1-banner.png");

        game.banner.findViewById(R.id.gm_store_hnit_iv).performClick();
        View store = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView list = store.findViewById(R.id.xianshiListview);
        // The list fills only after the request returns on a pool thread and its callback runs on
        // the main looper, so this polls up to 100 rounds, about 5 s.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            idle(1);
        }
        idle(20);
        shot = Bitmap.createBitmap(store.getWidth(), store.getHeight(), Bitmap.Config.ARGB_8888);
        store.draw(new Canvas(shot));
        save(shot, "target/example-2-store.png");
    }

    /**
     * Each round sleeps 50 ms of real time so pool threads make progress, then advances the paused
     * main looper by 50 ms to run whatever they posted.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
