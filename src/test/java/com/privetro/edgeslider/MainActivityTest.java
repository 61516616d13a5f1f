/*
 * Tests of the main screen. Each test builds the activity through setup, taps views by id after
 * idling the looper, and checks stored preferences, visibility, dialogs, and the service start and
 * stop intents recorded by the application shadow. Static activity flags and the clock are reset
 * first. running() fakes whether the service is listed as running.
 */
package com.privetro.edgeslider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.privetro.edgeslider.lite.R;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import util.PrefsHelper;

// instrumented so the app's System.currentTimeMillis follows the looper clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ui.", "com.privetro.edgeslider.MainActivity"})
public class MainActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> c;
	MainActivity a;

	// The static screen flags would otherwise carry over between tests. Permissions start out
	// granted, and the service starts out not running.
	@Before
	public void reset() {
		MainActivity.isDemoActive = MainActivity.isDemoTimedOut = MainActivity.showAboutDialog = MainActivity.showProDialog = MainActivity.needsPermissions = false;
		SystemClock.setCurrentTimeMillis(1_700_000_000_000L); // a real date; stored 0 means no demo
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
		running(false);
	}

	// setup runs the activity through resume and visible, so its listeners and timers are in place
	// before any tap.
	void start() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
	}

	// Returns the clicked view so callers can read its state afterward.
	View v(int id) {
		shadowOf(Looper.getMainLooper()).idle(); // taps land on an idle screen
		View view = a.findViewById(id);
		view.performClick();
		return view;
	}

	SharedPreferences p() {
		return app.getSharedPreferences(PrefsHelper.getPrefsName(app), 0);
	}

	// A one-element list makes the service appear running to anything that queries
	// ActivityManager, and an empty list makes it appear stopped.
	void running(boolean on) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, EdgeSliderService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(on ? Collections.singletonList(info) : Collections.emptyList());
	}

	boolean svc(Intent i) {
		return i != null && EdgeSliderService.class.getName().equals(i.getComponent().getClassName());
	}

	// A restart shows up as one stopped and one started intent. The non-short-circuit & pops both
	// queues even when the first check fails, so no stale intent is left for a later assertion.
	boolean restarted() {
		return svc(shadowOf(app).getNextStoppedService()) & svc(shadowOf(app).getNextStartedService());
	}

	void writeSettings(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
	}

	void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	// A fresh screen shows the lite controls with the pro area LL_L hidden and the switch off. It
	// also stores a detected brightness maximum of 255.
	@Test
	public void opensWithControlsAndStoresBrightnessMax() {
		start();
		for (int id : new int[] {R.id.swMaster, R.id.ivMenu, R.id.ivWidth, R.id.bn_lite_L, R.id.bn_lite_R, R.id.chVolInd, R.id.bn_demo_pro, R.id.bnOk})
			assertEquals(View.VISIBLE, vis(id));
		assertEquals(View.INVISIBLE, vis(R.id.LL_L));
		assertEquals("Disabled", ((TextView) a.findViewById(R.id.swMaster)).getText().toString());
		assertEquals(255, p().getInt("briRange_detected", -1));
	}

	// The first tap stores true, starts the service and draws the left symbol fully opaque. The
	// second tap stores false, stops the service and dims the symbol to 0.3.
	@Test
	public void masterSwitchStartsAndStopsService() {
		start();
		TextView sw = (TextView) v(R.id.swMaster);
		assertTrue(p().getBoolean("swMaster", false));
		assertTrue(svc(shadowOf(app).getNextStartedService()));
		assertEquals("Enabled", sw.getText().toString());
		assertEquals(1f, a.findViewById(R.id.ivSliderSymbol_L).getAlpha(), 0);
		v(R.id.swMaster);
		assertFalse(p().getBoolean("swMaster", true));
		assertTrue(svc(shadowOf(app).getNextStoppedService()));
		assertEquals("Disabled", sw.getText().toString());
		assertEquals(0.3f, a.findViewById(R.id.ivSliderSymbol_L).getAlpha(), 0);
	}

	// Without overlay permission, the first tap routes to GetPermissions and the second turns the
	// switch back off. With overlays allowed but notifications denied, the third tap routes there
	// again. No service is ever started.
	@Test
	public void masterSwitchWithoutPermissionOpensPermissionsScreen() {
		ShadowSettings.setCanDrawOverlays(false);
		start();
		v(R.id.swMaster);
		assertEquals(GetPermissions.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		v(R.id.swMaster);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
		v(R.id.swMaster);
		assertEquals(GetPermissions.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// With the service faked as running, choosing the right lite edge stores right on and left
	// off, then restarts the service. Choosing the same edge again queues no intents.
	@Test
	public void liteEdgeChoiceRestartsRunningService() {
		running(true);
		start();
		v(R.id.bn_lite_R);
		assertTrue(p().getBoolean("b_edge_R", false));
		assertFalse(p().getBoolean("b_edge_L", true));
		assertTrue(restarted());
		v(R.id.bn_lite_R);
		assertNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// Outside demo, the width knob goes 0 then 2, skipping 1. The info dialog appears only the
	// first time, recorded in b_1st_bnWidth. After the demo starts, two taps from 2 go to 0 and
	// then 1.
	@Test
	public void widthKnobSkipsMediumOutsideDemoAndInfoOnce() {
		start();
		v(R.id.ivWidth);
		assertEquals(0, p().getInt("curr_width_idx", -1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		v(R.id.ivWidth);
		assertEquals(2, p().getInt("curr_width_idx", -1));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertFalse(p().getBoolean("b_1st_bnWidth", true));
		info.dismiss();
		ShadowAlertDialog.reset();
		v(R.id.ivWidth);
		v(R.id.ivWidth);
		assertEquals(2, p().getInt("curr_width_idx", -1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		v(R.id.bn_demo_pro);
		v(R.id.ivWidth);
		v(R.id.ivWidth);
		assertEquals(1, p().getInt("curr_width_idx", -1));
	}

	// Outside demo, the three pro checkboxes are disabled and forced to brightness indicator on,
	// system volume UI off and vibration off, whatever was stored. Those forced values are written
	// back.
	@Test
	public void optionCheckboxesForcedOutsideDemo() {
		p().edit().putBoolean("s_Bri_indicator", false).putBoolean("s_SysVolUI", true).putBoolean("b_vibration", true).commit();
		start();
		int[] ids = {R.id.chBriInd, R.id.chSysVolUI, R.id.chVibration};
		for (int i = 0; i < 3; i++) {
			CheckBox box = a.findViewById(ids[i]);
			assertFalse(box.isEnabled());
			assertEquals(i == 0, box.isChecked());
		}
		assertTrue(p().getBoolean("s_Bri_indicator", false));
		assertFalse(p().getBoolean("s_SysVolUI", true));
		assertFalse(p().getBoolean("b_vibration", true));
		// The volume indicator box stays enabled, and a tap turns it off.
		v(R.id.chVolInd);
		assertFalse(p().getBoolean("s_Vol_indicator", true));
		// Once the demo starts, the pro boxes toggle and store freely.
		v(R.id.bn_demo_pro);
		v(R.id.chBriInd);
		v(R.id.chSysVolUI);
		assertFalse(p().getBoolean("s_Bri_indicator", true));
		assertTrue(p().getBoolean("s_SysVolUI", false));
		assertFalse(p().getBoolean("b_vibration", true));
		v(R.id.chVibration);
		assertTrue(p().getBoolean("b_vibration", false));
	}

	// Starting the demo stores the current clock as the start and restarts the running service.
	// One second later the button shows 88 or 89 s left.
	@Test
	public void demoCountsDownThenTimesOut() {
		running(true);
		start();
		long t = ShadowSystem.currentTimeMillis();
		v(R.id.bn_demo_pro);
		assertEquals(t, p().getLong("time_demo_start", 0));
		assertTrue(restarted());
		assertEquals(View.VISIBLE, vis(R.id.LL_L));
		assertEquals(View.INVISIBLE, vis(R.id.LL_Lite_controls));
		idle(1);
		TextView bn = a.findViewById(R.id.bn_demo_pro);
		assertTrue(bn.getText().toString().matches("PRO demo 8[89]s"));
		// After 90 more seconds, the pro area hides, the button shows a disabled 180 s timeout and
		// the service restarts again. At 1 + 90 + 179 = 270 s the button is enabled again.
		idle(90);
		bn = a.findViewById(R.id.bn_demo_pro);
		assertEquals(View.INVISIBLE, vis(R.id.LL_L));
		assertEquals(View.VISIBLE, vis(R.id.LL_Lite_controls));
		assertFalse(bn.isEnabled());
		assertEquals("Timeout 180s", bn.getText().toString());
		assertTrue(restarted());
		idle(179);
		assertTrue(a.findViewById(R.id.bn_demo_pro).isEnabled());
	}

	// While paused, the stored start is moved to 89 s ago, so the timer restarted on resume shows
	// 1 s left. Two one-second steps pass the 90 s mark, and the timeout still begins rather than
	// being skipped.
	@Test
	public void demoResumedAtItsLastSecondStillTimesOut() {
		p().edit().putLong("time_demo_start", ShadowSystem.currentTimeMillis() - 1000).commit();
		start();
		assertEquals(View.VISIBLE, vis(R.id.LL_L));
		c.pause();
		ShadowChoreographer.setPaused(true); // no frame time: ticks land on whole seconds
		p().edit().putLong("time_demo_start", ShadowSystem.currentTimeMillis() - 89_000).commit();
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		TextView bn = a.findViewById(R.id.bn_demo_pro);
		assertEquals("PRO demo 1s", bn.getText().toString());
		idle(1);
		idle(1);
		bn = a.findViewById(R.id.bn_demo_pro);
		assertFalse(bn.isEnabled());
		assertEquals("Timeout 180s", bn.getText().toString());
	}

	// With write access denied, the brightness button shows a dialog and keeps mode 0.
	@Test
	public void demoControlsStoreModesEdgesAndSides() {
		writeSettings(AppOpsManager.MODE_ERRORED);
		start();
		v(R.id.bn_demo_pro);
		v(R.id.bn_bri_L);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, p().getInt("option_set_L", -1));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		writeSettings(AppOpsManager.MODE_ALLOWED);
		// After access is granted and the activity resumes, the same button stores mode 1. Edge
		// and side choices then store their values, and the masks show or hide to match.
		c.pause().resume();
		v(R.id.bn_bri_L);
		assertEquals(1, p().getInt("option_set_L", -1));
		v(R.id.bn_edge_hi_L);
		assertEquals(2, p().getInt("option_edge_L", -1));
		assertEquals(View.VISIBLE, vis(R.id.LL_Mask_R));
		v(R.id.ch_edge_R);
		assertTrue(p().getBoolean("b_edge_R", false));
		assertEquals(View.INVISIBLE, vis(R.id.LL_Mask_R));
		v(R.id.bn_volbri_R);
		assertEquals(2, p().getInt("option_set_R", -1));
		assertEquals(View.INVISIBLE, vis(R.id.LL_edge_a_R));
		assertEquals(View.INVISIBLE, vis(R.id.LL_edge_b_R));
		// Unchecking left is accepted because right is on.
		v(R.id.ch_edge_L);
		assertFalse(p().getBoolean("b_edge_L", true));
		assertEquals(View.VISIBLE, vis(R.id.LL_Mask_L));
		// Tapping right, now the only side left on, is reverted, so the box and the preference
		// both stay on.
		assertTrue(((CheckBox) v(R.id.ch_edge_R)).isChecked());
		assertTrue(p().getBoolean("b_edge_R", false));
	}

	// The menu icon opens SettingsActivity, and OK finishes the activity.
	@Test
	public void menuOpensSettingsAndOkCloses() {
		start();
		v(R.id.ivMenu);
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		v(R.id.bnOk);
		assertTrue(a.isFinishing());
	}

	// Clicks one button of the latest dialog and checks that it opened a view intent for the given
	// URI.
	void press(int which, String uri) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(uri, i.getDataString());
	}

	// The static flags make the activity show the about dialog on start and the pro dialog on the
	// next resume. The negative button of the about dialog opens this app's own store page, and
	// the positive button of the pro dialog opens the page of the other package.
	@Test
	public void aboutAndProDialogsOpenStore() {
		MainActivity.showAboutDialog = true;
		start();
		press(AlertDialog.BUTTON_NEGATIVE, "market://details?id=com.privetro.edgeslider.lite");
		MainActivity.showProDialog = true;
		c.pause().resume();
		press(AlertDialog.BUTTON_POSITIVE, "market://details?id=com.privetro.edgeslider");
	}
}
