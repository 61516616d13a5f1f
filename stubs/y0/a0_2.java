// Stand-in for the minified androidx.preference PreferenceManager: the shared preferences file, the pending editor and the root screen.
package y0;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceScreen;

public class a0_2 {
	public final Context c;
	public SharedPreferences.Editor d;
	public boolean e;
	public PreferenceScreen g;

	public a0_2(Context context) {
		c = context;
	}

	public static String a(Context context) {
		return context.getPackageName() + "_preferences";
	}

	public SharedPreferences d() {
		return c.getSharedPreferences(a(c), Context.MODE_PRIVATE);
	}

	// While e is set, one editor is kept in d for the caller to apply; otherwise the caller applies a fresh one at once.
	public SharedPreferences.Editor b() {
		if (!e) {
			return d().edit();
		}
		if (d == null) {
			d = d().edit();
		}
		return d;
	}
}
