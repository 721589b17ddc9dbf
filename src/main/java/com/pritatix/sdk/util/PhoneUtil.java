/*
 * Collects device, locale, screen and network details for the SDK, mostly as strings that fall
 * back to "" on failure. It also keeps static state shared across calls: the resolved area code, a
 * SIM-check flag and a cached notch result. getNotchInfo fills the notch result that
 * needFitNotchInScreen reads. getArea resolves the area without the network unless the SIM check
 * and a CN locale leave it for the login probe.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneUtil {
    /** "0" = mainland China, "1" = elsewhere, "3" = not known yet (login resolves it by a probe). */
    public static String mArea = "3";
    /**
     * Set through setCheckSim; either this flag or the config's "1" check-SIM value turns the CN
     * check on in getArea.
     */
    private static boolean sCheckSim;
    /**
     * Filled only by getNotchInfo; until then needFitNotchInScreen relies on its live check.
     */
    private static boolean sHasNotch;

    /**
     * Resolves an unknown area without network: only with the mainland SIM check on and a CN
     * locale is it left "3" for the login probe; otherwise it is "1".
     */
    public static String getArea() {
        if ("3".equals(mArea)) {
            boolean checkSim = sCheckSim || "1".equals(SdkConfigManager.getInstanse().getCheckSim());
            // With the check off, any locale gives "1"; with it on, only a CN country keeps "3",
            // for example a default locale zh_CN with checkSim true stays "3", while en_US becomes
            // "1". Once set to "1" it is never re-evaluated.
            if (!checkSim || !"CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                mArea = "1";
            }
        }
        return mArea;
    }

    public static void setCheckSim(boolean checkSim) {
        sCheckSim = checkSim;
    }

    /** Gives the callable a map {oaid, oaidCode}; Android itself offers no OAID, so it is "" with code -1. */
    public static void getOAID(Context context, Callable<Object> callable) {
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", "");
        // The callable is invoked synchronously on the caller's thread before this method returns.
        map.put("oaidCode", -1);
        if (callable != null) callable.call(map);
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** A stable device id: the Android id, else a random id kept in the app's preferences. */
    public static String getUniqueSerial(Context context) {
        String id = getAndroidId(context);
        // A blank Android id falls through to the preference value, so the id is stable only as
        // long as the app's preferences survive.
        if (!PreCheck.isAnyBlank(id)) return id;
        id = (String) SharedPreferencesUtil.get(context, "pritatix_unique_serial", "");
        if (PreCheck.isAnyBlank(id)) {
            // A UUID without dashes is 32 hex characters; it is stored at once, so later calls
            // read the same value back.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.put(context, "pritatix_unique_serial", id);
        }
        return id;
    }

    public static String getAliUid(Context context) {
        return getUniqueSerial(context);
    }

    /** @return the IMEI, or "" where the app may not read it */
    public static String getImei(Context context) {
        try {
            // A SecurityException from a missing permission, or a null TelephonyManager, is caught
            // and gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** @return the wlan0 hardware address as "aa:bb:..", or "" */
    public static String getLogmonitorMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] b = ni == null ? null : ni.getHardwareAddress();
            // Any interface other than wlan0 is ignored; bytes {0x0a, 0xff} would print as
            // "0a:ff".
            if (b == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerialno() {
        return Build.SERIAL;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** @return the free space of the data partition in KB */
    public static long getAvailableMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Block count times block size is in bytes, multiplied as longs before dividing, so 1000
        // blocks of 4096 bytes give 4000 KB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }

    public static boolean getVpnData(Context context) {
        // getActiveNetwork exists only from API 23, so older systems always report no VPN.
        if (Build.VERSION.SDK_INT < 23) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /** Notes whether the screen has a display cutout, for needFitNotchInScreen. */
    public static void getNotchInfo(Activity activity) {
        sHasNotch = hasCutout(activity);
    }

    public static boolean needFitNotchInScreen(Activity activity) {
        // The cached flag lets a value found earlier stay true even when the live check fails, for
        // example because the window insets are not ready yet.
        return sHasNotch || hasCutout(activity);
    }

    private static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity == null) return false;
        // getRootWindowInsets is null until the decor view is attached to a window, which counts
        // as no cutout here.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name; an id of 0 means it was not found, and the height
        // falls back to 0 pixels.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Hides the status and navigation bars (immersive) on the activity's window. */
    public static void setFullScreen(Activity activity) {
        if (activity == null) return;
        // IMMERSIVE_STICKY lets a swipe bring the bars back briefly without clearing these flags;
        // the LAYOUT flags keep the content laid out as if the bars were hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
