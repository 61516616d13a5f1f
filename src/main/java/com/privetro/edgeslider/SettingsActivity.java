package com.privetro.edgeslider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.privetro.edgeslider.lite.R;

import util.PrefsHelper;

public class SettingsActivity extends AppCompatActivity {

	public static boolean batteryOptEnabled = false;

	/**
	 * Settings screen shown by SettingsActivity.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat
	{
		public static final int initialFlag = 0;

		// Refresh the battery hint and watch for changes to Shared Preferences.
		@Override
		public final void onStart() {
			super.onStart();

			// The hint is rebuilt on every call, so it reflects the current power manager state.
			Preference pref = findPreference("hintBatteryOpt");
			if (pref != null) {
				updateBatteryOptSummary(pref);
			}

			PreferenceManager manager = getPreferenceManager();
			SharedPreferences preferences;
			if (manager != null) {
				preferences = manager.getSharedPreferences();
			} else {
				preferences = null;
			}
			// Registers the listener built in onCreatePreferences, which must have run before this.
			preferences.registerOnSharedPreferenceChangeListener(prefListener);

		}

		// Stop watching for changes to Shared Preferences.
		@Override
		public final void onStop() {
			super.onStop();
			PreferenceManager manager = getPreferenceManager();
			SharedPreferences preferences;
			if (manager != null) {
				preferences = manager.getSharedPreferences();
			} else {
				preferences = null;
			}
			// Must be the same listener instance that onStart registered, or it stays attached.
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
			Preference prefBriRange = findPreference("s_briRange");
			prefBriRange.setEnabled(MainActivity.isDemoActive);
			if (prefBriRange instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) prefBriRange;
				int briRangeIndex = listPreference.findIndexOfValue(prefs.getString("s_briRange", ""));
				if (briRangeIndex >= 0) {
					prefBriRange.setSummary(listPreference.getEntries()[briRangeIndex]);
					if (briRangeIndex == 0) {// auto detect
						// Set the summary to reflect the min or max brightness value when "auto" is
						// selected.
						prefs.getInt("briRange_detected", 0);
						int minVal = 0;
						// 255 is used when no range has been detected yet.
						int maxVal = prefs.getInt("briRange_detected", 255);
						String strDetectedValues = "  ( Detected: " + minVal + " - " + maxVal + ")";
						prefBriRange.setSummary(prefBriRange.getSummary() + strDetectedValues);
					}
					EdgeSliderService.brightnessRangePending = true;
				}
			} else {
				// show the selected item
				prefBriRange.setSummary(prefs.getString("s_briRange", ""));
			}
		}

		public final void updateBatteryOptSummary(Preference pref) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				PowerManager powerManager = (PowerManager) requireContext()
						.getSystemService(Context.POWER_SERVICE);
				// Static, so the last computed state is visible to other classes.
				batteryOptEnabled = !powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName());
				String summary = "Battery optimization: "
						+ (batteryOptEnabled ? "NOT DISABLED" : "DISABLED");

				// Set the new text as the title
				pref.setTitle(summary);

				// Set the icon based on battery optimization status
				int iconResId = batteryOptEnabled ? com.privetro.edgeslider.lite.R.drawable.icon_cross
						: com.privetro.edgeslider.lite.R.drawable.icon_check;
				pref.setIcon(iconResId);
			}
		}

		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			addPreferencesFromResource(R.xml.root_preferences);

			// get preferences
			Context ctx = getContext();
			// Same file name source as BootReceiver, so both read the same master switch and
			// settings.
			prefs = ctx.getSharedPreferences(PrefsHelper.getPrefsName(ctx), Context.MODE_PRIVATE);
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

			Preference pref = findPreference("s_Bri_exponential");
			pref.setEnabled(MainActivity.isDemoActive);

			pref = findPreference("s_GestureDisable");
			pref.setEnabled(MainActivity.isDemoActive);

			// Opens the permissions screen (draw over apps, notifications, modify system settings);
			// hidden below Android 6.0.
			pref = findPreference("s_manage_permissions");
			if (pref != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pref.setOnPreferenceClickListener(clickedPref -> {
						requireContext().startActivity(new Intent(requireContext(), GetPermissions.class));
						return true;
					});
				} else {
					// hide this menu item
					pref.setVisible(false);
				}
			}

			// Show the Pro version entry
			Preference flPref = findPreference("s_pro_version");
			PackageManager pm3 = requireContext().getPackageManager();
			try {
				// Throws NameNotFoundException when the Pro package is absent, which is the normal
				// not-installed path.
				pm3.getPackageInfo("com.privetro.edgeslider", 0);
				//// We found the other app installed

				if (flPref != null) {
					flPref.setEnabled(false);
					// Set the title
					flPref.setTitle("PRO version INSTALLED");
					flPref.setSummary(
							"We recommend uninstalling this app and use the Pro version instead to enjoy all its features");
				}

			} catch (PackageManager.NameNotFoundException ex) {
				// Pro version is not installed
				if (flPref != null) {
					flPref.setOnPreferenceClickListener(clickedPref -> {
						requireContext().startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.privetro.edgeslider")));
						return true;
					});
				}
			}

			if (!MainActivity.isDemoActive) {
				// Pro-only options
				findPreference("s_SysVolUI").setEnabled(false);
				findPreference("s_volBoost").setEnabled(false);
			}


			// "More apps"
			pref = findPreference("s_more_apps");
			if (pref != null) {
				pref.setOnPreferenceClickListener(clickedPref -> {
					requireContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName())));
					return true;
				});
			}

			// "About"
			pref = findPreference("s_about");
			if (pref != null) {
				pref.setOnPreferenceClickListener(clickedPref -> {
					requireContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://edgeslider.example/about")));
					return true;
				});
			}

			pref = findPreference("hintBatteryOpt");
			if (pref != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					updateBatteryOptSummary(pref);
					pref.setOnPreferenceClickListener(clickedPref -> {
						// Opens the system-wide list; the user picks this app there.
						Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
						requireContext().startActivity(intent);
						return true;
					});
				} else {
					// hide this menu item
					pref.setVisible(false);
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

			final int id = R.id.settings;
			SettingsFragment f = new SettingsFragment();
			getSupportFragmentManager().beginTransaction().replace(id, f).commit();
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
