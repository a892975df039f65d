/*
 * Gets the advertising id without the Play services client library. It first confirms the Play
 * services package is installed, then binds to its advertising id service and waits up to 10 s for
 * the binder. It sends one raw transaction and reads the id string from the reply, unbinding
 * afterwards. Every failure surfaces as an exception to the caller.
 */
package com.base.getfa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services by binding to its advertising id service.
 * Must run off the main thread. Throws when Play services are missing or do not answer; callers
 * then keep their default id.
 */
public final class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Throws NameNotFoundException when Play services are not installed.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // Capacity 1: onServiceConnected hands the binder to the waiting thread, and offer never
        // blocks the callback; a second delivery is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(GMS_PACKAGE);
        // If binding fails nothing is bound, so the method throws without unbinding.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        try {
            // Connection callbacks arrive on the main thread, so a caller on that thread would
            // block their delivery and wait out the full 10 s here.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play services did not connect");
            }
            return new AdInfo(readId(binder));
        } finally {
            // Runs on every path after a successful bind, including a timeout and a failed read.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // Rethrows an exception the service reported before the result string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool whether or not the call threw.
            reply.recycle();
            data.recycle();
        }
    }
}
