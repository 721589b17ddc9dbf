/*
 * Static helpers that read facts about the running app and device from the PackageManager:
 * version, signing digest, apk size, meta-data, installed packages and icon. Each lookup that can
 * fail catches everything and falls back to "", false or null instead of throwing. A dp-to-pixel
 * conversion is included as well.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

public class ApkUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** @return MD5 (lowercase hex) of the app's first signing certificate, or "" */
    public static String getApkFileSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; its 16-byte MD5 becomes 32 hex characters
            // through the package-private MD5Util.toHex, and a missing or empty signature array
            // throws and yields "".
            return MD5Util.toHex(MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /** @return the size in bytes of the installed apk */
    public static String getApkSize(Context context) {
        // File.length() gives 0 rather than throwing when the path does not exist, so "0" means
        // the file could not be found.
        return String.valueOf(new File(context.getPackageCodePath()).length());
    }

    /** @return the keys (comma separated) of the entries whose package name (the value) is installed */
    public static String getInstallApp(Context context, Map<String, String> apps) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : apps.entrySet()) {
            // The output order follows the map's iteration order; for example
            // {"fb":"com.x","tw":"com.y"} with only com.y installed gives "tw", and no installed
            // match gives "".
            if (hasInstallApp(context, e.getValue())) {
                if (sb.length() > 0) sb.append(',');
                sb.append(e.getKey());
            }
        }
        return sb.toString();
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            // Meta-data of any type is stringified, so an integer value 5 gives "5"; a missing key
            // or missing meta-data bundle gives "".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** @return the app icon as a bitmap, or null */
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable d = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
            // Icons that are not bitmaps are rasterised onto a canvas; intrinsic size is -1 for
            // drawables with no fixed size, and createBitmap rejects sizes below 1, hence the
            // Math.max.
            Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.draw(c);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
