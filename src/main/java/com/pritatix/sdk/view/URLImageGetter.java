/*
 * Supplies images for Html rendering into one TextView: getDrawable returns a URLDrawable
 * placeholder at once and fills it either right away from an inline base64 data URI or later from
 * a network fetch on the shared single-thread pool. Both paths size the image to the same fixed
 * box and re-set the TextView's text so it lays out again with the new bounds.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.BaseUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class URLImageGetter implements Html.ImageGetter {
    TextView mTextView;
    Context mContext;
    /**
     * A single thread shared by all getters, so remote images load one at a time in request order.
     */
    static ExecutorService pool =  Executors.newSingleThreadExecutor();

    private int mWidth;
    private int mHeight;

    public URLImageGetter(TextView tv, Context context) {
        this.mTextView = tv;
        this.mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080 px wide display gives mWidth 1020 and mHeight 1020*1753/1240 = 1441
        // after integer division; every image is drawn into this box whatever its own shape.
        this.mWidth = wm.getDefaultDisplay().getWidth()-60;//屏幕宽度减去边距
        this.mHeight = this.mWidth*1753/1240;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // 网络图片异步获取，base64 图片直接解码
        final URLDrawable urlDrawable = new URLDrawable();
        // Data URIs are decoded on the calling thread; replaceAll removes the data:image…base64
        // prefix and the rest goes to Base64.decode.
        if (source.matches("data:image.*base64.*")) {
            byte[] decode = Base64.decode(source.replaceAll("data:image.*base64", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            final Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);


            drawable.setBounds(0, 0, mWidth,mHeight);
            urlDrawable.setDrawable(drawable);
            urlDrawable.setBounds(0, 0, mWidth, mHeight);
            mTextView.invalidate();
            // Setting the same text again makes the TextView lay out again, so the placeholder's
            // new bounds take effect.
            mTextView.setText(mTextView.getText());

        } else {
            // 在线程池中读取网络图片，不能在主线程中进行
            pool.execute(new Runnable() {

                @Override
                public void run() {
                    BaseUtil.logErrorMsg("matl", ">>>>>>>>>>>>>线程名: " + Thread.currentThread().getName() + "  url: " + source);
                    try {
                        // Fetched off the main thread; the TextView is touched only inside post.
                        // On any error, or data that is no image, the placeholder stays empty.
                        InputStream is = (InputStream) new URL(source).getContent();
                        final Drawable drawable = Drawable.createFromResourceStream(mContext.getResources(),
                                null, is, "src", null);
                        // 一旦执行完毕，更新textview，这里需要在主线程中进行，因为涉及到ui

                        mTextView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (drawable == null) {
                                    return;
                                }
                                drawable.setBounds(0, 0, mWidth,mHeight);
                                urlDrawable.setDrawable(drawable);
                                urlDrawable.setBounds(0, 0, mWidth, mHeight);
                                mTextView.invalidate();
                                mTextView.setText(mTextView.getText());
                            }
                        });
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        return urlDrawable;
    }
}
