/*
 * Reads the Google advertising ID by binding to the Play services identifier service and issuing a
 * raw binder transaction on a single background thread, then caches the ID in a volatile field.
 * getGaid either returns the cached value or queues initGaid. initGaid waits in
 * AdvertisingConnection for the binder that onServiceConnected passes through a one-slot queue,
 * wraps it in AdvertisingInterface to read the ID, then unbinds. The callback is invoked from a
 * finally block, so it runs even when the lookup fails, possibly with null.
 */
package com.pritatix.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritatix.sdk.callback.Callable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 *description : google广告id获取
 */
public class AdvertisingIdUtil {

    private PackageManager mPackageManager;
    private final ExecutorService mExecutor;
    /**
     * Volatile because the executor thread writes it and getGaid reads it on the caller's thread.
     */
    private volatile String mGaid;
    private AdvertisingConnection mAdvertisingConnection;
    private AdvertisingInterface mAdvertisingInterface;

    public static AdvertisingIdUtil getInstance() {
        return AdvertisingIdUtilHolder.INSTANCE;
    }


    private static class AdvertisingIdUtilHolder {
        private static final AdvertisingIdUtil INSTANCE = new AdvertisingIdUtil();
    }

    private AdvertisingIdUtil() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * With a cached ID the callback runs synchronously on the caller's thread; otherwise it runs
     * later on the executor thread. Each call made before the first lookup stores an ID queues its
     * own lookup.
     */
    public void getGaid(final Context context, final Callable<String> callable) {
        if (PreCheck.isAnyBlank(mGaid)) {
            initGaid(context, callable);
        } else if (null != callable){
            callable.call(mGaid);
        }
    }

    /**
     * This work must stay off the main thread. getBinder blocks on the queue until
     * onServiceConnected has run, and Android delivers that callback on the main thread.
     */
    private void initGaid(final Context context, final Callable<String> callable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // true once the service is bound, so it gets unbound afterwards
                boolean isBound = false;
                try {
                    if (null == mPackageManager) {
                        mPackageManager = context.getPackageManager();
                    }
                    // Throws NameNotFoundException when the Play Store app is absent. Binding is
                    // then skipped and the callback gets whatever mGaid already holds.
                    mPackageManager.getPackageInfo("com.android.vending", 0);
                    if (null == mAdvertisingConnection) {
                        mAdvertisingConnection = new AdvertisingConnection();
                    }

                    Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
                    serviceIntent.setPackage("com.google.android.gms");
                    if (context.bindService(serviceIntent, mAdvertisingConnection, Context.BIND_AUTO_CREATE)) {
                        isBound = true;
                        if (null == mAdvertisingInterface) {
                            mAdvertisingInterface = new AdvertisingInterface(mAdvertisingConnection.getBinder());
                        }
                        mGaid = mAdvertisingInterface.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != callable) {
                        callable.call(mGaid);
                    }
                    if (isBound) {
                        context.unbindService(mAdvertisingConnection);
                        // a later lookup binds anew and reads the binder of its own connection
                        mAdvertisingConnection = null;
                        mAdvertisingInterface = null;
                    }
                }
            }
        });
    }

    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;
        public AdvertisingInterface(IBinder binder) {
            this.binder = binder;
        }
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Writes the interface token, sends transaction 1 and reads back a string. Any failure,
         * including a remote exception rethrown by readException, returns null after both parcels
         * are recycled.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);  //执行binder信息传递
                reply.readException();
                return reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return null;
        }
    }

    private final static class AdvertisingConnection implements ServiceConnection {
        /**
         * Set on the first getBinder call; a second call on the same connection throws
         * IllegalStateException.
         */
        boolean retrieved = false;
        /**
         * Capacity 1: holds the one binder handed from the main-thread callback to the waiting
         * executor thread.
         */
        private final LinkedBlockingDeque<IBinder> queue = new LinkedBlockingDeque<>(1);
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                queue.put(binder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder getBinder() throws InterruptedException {
            if (retrieved) {
                throw new IllegalStateException();
            } else {
                retrieved = true;
                return queue.take();
            }
        }
    }
}
