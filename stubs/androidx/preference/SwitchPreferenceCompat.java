// Stand-in for the androidx.preference SwitchPreferenceCompat: a stored on/off value flipped by a click.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

import y0.a0_2;

public class SwitchPreferenceCompat extends Preference {
	public boolean checked;

	public SwitchPreferenceCompat(Context context) {
		super(context);
	}

	@Override
	public void j(a0_2 manager) {
		super.j(manager);
		SharedPreferences prefs = manager.d();
		checked = prefs.getBoolean(key, Boolean.parseBoolean(defaultValue));
		if (defaultValue != null && !prefs.contains(key)) {
			put(checked);
		}
	}

	@Override
	protected void onClick() {
		checked = !checked;
		put(checked);
		g();
	}
}
