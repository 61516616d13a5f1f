/*
 * Starts EdgeSliderService after a boot-completed or quick-boot broadcast. On Android 6.0 and
 * above it does this only if overlay drawing is allowed, and only if the "swMaster" preference is
 * on.
 */
package com.privetro.edgeslider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import util.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction()
						.equals("android.intent.action.QUICKBOOT_POWERON")) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context.getApplicationContext())) {
					// can't draw overlays
					return;
				}
			}
			// A missing "swMaster" value counts as off, so the service starts only once true has
			// been saved.
			boolean toStart = context.getSharedPreferences(PrefsHelper.getPrefsName(context),
					Context.MODE_PRIVATE).getBoolean("swMaster", false);
			if (toStart) {
				Intent serv = new Intent(context, EdgeSliderService.class);
				// From Android 8.0 a receiver must use the foreground-start call; older releases
				// use a plain start.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ContextCompat.startForegroundService(context, serv);
				} else {
					context.startService(serv);
				}
			}
		}
	}
}
