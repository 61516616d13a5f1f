/*
 * Shows whether the app can draw over other apps, modify system settings and post notifications,
 * using a check or cross icon for each. Buttons open the matching system settings screen.
 * updatePermissionStatus runs in onCreate and again in every onResume, so the icons refresh when
 * the user comes back from those screens. Below Android 6.0 it changes no icon, and the
 * notification row stays shown.
 */
package com.privetro.edgeslider;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privetro.edgeslider.lite.R;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

public class GetPermissions extends AppCompatActivity implements View.OnClickListener {

	public final void updatePermissionStatus() {
		final ImageView ivPerm_1_status = (ImageView) findViewById(R.id.ivPermission_1_status);
		final ImageView ivPerm_2_status = (ImageView) findViewById(R.id.ivPermission_2_status);
		final ImageView ivPerm_3_status = (ImageView) findViewById(R.id.ivPermission_3_status);

		// The overlay and write-settings checks exist only from API 23; on older releases the
		// icons keep whatever the layout gives them.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 (API 23) and above
			if (Settings.canDrawOverlays(this)) {
				ivPerm_1_status.setImageResource(R.drawable.icon_check);
			} else {
				ivPerm_1_status.setImageResource(R.drawable.icon_cross);
			}
			if (Settings.System.canWrite(this)) {
				ivPerm_2_status.setImageResource(R.drawable.icon_check);
			} else {
				ivPerm_2_status.setImageResource(R.drawable.icon_cross);
			}

			// POST_NOTIFICATIONS is a runtime permission only from Android 13, so on earlier
			// releases the whole notification row is removed.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
						== PackageManager.PERMISSION_GRANTED) {
					ivPerm_3_status.setImageResource(R.drawable.icon_check);
				} else {
					ivPerm_3_status.setImageResource(R.drawable.icon_cross);
				}
			} else {
				LinearLayout llPerm_3 = (LinearLayout) findViewById(R.id.llPerm_3);

				llPerm_3.setVisibility(View.GONE);


			}

		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		updatePermissionStatus();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_permissions);


		final Button bnManageCanDraw = (Button) findViewById(R.id.bnPerm_candraw);
		final Button bnManageNotifications = (Button) findViewById(R.id.bnPerm_notifications);
		final Button bnManageModifySettings = (Button) findViewById(R.id.bnPerm_modifysettings);

		bnManageCanDraw.setOnClickListener(this);
		bnManageNotifications.setOnClickListener(this);
		bnManageModifySettings.setOnClickListener(this);
		final ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
		bnBack.setOnClickListener(this);
		final ImageView ivPerm_1_status = (ImageView) findViewById(R.id.ivPermission_1_status);
		final ImageView ivPerm_2_status = (ImageView) findViewById(R.id.ivPermission_2_status);
		final ImageView ivPerm_3_status = (ImageView) findViewById(R.id.ivPermission_3_status);


		updatePermissionStatus();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bnPerm_candraw: {
				// The "package:" URI opens this app's own overlay page rather than the list of all
				// apps; the icon is updated by onResume on return.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 2995);

			}
			break;
			case R.id.bnPerm_modifysettings: {
				// Same per-app URI form, for the modify-system-settings page.
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 2996);
			}
			break;
			case R.id.bnPerm_notifications: {
				// The notification settings screen takes the package name as an extra instead of a
				// URI.
				Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
				startActivity(intent);
			}
			break;
			case R.id.bnBack: {
				// Closing this activity returns to whatever screen launched it.
				finish();
			}
			break;
		}

	}

}
