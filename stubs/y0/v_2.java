// Stand-in for the minified PreferenceGroupAdapter: one programmatic row per visible preference of the screen.
package y0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.i_2;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;

public class v_2 extends BaseAdapter {
	public final Handler g = new Handler(Looper.getMainLooper());
	public final i_2 h = new i_2(this);
	public final ArrayList<Preference> rows = new ArrayList<>();
	public final a0_2 manager;

	public v_2(a0_2 manager) {
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Preference getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position).enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Preference p = rows.get(position);
		Context c = parent.getContext();
		int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		ImageView icon = new ImageView(c);
		if (p.j != null) {
			icon.setImageDrawable(p.j);
		} else if (p.i != 0) {
			icon.setImageResource(p.i);
		}
		row.addView(icon);
		LinearLayout texts = new LinearLayout(c);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		TextView title = new TextView(c);
		title.setTextSize(16);
		title.setText(p.g);
		texts.addView(title);
		TextView summary = new TextView(c);
		summary.setText(p.e());
		summary.setVisibility(TextUtils.isEmpty(p.e()) ? View.GONE : View.VISIBLE);
		texts.addView(summary);
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (p instanceof SwitchPreferenceCompat) {
			Switch state = new Switch(c);
			state.setChecked(((SwitchPreferenceCompat) p).checked);
			state.setClickable(false);
			state.setFocusable(false);
			row.addView(state);
		}
		row.setAlpha(p.enabled ? 1f : 0.4f);
		return row;
	}
}
