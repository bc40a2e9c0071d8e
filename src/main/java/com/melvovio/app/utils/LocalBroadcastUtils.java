/*
 * Thin helpers over LocalBroadcastManager for sending, registering and unregistering in-process
 * broadcasts. Each method returns without doing anything when the context is null.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcastUtils {
	public static void sendLocalBroadcast(Context context, String broadcastAction, Bundle extras) {
		if (context == null) {
			return;
		}
		Intent broadcast = new Intent(broadcastAction);
		if (extras != null) {
			broadcast.putExtras(extras);
		}
		// Set after the caller's extras, so it overwrites any "package" key that they contain.
		broadcast.putExtra("package", context.getPackageName());
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}

	
	public static void registerLocalReceiver(Context context, String broadcastAction, BroadcastReceiver broadcastReceiver) {
		if (context == null) {
			return;
		}
		// The receiver matches only this one action.
		IntentFilter intentFilter = new IntentFilter(broadcastAction);
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	
	public static void unregisterLocalReceiver(Context context, BroadcastReceiver broadcastReceiver) {
		if (context == null) {
			return;
		}
		// Removes the receiver from every action it was registered for.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
}
