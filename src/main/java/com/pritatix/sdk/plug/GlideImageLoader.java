/*
 * Implements UnicornImageLoader using BitmapFactory alone, decoding either an http(s) stream or a
 * local file path. loadImage runs the blocking loader on a new thread and posts the result to the
 * main looper, so the listener is called on the UI thread.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * 七鱼客服的图片加载：网络地址或本地文件
 */
public class GlideImageLoader implements UnicornImageLoader {
    /**
     * The context is not stored; the loader keeps no state.
     */
    public GlideImageLoader(Context context) {
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        // A null uri yields null, which loadImage reports as a failure.
        if (uri == null) {
            return null;
        }
        try {
            // Any uri starting with http, https included, is fetched over the network; width and
            // height are not used, so images are decoded at full size.
            if (uri.startsWith("http")) {
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = new URL(uri).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void loadImage(final String uri, final int width, final int height, final ImageLoaderListener listener) {
        // Each call starts its own thread, with no pool and no way to cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImageSync(uri, width, height);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the image is still loaded, but the result is
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            listener.onLoadComplete(bitmap);
                        } else {
                            listener.onLoadFailed(new Exception("load image fail: " + uri));
                        }
                    }
                });
            }
        }).start();
    }
}
