// Stand-in for the androidx.preference ListPreference: a stored string value chosen from entries in a dialog.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import y0.a0_2;

public class ListPreference extends Preference {
	public CharSequence[] S;
	public CharSequence[] entryValues;
	public String value;

	public ListPreference(Context context) {
		super(context);
	}

	public int A(String value) {
		if (value != null) {
			for (int n = 0; n < entryValues.length; n++) {
				if (value.equals(entryValues[n].toString())) {
					return n;
				}
			}
		}
		return -1;
	}

	@Override
	public void j(a0_2 manager) {
		super.j(manager);
		SharedPreferences prefs = manager.d();
		value = prefs.getString(key, defaultValue);
		if (value != null && !prefs.contains(key)) {
			put(value);
		}
	}

	@Override
	protected void onClick() {
		new AlertDialog.Builder(a).setTitle(g).setSingleChoiceItems(S, A(value), (dialog, which) -> {
			value = entryValues[which].toString();
			put(value);
			dialog.dismiss();
		}).show();
	}
}
