// Stand-in for the Tencent TP2 anti-cheat SDK: keeps the receiver, the login and the pause state; info is plain text.
package com.tencent.tersafe2;

import com.tencent.tp.TssInfoPublisher;

public class TP2Sdk {
    public static TssInfoPublisher.TssInfoReceiver receiver;
    public static int gameId, worldId, zoneId;
    public static String appKey, userName, userProperty;
    public static boolean paused;

    public static void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver r) {
        receiver = r;
    }

    public static void initEx(int id, String key) {
        gameId = id;
        appKey = key;
    }

    public static String decTssInfo(String info) {
        return info;
    }

    public static void onUserLogin(int world, int zone, String name, String property) {
        worldId = world;
        zoneId = zone;
        userName = name;
        userProperty = property;
    }

    public static void onAppPause() {
        paused = true;
    }

    public static void onAppResume() {
        paused = false;
    }
}
