/*
 * Builds StoreHnitView on a plain activity and checks its window placement, countdown text, which
 * listener each tap reaches, and its detaching. It also checks that the banner leaves the
 * activity's own inset handling alone. The two listeners only record the view they are given, into
 * opened and closed.
 */
package com.caldavel.gmsupersdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvatia.bt.qipa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StoreHnitViewTest {

    private Activity activity;
    private final List<View> opened = new ArrayList<>();
    private final List<View> closed = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private StoreHnitView newBanner() {
        return new StoreHnitView(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opened.add(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closed.add(v);
            }
        });
    }

    /**
     * Reads the platform's status_bar_height dimension by name; the banner is expected to sit at
     * this offset.
     */
    private int statusBarHeight() {
        return activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Test
    public void inPortraitTheBannerIsAddedBelowTheStatusBarAndOpensClosesAndGoes() {
        StoreHnitView banner = newBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.isAttachedToWindow());
        assertTrue(banner.isShown());
        // The banner is added with 300 x 64 window params, placed the status bar's height down
        // from the top.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(64, params.height);
        assertEquals(statusBarHeight(), params.y);

        // updateTime(5) puts 5 into the countdown text.
        banner.updateTime(5);
        assertEquals("5秒后关闭", ((TextView) banner.findViewById(R.id.gm_store_hnit_textview)).getText().toString());

        // A tap on the image reaches the open listener with the banner itself as its view, not the
        // image.
        banner.findViewById(R.id.gm_store_hnit_iv).performClick();
        assertEquals(1, opened.size());
        assertSame(banner, opened.get(0));
        // The close icon and a tap on the banner body both reach the close listener, so it counts
        // two.
        banner.findViewById(R.id.gm_store_hnit_close).performClick();
        banner.performClick();
        assertEquals(2, closed.size());

        // destory removes the banner from its window.
        banner.destory();
        assertFalse(banner.isAttachedToWindow());
    }

    /**
     * Dispatching the same 80-px cutout twice must leave y at 80, so the second dispatch does not
     * add to the first.
     */
    @Test
    public void aCutoutPutsTheBannerAtItsSafeInsetOnce() {
        StoreHnitView banner = newBanner();
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null);
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(cutout).build();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(insets);
        decor.dispatchApplyWindowInsets(insets);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);
        banner.destory();
        assertFalse(banner.isAttachedToWindow());
    }

    /**
     * With the banner present, the decor view must still apply a 24-px status bar inset itself,
     * shown by its statusBarBackground view existing afterwards.
     */
    @Test
    public void theDecorViewStillAppliesTheSystemBarInsetsToTheActivity() {
        newBanner();
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsetsIgnoringVisibility(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(insets);
        assertNotNull(decor.findViewById(android.R.id.statusBarBackground));
    }

    /**
     * In landscape the banner is attached at construction with no idle, and still sits the status
     * bar's height down.
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheBannerIsAddedBelowTheStatusBar() {
        StoreHnitView banner = newBanner();
        assertTrue(banner.getParent() != null);
        assertEquals(statusBarHeight(), ((WindowManager.LayoutParams) banner.getLayoutParams()).y);
    }
}
