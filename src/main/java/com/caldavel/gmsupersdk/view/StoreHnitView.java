/*
 * Shows a GIF banner as its own application window over the activity, sized to the drawable's
 * pixel bounds and placed at the top of the screen below the status bar or the display cutout. The
 * constructor builds the window layout params and adds the window, either at once or, on Android P
 * and later in portrait, from the decor view's insets listener. Callers then toggle it with show
 * and hide and refresh its text with updateTime. destory clears the insets listener and removes
 * the window.
 */
package com.caldavel.gmsupersdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.myglide.Glide;
import com.caldavel.gmsupersdk.util.MResource;

import java.util.List;

public class StoreHnitView extends RelativeLayout {

    /**
     * May be null if the inflated layout lacks this id, which is why updateTime checks it.
     */
    private final TextView timeTextView;
    private float x;
    private float y;
    private WindowManager.LayoutParams wmParams;
    private WindowManager wm;
    private View.OnClickListener onClickListener;
    private Activity activity;
    private int dpi;
    private int screenWidth;
    private int screenHeight;
    /**
     * True only when the insets listener was installed, so destory knows whether there is a
     * listener to clear.
     */
    private boolean listensToInsets;

    public StoreHnitView(final Activity activity, View.OnClickListener onClickListener, final OnClickListener closeClickListener) {
        super(activity);
        this.activity = activity;
        this.onClickListener = onClickListener;
        LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "gm_store_hnit_dialog"), this);
        ImageView imageView = findViewById(MResource.getIdByName(activity, "id", "gm_store_hnit_iv"));
        ImageView closeView = findViewById(MResource.getIdByName(activity, "id", "gm_store_hnit_close"));
        timeTextView = findViewById(MResource.getIdByName(activity, "id", "gm_store_hnit_textview"));

        int drawableId= MResource.getIdByName(activity, "drawable", "gmstore_hnit_dialog");
        Glide.with(activity).asGif().load(drawableId).into(imageView);

        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dpi=dpi(dm.densityDpi);
        screenWidth=wm.getDefaultDisplay().getWidth();
        screenHeight=wm.getDefaultDisplay().getHeight();
        // Starts full-size, but every path that adds the window first overwrites width and height
        // with the drawable's size.
        wmParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
        wmParams.type=WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format=PixelFormat.RGBA_8888;
        wmParams.flags= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The window size comes from the drawable's decoded bounds in pixels, not from the
        // laid-out ImageView.
        int[] drawableWidthHeight = getDrawableWidthHeight(drawableId);
        final int imageWidth=drawableWidthHeight[0];

        final int imageHeight=drawableWidthHeight[1];
        wmParams.gravity=Gravity.TOP;
        Resources resources = activity.getResources();
        // The system status bar height dimension; its pixel size is the default top offset in
        // every non-cutout path.
        final int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
        //竖屏
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            // On Android P and later the view is added once, when insets first arrive: below the
            // cutout where there is one, else below the status bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        Log.e("notch","onApplyWindowInsets");
                        // getParent() stays null until the view is added, so only the first pass
                        // with insets adds the window; later passes skip straight to the default
                        // handling.
                        if (insets != null && getParent() == null) {
                            DisplayCutout cutout = insets.getDisplayCutout();
                            if (cutout == null) {
                                Log.e("notch","cutout==null, is not notch screen");
                                addBelowStatusBar(imageWidth, imageHeight, resources.getDimensionPixelSize(resourceId));
                            } else {
                                List<Rect> rects = cutout.getBoundingRects();
                                if (rects == null || rects.size() == 0) {
                                    Log.e("notch","rects==null || rects.size()==0, is not notch screen");
                                    addBelowStatusBar(imageWidth, imageHeight, resources.getDimensionPixelSize(resourceId));
                                } else {
                                    Log.e("notch","rect size:" + rects.size());
                                    for (Rect r : rects) {
                                        Log.e("notch","cutout.getSafeInsetTop():" + cutout.getSafeInsetTop()
                                                + ", cutout.getSafeInsetBottom():" + cutout.getSafeInsetBottom()
                                                + ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft()
                                                + ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight()
                                                + ", cutout.rects:" + r);
                                    }
                                    wmParams.width=imageWidth;
                                    wmParams.height=imageHeight;
                                    // With top gravity, y is the pixel offset from the top, so a
                                    // 90 px safe top inset puts the banner 90 px down, clear of
                                    // the cutout.
                                    wmParams.y=cutout.getSafeInsetTop();
                                    wm.addView(StoreHnitView.this,wmParams);
                                    // The window is attached but left GONE here, so on cutout
                                    // screens it stays invisible until show() is called.
                                    hide();
                                }
                            }
                        }
                        // The decor view still applies the insets to the activity's own layout.
                        return v.onApplyWindowInsets(insets);
                    }
                });
                listensToInsets = true;
                // Set after the window was shown, the listener waits for the next insets pass.
                activity.getWindow().getDecorView().requestApplyInsets();
            }else {
                // Before P the cutout is not read, so the banner sits just below the status bar,
                // as in landscape.
                wmParams.width=imageWidth;
                wmParams.height=imageHeight;
                wmParams.y=resources.getDimensionPixelSize(resourceId);
                wm.addView(this,wmParams);
            }

        }else {
            wmParams.width=imageWidth;
            wmParams.height=imageHeight;
            wmParams.y=resources.getDimensionPixelSize(resourceId);
            wm.addView(this,wmParams);
        }

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole banner view, not the tapped image, to the caller's listener.
                StoreHnitView.this.onClickListener.onClick(StoreHnitView.this);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClickListener.onClick(v);
            }
        });

        // Taps on the banner that the image and close button do not take also go to the close
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClickListener.onClick(v);
            }
        });
    }

    /**
     * Used by the insets listener when there is no cutout; puts the window statusBarHeight pixels
     * below the top.
     */
    private void addBelowStatusBar(int width, int height, int statusBarHeight) {
        wmParams.width=width;
        wmParams.height=height;
        wmParams.y=statusBarHeight;
        wm.addView(this,wmParams);
    }

    private int[] getDrawableWidthHeight(int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are decoded; no pixel data is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), drawableId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Maps densityDpi to fixed steps by upper bound: 160 gives 58, anything from 241 to 320 gives
     * 106, and anything above 320 gives 118.
     */
    private int dpi(int densityDpi) {
        if (densityDpi <= 120)
            return 46;
        if (densityDpi <= 160)
            return 58;
        if (densityDpi <= 240)
            return 82;
        if (densityDpi <= 320)
            return 106;
        return 118;
    }

    public void show() {
        // isShown is also false while the window is not yet attached, for example before the
        // insets pass; VISIBLE then only shows once it is added.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // GONE keeps the window attached and taking no layout space; only destory removes it.
        setVisibility(View.GONE);
    }

    public void destory() {
        hide();
        // Later insets passes must not add the banner again.
        if (listensToInsets) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        }
        // Removes the view synchronously, if an insets pass has added it yet.
        if (getParent() != null) {
            wm.removeViewImmediate(this);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateTime(int time){
        if (timeTextView!=null) {
            // Appends a string resource to the number, so time 30 gives "30" followed by that
            // string's text.
            timeTextView.setText(time+ activity.getString(MResource.getIdByName(activity,"string","gm_gbdjs")));
        }
    }

}
