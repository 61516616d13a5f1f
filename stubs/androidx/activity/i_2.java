// Stand-in for the minified adapter-refresh Runnable: rebuilds the adapter's rows from the screen.
package androidx.activity;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.util.List;

import y0.v_2;

public class i_2 implements Runnable {
	private final v_2 adapter;

	public i_2(v_2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.rows.clear();
		if (adapter.manager.g != null) {
			add(adapter.manager.g.children);
		}
		adapter.notifyDataSetChanged();
	}

	private void add(List<Preference> preferences) {
		for (Preference p : preferences) {
			if (p.v) {
				p.F = adapter;
				adapter.rows.add(p);
				if (p instanceof PreferenceGroup) {
					add(((PreferenceGroup) p).children);
				}
			}
		}
	}
}
