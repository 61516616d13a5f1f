// Stand-in for the minified AppCompatResources helper: loads a drawable.
package h2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class a_2 {
	public static Drawable o0(Context context, int resId) {
		return AppCompatResources.getDrawable(context, resId);
	}
}
