// Stand-in for the androidx.preference PreferenceGroup: holds child preferences.
package androidx.preference;

import android.content.Context;

import java.util.ArrayList;

import y0.a0_2;

public class PreferenceGroup extends Preference {
	public final ArrayList<Preference> children = new ArrayList<>();

	public PreferenceGroup(Context context) {
		super(context);
	}

	public void add(Preference preference) {
		children.add(preference);
	}

	public Preference A(String key) {
		for (Preference p : children) {
			if (key.equals(p.key)) {
				return p;
			}
			if (p instanceof PreferenceGroup) {
				Preference found = ((PreferenceGroup) p).A(key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void j(a0_2 manager) {
		super.j(manager);
		for (Preference p : children) {
			p.j(manager);
		}
	}

	@Override
	public void m() {
		super.m();
		for (Preference p : children) {
			p.m();
		}
	}
}
