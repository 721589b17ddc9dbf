// Stand-in for the Tencent TP2 anti-cheat SDK: the info receiver type.
package com.tencent.tp;

public interface TssInfoPublisher {
    interface TssInfoReceiver {
        void onReceive(int infoType, String info);
    }
}
