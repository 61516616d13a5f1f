// Stand-in for the minified ContextCompat helper: checks a permission.
package y;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class e_2 {
	public static int a(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
