/*
 * Stand-in for the maker's relocated copy of the Glide image loader, which no registry serves.
 * Only what the SDK calls: a resource id is set on the view; a URL is read off the main thread,
 * decoded with BitmapFactory and set on the view on the main thread. No cache, no GIF animation.
 */
package com.bumptech.myglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Glide {

    private Object model;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide asGif() {
        return this;
    }

    public Glide load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * The multiplier is ignored in this stub, unlike Glide, which first shows a scaled-down
     * thumbnail.
     */
    public Glide thumbnail(float sizeMultiplier) {
        return this;
    }

    public void into(final ImageView view) {
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        final String url = String.valueOf(model);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e("Glide", "load failed: " + url, e);
                }
            }
        }).start();
    }
}
