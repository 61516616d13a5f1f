/*
 * Reacts to check changes on the main screen according to a fixed code. The master switch stores
 * its state and then stops the service, starts it, or routes the user to the permissions screen.
 * Each option box stores one boolean. The demo edge boxes store a side and restart a running
 * service. All writes go through the activity's shared editor with apply.
 */
package ui;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.privetro.edgeslider.GetPermissions;
import com.privetro.edgeslider.MainActivity;

public class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Prefs keys of codes 1 to 4.
	 */
	public static final String[] optionKeys= {null, "s_Vol_indicator", "s_Bri_indicator", "s_SysVolUI", "b_vibration"};
	public final MainActivity activity;
	public final int code;

	// codes: 0 master switch, 1-4 option checkboxes, 5 left and 6 right edge checkbox (demo)
	public SettingCheckListener(MainActivity activity, int code) {
		this.activity= activity;
		this.code= code;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (code == 0) {
			// The preference is written before the permission check, so the switch stays stored as
			// on even while the user is sent off to grant permissions.
			activity.prefsEditor.putBoolean("swMaster", checked).apply();
			button.setText(checked ? "Enabled" : "Disabled");
			// State 0 stops the service, 1 starts it and 2 restarts it; the tests see these as
			// stopped and started service intents.
			if (!checked) activity.setServiceState(activity, 0);
			// Without the overlay or (from Android 13) the notification permission the service
			// is not started and the user is sent to the permissions screen.
			else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)
					|| Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0)
				activity.startActivity(new Intent(activity, GetPermissions.class));
			else if (!MainActivity.isServiceRunning(activity)) activity.setServiceState(activity, 1);
		} else if (code < 5) {
			// Codes 1 to 4 index optionKeys directly. Index 0 is null and is never read here,
			// because code 0 is handled above.
			activity.prefsEditor.putBoolean(optionKeys[code], checked).apply();
		} else {
			int side= code - 5;
			// At least one side stays on.
			if (!checked && !(side == 0 ? activity.edgeRightEnabled : activity.edgeLeftEnabled)) {
				// Re-checking the box calls this listener again with checked true, and that call
				// stores the side as on.
				button.setChecked(true);
				return;
			}
			if (side == 0) activity.edgeLeftEnabled= checked;
			else activity.edgeRightEnabled= checked;
			(side == 0 ? activity.maskLayoutLeft : activity.maskLayoutRight).setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
			activity.updateEdgeIcons(side);
			// When nothing is stored, left counts as on and right as off, which matches the
			// defaults the service tests see.
			String key= side == 0 ? "b_edge_L" : "b_edge_R";
			// The stored value is compared first, so the service is restarted only on a real change.
			if (activity.prefs.getBoolean(key, side == 0) != checked) {
				activity.prefsEditor.putBoolean(key, checked).apply();
				if (MainActivity.isServiceRunning(activity)) activity.setServiceState(activity, 2);
			}
		}
	}
}
