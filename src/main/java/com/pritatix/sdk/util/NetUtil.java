/*
 * Reports connectivity as one of three int codes from the active network, and finds a local IPv4
 * address by walking the device's network interfaces. Failures fall back to NETWORK_NONE or ""
 * instead of throwing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** @return NETWORK_NONE, NETWORK_MOBILE, or NETWORK_WIFI for any other connected network */
    public static int getNetWorkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return NETWORK_NONE;
            // Only TYPE_MOBILE maps to NETWORK_MOBILE; any other connected type, such as ethernet
            // or VPN, is reported as NETWORK_WIFI.
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_WIFI;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    /** @return the device's first non-loopback IPv4 address, or "" */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so IPv6 addresses are skipped; the first match
                    // in interface enumeration order wins.
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
