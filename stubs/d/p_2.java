// Stand-in for the minified AppCompat base activity: AppCompatActivity plus its fragment host holder and wrapped action bar.
package d;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.x_2;

import j.i4;

public class p_2 extends AppCompatActivity {
	public Fragments r;
	private a1_2 bar;

	public static class Fragments {
		public x_2 b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		r = new Fragments();
		r.b = new x_2(getSupportFragmentManager());
	}

	// One wrapper per activity, like the real decor action bar.
	public a1_2 s() {
		ActionBar actionBar = getSupportActionBar();
		if (bar == null && actionBar != null) {
			bar = new a1_2(new i4(this, actionBar));
		}
		return bar;
	}

	// Once a title is set on the bar (i4.g), the window title no longer replaces it, as in the real ToolbarWidgetWrapper.
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(bar != null && ((i4) bar.K).g ? ((i4) bar.K).h : title, color);
	}
}
