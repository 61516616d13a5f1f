package com.privetro.edgeslider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.activity.i_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.privetro.edgeslider.lite.R;

import y0.a0_2;
import y0.s_2;
import y0.v_2;
import y0.w_2;

public class SettingsActivity extends AppCompatActivity {

	public static boolean batteryOptEnabled = false;

	/**
	 * Settings screen shown by SettingsActivity.
	 */
	public static class SettingsFragment extends s_2
	{
		public static final int initialFlag = 0;

		// Refresh the battery hint and watch for changes to Shared Preferences.
		@Override
		public final void B() {
			C = true;

			// The hint is rebuilt on every call, so it reflects the current power manager state.
			Preference pref = R("hintBatteryOpt");
			if (pref != null) {
				updateBatteryOptSummary(pref);
			}

			a0_2 manager = V.g.b;
			SharedPreferences preferences;
			if (manager != null) {
				preferences = manager.d();
			} else {
				preferences = null;
			}
			// Registers the listener built in S, so S must have run before this.
			preferences.registerOnSharedPreferenceChangeListener(prefListener);

		}

		// Stop watching for changes to Shared Preferences.
		@Override
		public final void A() {
			C = true;
			a0_2 manager = V.g.b;
			SharedPreferences preferences;
			if (manager != null) {
				preferences = manager.d();
			} else {
				preferences = null;
			}
			// Must be the same listener instance that B registered, or it stays attached.
			preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
		}

		public SharedPreferences prefs;
		public SharedPreferences.OnSharedPreferenceChangeListener prefListener;

		/**
		 * Shows the chosen range as the summary. Entry 0 (auto) also appends the detected bound,
		 * lower end always 0; a detected 180 gives "  ( Detected: 0 - 180)". A stored value
		 * matching no entry leaves the summary and the service flag untouched.
		 */
		public final void updateBriRangeSummary() {
			Preference prefBriRange = R("s_briRange");
			prefBriRange.t(MainActivity.isDemoActive);
			if (prefBriRange instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) prefBriRange;
				int briRangeIndex = listPreference.A(prefs.getString("s_briRange", ""));
				if (briRangeIndex >= 0) {
					prefBriRange.v(listPreference.S[briRangeIndex]);
					if (briRangeIndex == 0) {// auto detect
						// Set the summary to reflect the min or max brightness value when "auto" is
						// selected.
						prefs.getInt("briRange_detected", 0);
						int minVal = 0;
						// 255 is used when no range has been detected yet.
						int maxVal = prefs.getInt("briRange_detected", 255);
						String strDetectedValues = "  ( Detected: " + minVal + " - " + maxVal + ")";
						prefBriRange.v(prefBriRange.e() + strDetectedValues);
					}
					EdgeSliderService.brightnessRangePending = true;
				}
			} else {
				// show the selected item
				prefBriRange.v(prefs.getString("s_briRange", ""));
			}
		}

		public final void updateBatteryOptSummary(Preference pref) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				PowerManager powerManager = (PowerManager) K()
						.getSystemService(Context.POWER_SERVICE);
				// Static, so the last computed state is visible to other classes.
				batteryOptEnabled = !powerManager.isIgnoringBatteryOptimizations(K().getPackageName());
				String summary = "Battery optimization: "
						+ (batteryOptEnabled ? "NOT DISABLED" : "DISABLED");

				// Set the new summary text
				if (!TextUtils.equals(summary, pref.g)) {
					pref.g = summary;
					pref.g();
				}

