/*
 * Binds to the identifier service and hands its binder to the calling thread through a queue. It
 * then sends one transaction and reads the id string from the reply.
 */
package com.syretro.scanplus.play.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service for the advertising id; null on a device
 * without them. It blocks, so it is called off the main thread.
 */
public class AdvertisingIdHelper {

	public static String getAdvertisingId(Context context) throws Exception {
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			return null;
		}
		// onServiceConnected runs on the main thread. Called from there, the poll below would
		// block the very thread that must deliver the binder, and it would time out.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			return null;
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The finally block recycles both parcels and unbinds on every path inside the try,
		// including the timeout return and remote exceptions.
		try {
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				return null;
			}
			data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			binder.transact(1, data, reply, 0);
			// Rethrows an exception that the service wrote into the reply, instead of reading it
			// as the id.
			reply.readException();
			return reply.readString();
		} finally {
			data.recycle();
			reply.recycle();
			context.unbindService(connection);
		}
	}
}
