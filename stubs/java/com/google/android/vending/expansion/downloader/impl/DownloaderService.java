// Stand-in for the Play expansion-file downloader library's download service base.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

/** The files come from the store's servers, which are not here: a client that connects is told the download failed. */
public abstract class DownloaderService extends Service {
    public static final int STATE_FAILED = 16;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED && msg.replyTo != null) {
                try {
                    msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, STATE_FAILED, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