				// Set the icon based on battery optimization status
				int iconResId = batteryOptEnabled ? com.privetro.edgeslider.lite.R.drawable.icon_cross
						: com.privetro.edgeslider.lite.R.drawable.icon_check;
				Drawable drawable = h2.a_2.o0(pref.a, iconResId);
				if (pref.j!= drawable) {
					pref.j = drawable;
					pref.i = 0;
					pref.g();
				}
				pref.i = iconResId;
			}
		}

		@Override
		public final void S()
		{
			a0_2 pm = V;
			if (pm == null) {
				// The preference manager exists only after super.onCreate.
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			final Context context = K();
			PreferenceScreen parent = V.g;
			pm.e = true;
			w_2 inflater = new w_2(context, pm);
			XmlResourceParser parser = context.getResources()
					.getXml(com.privetro.edgeslider.lite.R.xml.root_preferences);
			PreferenceScreen screen;
			try {
				screen = (PreferenceScreen) inflater.c(parser, parent);
			} finally {
				// Closed in finally so a failed inflation does not leave the parser open.
				parser.close();
			}
			screen.j(pm);

			SharedPreferences.Editor editor = pm.d;
			if (editor != null) {
				editor.apply();
			}

			pm.e = false;

			a0_2 pm2 = V;
			PreferenceGroup oldScreen = pm2.g;
			if (screen != oldScreen) {
				if (oldScreen != null) {
					oldScreen.m();
				}
				pm2.g = screen;
				X = true;
				if (Y) {
					Handler handler = a0;
					// At most one message 1 is queued, however often the screen is replaced.
					if (!handler.hasMessages(1)) {
						handler.obtainMessage(1).sendToTarget();
					}
				}
			}

			// get preferences
			Context ctx = J();
			// Same file name source as BootReceiver, so both read the same master switch and
			// settings.
			prefs = ctx.getSharedPreferences(a0_2.a(ctx), Context.MODE_PRIVATE);
			prefs.edit();

			// s_briRange ( brightness range )
			updateBriRangeSummary();

			// Set up a listener
			prefListener = (sharedPreferences, key) -> {
				// Only brightness range changes matter here; other keys are ignored.
				if ("s_briRange".equals(key)) {
					updateBriRangeSummary();
				}
			};

			Preference pref = R("s_Bri_exponential");
			pref.t(MainActivity.isDemoActive);

			pref = R("s_GestureDisable");
			pref.t(MainActivity.isDemoActive);

			// Opens the permissions screen (draw over apps, notifications, modify system settings);
			// hidden below Android 6.0.
			pref = R("s_manage_permissions");
			if (pref != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pref.e = clickedPref -> {
						K().startActivity(new Intent(K(), GetPermissions.class));
						return true;
					};
				} else if (pref.v) {
					// hide this menu item
					pref.v = false;
					v_2 adapter = pref.F;
					if (adapter != null) {
						Handler handler = adapter.g;
						i_2 refresh = adapter.h;
						// Removing before posting keeps a single pending refresh.
						handler.removeCallbacks(refresh);
						handler.post(refresh);
					}
				}
			}

			// Show the Pro version entry
			Preference flPref = V.g.A("s_pro_version");
			PackageManager pm3 = K().getPackageManager();
			try {
				// Throws NameNotFoundException when the Pro package is absent, which is the normal
				// not-installed path.
				pm3.getPackageInfo("com.privetro.edgeslider", 0);
				//// We found the other app installed

				if (flPref != null) {
					flPref.t(false);
					// Set the title
					if (!TextUtils.equals("PRO version INSTALLED", flPref.g)) {
						flPref.g = "PRO version INSTALLED";
						// notify of the changed title
						flPref.g();
					}
					flPref.v(
							"We recommend uninstalling this app and use the Pro version instead to enjoy all its features");
				}

			} catch (PackageManager.NameNotFoundException ex) {
				// Pro version is not installed
				if (flPref != null) {
					flPref.e = clickedPref -> {
						K().startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.privetro.edgeslider")));
						return true;
					};
				}
			}

			if (!MainActivity.isDemoActive) {
				// Pro-only options
				R("s_SysVolUI").t(false);
				R("s_volBoost").t(false);
			}


			// "More apps"
			pref = R("s_more_apps");
			if (pref != null) {
				pref.e = clickedPref -> {
					K().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + K().getPackageName())));
					return true;
				};
			}

			// "About"
			pref = R("s_about");
			if (pref != null) {
				pref.e = clickedPref -> {
					K().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://edgeslider.example/about")));
					return true;
				};
			}

			pref = R("hintBatteryOpt");
			if (pref != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					updateBatteryOptSummary(pref);
					pref.e = clickedPref -> {
						// Opens the system-wide list; the user picks this app there.
						Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
						K().startActivity(intent);
						return true;
					};
				} else if (pref.v) {
					// hide this menu item
					pref.v = false;
					v_2 adapter = pref.F;
					if (adapter != null) {
						Handler handler = adapter.g;
						i_2 refresh = adapter.h;
						handler.removeCallbacks(refresh);
						handler.post(refresh);
					}
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// After recreation the fragment manager restores the fragment itself; adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.settings, new SettingsFragment())
					.commit();
		}

		// Set the action bar title
		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle("Settings");

		// Show the home (up) button
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		// Other items still reach the default handling.
		return super.onOptionsItemSelected(item);
	}
}
