/*
 * Drives the app's permission and settings screens under Robolectric and checks what they show,
 * store and launch. The grant helper sets the overlay, write-settings and notification permissions
 * through shadows before a screen is built. The settings helper builds SettingsActivity and
 * captures its preference fragment and list, which the row and tap helpers then use. Static flags
 * on MainActivity and EdgeSliderService are reset before each test, and several tests read them
 * after acting on a screen.
 */
package com.privetro.edgeslider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.privetro.edgeslider.lite.R;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import util.PrefsHelper;

/**
 * The tall screen qualifier makes the list lay out every preference row, so tap can always find a
 * view holder for any position in KEYS.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class SettingsAndPermissionsTest {
	private static final String PKG = "com.privetro.edgeslider.lite";
	/**
	 * Order must match the adapter's order exactly, because tap uses the index here as the adapter
	 * position. The first five entries are the ones expected to be disabled outside demo mode.
	 */
	private static final List<String> KEYS = Arrays.asList("s_briRange", "s_Bri_exponential", "s_GestureDisable",
			"s_SysVolUI", "s_volBoost", "s_volumeWorkaround", "s_manage_permissions", "s_pro_version",
			"s_more_apps", "s_about", "hintBatteryOpt");
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	/**
	 * Set by settings(); row and tap must only be called after it.
	 */
	private SettingsActivity.SettingsFragment fragment;
	private RecyclerView list;

	/**
	 * These static fields can carry over from an earlier test, so each test starts with demo off
	 * and no pending range.
	 */
	@Before
	public void reset() {
		MainActivity.isDemoActive = false;
		EdgeSliderService.brightnessRangePending = false;
		// Uses the same preferences file name the app reads, so values written here are what the
		// screens see and values the screens write can be asserted.
		prefs = app.getSharedPreferences(PrefsHelper.getPrefsName(app), 0);
	}

	/**
	 * Write-settings access is driven through the AppOps mode, where MODE_ERRORED stands for
	 * denied; the notification permission is granted or denied on the application.
	 */
	private void grant(boolean overlay, boolean write, boolean notify) {
		ShadowSettings.setCanDrawOverlays(overlay);
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				android.os.Process.myUid(), PKG, write ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
		if (notify) {
			shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
		} else {
			shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
		}
	}

	/**
	 * Returns the drawable resource ids of the three status icons in on-screen order, so a check
	 * or cross can be compared without knowing the view's internals.
	 */
	private static int[] marks(Activity a) {
		int[] ids = {R.id.ivPermission_1_status, R.id.ivPermission_2_status, R.id.ivPermission_3_status};
		int[] res = new int[3];
		for (int n = 0; n < 3; n++) {
			res[n] = shadowOf(((ImageView) a.findViewById(ids[n])).getDrawable()).getCreatedFromResId();
		}
		return res;
	}

	/**
	 * Gives null when the click started no activity, which the tests use to assert that nothing
	 * was opened.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void permissionsScreenShowsGrantsAndOpensSystemScreens() {
		grant(true, true, true);
		GetPermissions a = Robolectric.buildActivity(GetPermissions.class).setup().get();
		int c = R.drawable.icon_check;
		assertArrayEquals(new int[] {c, c, c}, marks(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llPerm_3).getVisibility());
		Intent i = click(a, R.id.bnPerm_candraw);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
		assertEquals("package:" + PKG, i.getDataString());
		i = click(a, R.id.bnPerm_modifysettings);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, i.getAction());
		assertEquals("package:" + PKG, i.getDataString());
		i = click(a, R.id.bnPerm_notifications);
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
		assertEquals(PKG, i.getStringExtra("android.provider.extra.APP_PACKAGE"));
		a.findViewById(R.id.bnBack).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void permissionMarksFollowEachGrantAndRefreshOnReturn() {
		grant(false, true, false);
		// Starts with overlay and notification denied and write allowed, giving cross, check,
		// cross.
		ActivityController<GetPermissions> ac = Robolectric.buildActivity(GetPermissions.class).setup();
		int c = R.drawable.icon_check, x = R.drawable.icon_cross;
		assertArrayEquals(new int[] {x, c, x}, marks(ac.get()));
		// Permissions flip while paused, and the marks are expected to change only because resume
		// reads them again.
		ac.pause();
		grant(true, false, true);
		ac.resume();
		assertArrayEquals(new int[] {c, x, c}, marks(ac.get()));
	}

	private ActivityController<SettingsActivity> settings() {
		ActivityController<SettingsActivity> ac = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Lets the fragment commit and the list layout finish before the fragment and its views
		// are looked up.
		ShadowLooper.idleMainLooper();
		fragment = (SettingsActivity.SettingsFragment) ac.get().getSupportFragmentManager()
				.findFragmentById(R.id.settings);
		list = fragment.getListView();
		return ac;
	}

	private Preference row(String key) {
		return fragment.findPreference(key);
	}

	private Intent tap(String key) {
		// The key check catches a reordered screen, which would otherwise make the click land on
		// the wrong row.
		int pos = KEYS.indexOf(key);
		assertEquals(key, ((PreferenceGroupAdapter) list.getAdapter()).getItem(pos).getKey());
		list.findViewHolderForAdapterPosition(pos).itemView.performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingsScreenHasTitleUpArrowAndEveryEntry() {
		SettingsActivity a = settings().get();
		ActionBar bar = a.getSupportActionBar();
		assertEquals("Settings", bar.getTitle().toString());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		List<String> shown = new ArrayList<>();
		PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
		for (int n = 0; n < adapter.getItemCount(); n++) {
			shown.add(adapter.getItem(n).getKey());
		}
		assertEquals(KEYS, shown);
		// Simulates the action bar's up arrow.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsEntriesStoreAndOpenTheirScreens() {
		settings();
		// The toggle starts unset, so one tap stores true and starts no activity.
		assertNull(tap("s_volumeWorkaround"));
		assertTrue(prefs.getBoolean("s_volumeWorkaround", false));
		assertEquals(GetPermissions.class.getName(), tap("s_manage_permissions").getComponent().getClassName());
		assertEquals("market://details?id=com.privetro.edgeslider", tap("s_pro_version").getDataString());
		assertEquals("market://details?id=" + PKG, tap("s_more_apps").getDataString());
		assertEquals("https://edgeslider.example/about", tap("s_about").getDataString());
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, tap("hintBatteryOpt").getAction());
	}

	@Test
	public void proEntriesWorkOnlyInDemo() {
		// Each pass builds a fresh activity, replacing fragment and list, so the screen reads the
		// demo flag set just before it.
		for (boolean demo : new boolean[] {false, true}) {
			MainActivity.isDemoActive = demo;
			settings();
			for (int n = 0; n < 5; n++) {
				assertEquals(KEYS.get(n), demo, row(KEYS.get(n)).isEnabled());
			}
			// With demo off the row is disabled, so the click must leave the stored value false.
			tap("s_volBoost");
			assertEquals(demo, prefs.getBoolean("s_volBoost", false));
		}
	}

	private String summary() {
		CharSequence s = row("s_briRange").getSummary();
		return s == null ? null : s.toString();
	}

	@Test
	public void brightnessRangeChoiceSetsServiceRange() {
		MainActivity.isDemoActive = true;
		// Stored "255" is expected to show as "0 - 255". Picking item 0 stores "0", and the
		// summary then shows auto with the stored detected maximum of 180.
		prefs.edit().putString("s_briRange", "255").putInt("briRange_detected", 180).commit();
		settings();
		assertEquals("0 - 255", summary());
		// Cleared after setup so that the assertion below proves the dialog choice itself set the
		// flag.
		EdgeSliderService.brightnessRangePending = false;
		tap("s_briRange");
		ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("0", prefs.getString("s_briRange", null));
		assertTrue(EdgeSliderService.brightnessRangePending);
		assertEquals("auto  ( Detected: 0 - 180)", summary());
	}

	@Test
	public void brightnessRangeIgnoresUnknownValuesAndStopsListeningWhenStopped() {
		// An unknown value gives no summary and leaves the flag untouched.
		prefs.edit().putString("s_briRange", "999").commit();
		ActivityController<SettingsActivity> ac = settings();
		assertFalse(EdgeSliderService.brightnessRangePending);
		assertNull(summary());
		// Written straight to preferences, so only a change listener on the screen can react. With
		// no detected value stored, the summary shows 255 as the upper end.
		prefs.edit().putString("s_briRange", "0").commit();
		ShadowLooper.idleMainLooper();
		assertTrue(EdgeSliderService.brightnessRangePending);
		assertEquals("auto  ( Detected: 0 - 255)", summary());
		// After stop, the same kind of write must no longer set the flag, which shows that the
		// listener was removed.
		ac.pause().stop();
		EdgeSliderService.brightnessRangePending = false;
		prefs.edit().putString("s_briRange", "255").commit();
		ShadowLooper.idleMainLooper();
		assertFalse(EdgeSliderService.brightnessRangePending);
	}

	private void battery(String state, int icon) {
		Preference p = row("hintBatteryOpt");
		assertEquals("Battery optimization: " + state, p.getTitle().toString());
		assertEquals(icon, shadowOf(p.getIcon()).getCreatedFromResId());
	}

	@Test
	public void batteryHintFollowsPowerManagerOnEachStart() {
		ShadowPowerManager pm = shadowOf(app.getSystemService(PowerManager.class));
		pm.setIgnoringBatteryOptimizations(PKG, false);
		ActivityController<SettingsActivity> ac = settings();
		battery("NOT DISABLED", R.drawable.icon_cross);
		ac.pause().stop();
		pm.setIgnoringBatteryOptimizations(PKG, true);
		// The new state is expected to appear only after restart, so the hint is read again on
		// each start.
		ac.restart().resume();
		battery("DISABLED", R.drawable.icon_check);
	}

	@Test
	public void installedProTurnsEntryIntoNotice() {
		// Installing a package under the pro name is enough for the entry to read as installed,
		// become disabled and open nothing when tapped.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.privetro.edgeslider";
		shadowOf(app.getPackageManager()).installPackage(pi);
		settings();
		assertEquals("PRO version INSTALLED", row("s_pro_version").getTitle().toString());
		assertFalse(row("s_pro_version").isEnabled());
		assertNull(tap("s_pro_version"));
	}
}
