/*
 * Keeps static share state for the app: the activity given through setContext (AppActivity calls
 * it in its SDK init callback), two app id strings with setters, and a success flag. The two share
 * methods only reset the flag to false, setShareState sets it, and isShareSuccess reads it back.
 * The private helpers build a time-stamped transaction string, turn a bitmap into PNG bytes and
 * copy a file into external storage.
 */
package com.valnotor.android.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ElnShareHelper {
    private static final String TAG = ElnShareHelper.class.getSimpleName();

    private static final int THUMB_SIZE = 150;

    public static String WeChat_APP_ID = "";
    public static String Tencent_APP_ID = "";

    private static boolean mShareSuccess = false;
    private static Activity mContextActivity = null;

    public static void setContext(Activity context) {
        mContextActivity = context;
    }

    public static void setWeChatAPPID(String appId) {
        WeChat_APP_ID = appId;
    }

    public static void setTencentAPPID(String appId) {
        Tencent_APP_ID = appId;
    }

    public static void init() {
        Log.d(TAG, "init and register app");
    }

    public static boolean isShareSuccess() {
        return mShareSuccess;
    }

    public static void setShareState(boolean success) {
        mShareSuccess = success;
    }

    public static void shareImageToWeChat(String path, int scene) {
        mShareSuccess = false;
    }

    public static void shareImageToQQ(String path) {
        mShareSuccess = false;
    }

    /**
     * Appends the current millisecond count to type, so "img" at 1700 ms gives "img1700". A null
     * type gives just the count.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has read the pixels.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String copyFileToExternal(final String path) {
        // fileName keeps the leading slash, so /a/b/pic.png gives /pic.png. new File(dir, name)
        // still places the file inside dir.
        String fileName = path.substring(path.lastIndexOf("/"), path.length());
        try {
            File file = Environment.getExternalStorageDirectory();
            File dstFile = new File(file, fileName);

            FileInputStream inputStream = new FileInputStream(path);
            FileOutputStream outputStream = new FileOutputStream(dstFile);

            // Copies in 1024-byte chunks and returns the copy's absolute path, or "" when any step
            // throws.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            inputStream.close();
            outputStream.close();
            return dstFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy file failed!");
            e.printStackTrace();
        }

        return "";
    }
}
