// Stand-in for the androidx.preference Preference: key, title, summary, icon, enabled/visible state and click handling.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import y0.a0_2;
import y0.v_2;

public class Preference {
	public Context a;
	public a0_2 b;
	public String key;
	public OnPreferenceClickListener e;
	public CharSequence g;
	public int i;
	public Drawable j;
	public boolean v = true;
	public v_2 F;
	public CharSequence summary;
	public boolean enabled = true;
	public String defaultValue;

	public interface OnPreferenceClickListener {
		boolean onPreferenceClick(Preference preference);
	}

	public Preference(Context context) {
		a = context;
	}

	public void g() {
		if (F != null) {
			F.g.removeCallbacks(F.h);
			F.g.post(F.h);
		}
	}

	public void t(boolean enabled) {
		this.enabled = enabled;
		g();
	}

	public void v(CharSequence summary) {
		this.summary = summary;
		g();
	}

	public CharSequence e() {
		return summary;
	}

	public void j(a0_2 manager) {
		b = manager;
	}

	public void m() {
		b = null;
	}

	public void performClick() {
		if (enabled && (e == null || !e.onPreferenceClick(this))) {
			onClick();
		}
	}

	protected void onClick() {
	}

	// Stores a Boolean or String under the key through the manager's editor rule.
	void put(Object value) {
		SharedPreferences.Editor editor = b.b();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		if (!b.e) {
			editor.apply();
		}
	}
}
