// Stand-in for the minified PreferenceFragmentCompat: shows the preference screen in a ListView.
package y0;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public abstract class s_2 extends Fragment {
	public a0_2 V;
	public boolean C;
	public boolean X;
	public boolean Y;
	private v_2 adapter;
	// Message 1 binds V.g into the list.
	public Handler a0 = new Handler(Looper.getMainLooper(), msg -> {
		adapter.h.run();
		return true;
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		V = new a0_2(requireContext());
		S();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(requireContext());
		adapter = new v_2(V);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> adapter.getItem(position).performClick());
		Y = true;
		if (X) {
			adapter.h.run();
		}
		return list;
	}

	@Override
	public void onStart() {
		super.onStart();
		B();
	}

	@Override
	public void onStop() {
		A();
		super.onStop();
	}

	public abstract void S();

	public void B() {
	}

	public void A() {
	}

	public Preference R(String key) {
		return V.g == null ? null : V.g.A(key);
	}

	public Context K() {
		return requireContext();
	}

	public Context J() {
		return getContext();
	}
}
