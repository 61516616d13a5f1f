/*
 * Tests that drive the service through its public fields and through synthetic touches on the edge
 * strips. Each test seeds shared preferences through one editor, commits them in start() and
 * builds a fresh service. It then reads back the added window views, the music volume, the system
 * brightness and the foreground notification. Static service state and permissions are reset
 * before each test, and timers are cancelled after it, because both outlive a single service
 * instance.
 */
package com.privetro.edgeslider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetro.edgeslider.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class EdgeSliderServiceTest {
	Application app;
	SharedPreferences.Editor ed;
	/**
	 * Display height in pixels. Drag distances are fractions of it, so they scale with the
	 * configured screen.
	 */
	int h;
	EdgeSliderService svc;

	/**
	 * The service's static fields are set and read back by the tests, so each test starts with
	 * them cleared. Overlay and write-settings access start out granted, and individual tests
	 * revoke them.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ed = app.getSharedPreferences(PrefsHelper.getPrefsName(app), 0).edit();
		ShadowSettings.setCanDrawOverlays(true);
		writeSettings(AppOpsManager.MODE_ALLOWED);
		EdgeSliderService.brightnessRangePending = false;
		EdgeSliderService.demoTimer = null;
		EdgeSliderService.mp = null;
		h = Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * Pending countdowns and disable timers are cancelled so that their callbacks cannot fire into
	 * a later test.
	 */
	@After
	public void tearDown() {
		if (EdgeSliderService.demoTimer != null) EdgeSliderService.demoTimer.cancel();
		if (svc != null && svc.disableTimer != null) svc.disableTimer.cancel();
	}

	/**
	 * Write-settings access is an app op in the AppOpsManager shadow: MODE_ALLOWED grants it and
	 * MODE_ERRORED denies it.
	 */
	void writeSettings(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	/**
	 * A synchronous commit before building lets the new service see every pending preference. svc
	 * is kept so tearDown can cancel its timer. Each call creates another service without
	 * destroying the previous one.
	 */
	EdgeSliderService start() {
		ed.commit();
		return svc = Robolectric.buildService(EdgeSliderService.class).create().get();
	}

	/**
	 * Only writes to the editor, so a start() must follow before a service sees it. A start one
	 * second in the past puts the service in demo mode.
	 */
	void demo() {
		ed.putLong("time_demo_start", System.currentTimeMillis() - 1000);
	}

	/**
	 * Builds a zero-time event at the given coordinates. The assertion guards the assumption that
	 * the raw Y equals the given y, with no window offset.
	 */
	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		assertEquals(y, e.getRawY(), 0);
		v.dispatchTouchEvent(e);
	}

	/**
	 * Leaves the finger down; callers send ACTION_UP themselves when the touch must end.
	 */
	static void drag(View v, float y0, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, 5, y0);
		touch(v, MotionEvent.ACTION_MOVE, 5, y1);
	}

	/**
	 * Lists the views currently added through the service's window manager, via its shadow.
	 */
	static List<View> views(EdgeSliderService s) {
		return ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews();
	}

	static int icon(EdgeSliderService s) {
		return shadowOf(s).getLastForegroundNotification().icon;
	}

	void bri(int v) {
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, v);
	}

	/**
	 * The broadcast is queued on the main looper, so idling the looper delivers it to registered
	 * receivers before the assertions run.
	 */
	void send(Intent i) {
		app.sendBroadcast(i.setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
	}

	static String cls(Intent i) {
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Advances the main looper clock by the given number of seconds, running every task and
	 * countdown tick that falls due in that span.
	 */
	static void idle(int sec) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sec));
	}

	/**
	 * -1 means the brightness setting is not set.
	 */
	int brightness() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * By default only the left strip is shown, 16 px wide, with the left lite icon. Every later
	 * start() reads the edge preferences anew.
	 */
	@Test
	public void startShowsNotificationAndEnabledStrips() {
		EdgeSliderService s = start();
		assertEquals(16, s.leftLayoutParams.width);
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals(80, shadowOf(s).getLastForegroundNotificationId());
		assertEquals("ch_nrm", n.getChannelId());
		assertEquals(R.drawable.notif_icon_lite_l, n.icon);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(views(s).contains(s.leftEdgeView));
		assertFalse(views(s).contains(s.rightEdgeView));

		// With only the right edge on, the right strip appears alone with the right icon.
		ed.putBoolean("b_edge_L", false).putBoolean("b_edge_R", true);
		s = start();
		assertFalse(views(s).contains(s.leftEdgeView));
		assertTrue(views(s).contains(s.rightEdgeView));
		assertEquals(R.drawable.notif_icon_lite_r, icon(s));

		ed.putBoolean("b_edge_L", true);
		s = start();
		assertTrue(views(s).contains(s.leftEdgeView));
		assertFalse(views(s).contains(s.rightEdgeView));
		// demo() together with option_edge_L 1 shows both strips with the both-sides icon and
		// changes the left strip's geometry.
		demo();
		ed.putInt("option_edge_L", 1);
		s = start();
		assertTrue(views(s).contains(s.leftEdgeView));
		assertTrue(views(s).contains(s.rightEdgeView));
		assertEquals(R.drawable.notif_icon_lite_b, icon(s));
		// 320x470 px screen, width M, upper part
		WindowManager.LayoutParams l = s.leftLayoutParams;
		// With h = 470 the left strip is 12 px wide, (int)(470 × 0.43) = 202 px tall, and starts
		// at y = (int)(470 × 0.27) = 126.
		assertArrayEquals(new int[] {12, (int) (h * (0.91f - 0.48f)), (int) (h * (0.09f + 0.18f))}, new int[] {l.width, l.height, l.y});
		// The right strip keeps the full 0.91 height, which is (int)(470 × 0.91) = 427 px.
		assertEquals((int) (h * 0.91f), s.rightLayoutParams.height);
		// Without overlay permission, a new service adds no strip.
		ShadowSettings.setCanDrawOverlays(false);
		s = start();
		assertFalse(views(s).contains(s.leftEdgeView));
	}

	/**
	 * The right strip must end at the screen's right edge: 320 px in portrait and 470 px after
	 * switching to landscape. The view's own layout params must follow as well, not only the
	 * service field.
	 */
	@Test
	public void rotationRelaysStrips() {
		ed.putBoolean("b_edge_L", false).putBoolean("b_edge_R", true);
		EdgeSliderService s = start();
		assertEquals(320, s.rightLayoutParams.x + s.rightLayoutParams.width);
		RuntimeEnvironment.setQualifiers("+land");
		s.onConfigurationChanged(app.getResources().getConfiguration());
		assertEquals(470, s.rightLayoutParams.x + s.rightLayoutParams.width);
		assertEquals(s.rightLayoutParams.x, ((WindowManager.LayoutParams) s.rightEdgeView.getLayoutParams()).x);
		// without overlay permission no strip was added, and a rotation must not crash
		ShadowSettings.setCanDrawOverlays(false);
		s = start();
		s.onConfigurationChanged(app.getResources().getConfiguration());
		assertFalse(views(s).contains(s.rightEdgeView));
	}

	/**
	 * Starting at volume 5 of a maximum of 15, a drag of a quarter of the screen upward reaches
	 * 15. The overlay then shows 15 and a progress of 100. Without demo(), vibration stays off
	 * even though its preference is set.
	 */
	@Test
	public void volumeDragSetsMusicLevelWithOverlay() {
		ed.putBoolean("b_vibration", true).putBoolean("s_volBoost", true);
		EdgeSliderService s = start();
		s.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(15, s.maxVolume);
		drag(s.leftEdgeView, 300, 300 - h / 4f);
		assertEquals(15, s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(views(s).contains(s.sliderOverlayView));
		assertEquals("15", ((TextView) s.sliderOverlayView.findViewById(R.id.tvUi)).getText().toString());
		assertEquals(100, ((ProgressBar) s.sliderOverlayView.findViewById(R.id.pbUi)).getProgress());
		assertFalse(shadowOf(EdgeSliderService.vibrator).isVibrating());
		// Moving further past the maximum changes no volume and, outside demo, opens no boost
		// panel even with s_volBoost on.
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 300 - h / 2f);
		assertEquals(15, s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(views(s).contains(s.volBoostView));
		// Lifting the finger removes the overlay.
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 5, 300);
		assertFalse(views(s).contains(s.sliderOverlayView));
	}

	/**
	 * The media shadow needs media info for any data source. Here every source is a 1000 ms clip
	 * with no preparation delay, so the silent player can start.
	 */
	@Test
	public void workaroundPlaysSilenceAndDemoVibrates() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ed.putBoolean("s_volumeWorkaround", true).putBoolean("b_vibration", true);
		demo();
		EdgeSliderService s = start();
		drag(s.leftEdgeView, 300, 200);
		// The drag starts the silent player held in the static mp field and, in demo, the
		// vibrator. Lifting the finger releases the player and clears mp.
		assertTrue(EdgeSliderService.mp.isPlaying());
		assertTrue(shadowOf(EdgeSliderService.vibrator).isVibrating());
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 5, 200);
		assertNull(EdgeSliderService.mp);
	}

	/**
	 * With the linear curve, a drag of a tenth of the screen upward from 100 writes 163. With the
	 * exponential curve, the same drag from 16 writes 54.
	 */
	@Test
	public void brightnessDragWritesSetting() {
		ed.putInt("option_set_L", 1).putBoolean("s_Bri_exponential", false);
		demo();
		EdgeSliderService s = start();
		assertTrue(s.canWriteSettings);
		bri(100);
		drag(s.leftEdgeView, 300, 300 - h / 10f);
		assertEquals(163, brightness());
		// The finger-up ends the first touch. The curve change that follows is committed while the
		// same service runs, and the second drag already uses it.
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 5, 300);
		ed.putBoolean("s_Bri_exponential", true).commit();
		bri(16);
		drag(s.leftEdgeView, 300, 300 - h / 10f);
		assertEquals(54, brightness());
	}

	/**
	 * A pending range flag makes the next drag pick up s_briRange 100 and clear the flag. From 40,
	 * a tenth-screen drag then writes 65.
	 */
	@Test
	public void brightnessRangeAndPermission() {
		ed.putInt("option_set_L", 1).putBoolean("s_Bri_exponential", false);
		demo();
		EdgeSliderService s = start();
		ed.putString("s_briRange", "100").commit();
		EdgeSliderService.brightnessRangePending = true;
		bri(40);
		drag(s.leftEdgeView, 300, 300 - h / 10f);
		assertEquals(65, brightness());
		assertFalse(EdgeSliderService.brightnessRangePending);
		// With write access errored, a new service reports no permission and the drag leaves
		// brightness at 40.
		writeSettings(AppOpsManager.MODE_ERRORED);
		s = start();
		assertFalse(s.canWriteSettings);
		bri(40);
		drag(s.leftEdgeView, 300, 200);
		assertEquals(40, brightness());
	}

	/**
	 * option_set_L 2 splits the strip at midY. A drag starting 10 px above the split raises the
	 * volume from 5 to 9 and leaves brightness alone. One starting 60 px below raises brightness
	 * from 100 to 163 and leaves the volume alone.
	 */
	@Test
	public void splitModeUpperVolumeLowerBrightness() {
		ed.putInt("option_set_L", 2).putBoolean("s_Bri_exponential", false);
		demo();
		EdgeSliderService s = start();
		s.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		bri(100);
		drag(s.leftEdgeView, s.midY - 10, s.midY - 10 - h / 10f);
		// The up event ends the first touch, so the next DOWN starts a fresh one.
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 5, 0);
		assertEquals(9, s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(100, brightness());
		drag(s.leftEdgeView, s.midY + 60, s.midY + 60 - h / 10f);
		assertEquals(163, brightness());
		assertEquals(9, s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * At full volume in demo, a further upward drag opens the boost panel.
	 */
	@Test
	public void volumeBoostPanel() {
		ed.putBoolean("s_volBoost", true);
		demo();
		EdgeSliderService s = start();
		LoudnessEnhancer e = s.loudnessEnhancer;
		View p = s.volBoostView;
		s.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		drag(s.leftEdgeView, 300, 300 - h / 4f);
		assertTrue(views(s).contains(p));
		// Level 2 sets a gain of 1500 but keeps the panel open until OK is tapped. Dragging upward
		// again reopens the panel, and a tap on its background closes it.
		p.findViewById(R.id.ib_vboost_2).performClick();
		assertEquals(2, s.boostLevel);
		assertEquals(1500, s.loudnessEnhancer.getTargetGain(), 0);
		assertTrue(views(s).contains(p));
		p.findViewById(R.id.ib_vboost_ok).performClick();
		assertFalse(views(s).contains(p));
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 300 - h / 5f);
		assertTrue(views(s).contains(p));
		p.findViewById(R.id.ll_vboost_screen).performClick();
		assertFalse(views(s).contains(p));
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 300 - h / 4f);
		// With one-tap on, the OK button is gone and a level tap closes the panel by itself.
		p.findViewById(R.id.sw_oneTap).performClick();
		assertTrue(app.getSharedPreferences(PrefsHelper.getPrefsName(app), 0).getBoolean("b_oneTap", false));
		assertEquals(View.GONE, p.findViewById(R.id.ib_vboost_ok).getVisibility());
		p.findViewById(R.id.ib_vboost_1).performClick();
		assertEquals(1, s.boostLevel);
		assertFalse(views(s).contains(p));
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 300 - h / 5f);
		assertTrue(views(s).contains(p));
		// Moving below the start closes the panel, resets the boost to 0 and lowers the volume
		// from 15 to 14. A further move keeps the same enhancer object at zero gain.
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 320);
		assertFalse(views(s).contains(p));
		assertEquals(0, s.boostLevel);
		assertEquals(14, s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 340);
		assertSame(e, s.loudnessEnhancer);
		assertEquals(0, e.getTargetGain(), 0);
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5, 300 - h / 4f);
		assertTrue(views(s).contains(p));
		// The disableVolBoost broadcast turns boost off and hides the open panel.
		send(new Intent("disableVolBoost"));
		assertFalse(s.volBoostEnabled);
		assertFalse(views(s).contains(p));
	}

	/**
	 * A horizontal move of exactly gestureThresholdX leaves the strip in place. One pixel more
	 * removes the strip on finger-up, not during the move, shows a 10 s toast and switches to the
	 * disabled icon.
	 */
	@Test
	public void longSwipeDisablesStripUntilRestore() {
		ed.putBoolean("s_GestureDisable", true);
		EdgeSliderService s = start();
		int t = s.gestureThresholdX;
		touch(s.leftEdgeView, MotionEvent.ACTION_DOWN, 5, 200);
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 5 + t, 200);
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 5 + t, 200);
		assertTrue(views(s).contains(s.leftEdgeView));
		touch(s.leftEdgeView, MotionEvent.ACTION_DOWN, 5, 200);
		touch(s.leftEdgeView, MotionEvent.ACTION_MOVE, 6 + t, 200);
		assertTrue(views(s).contains(s.leftEdgeView));
		touch(s.leftEdgeView, MotionEvent.ACTION_UP, 6 + t, 200);
		assertFalse(views(s).contains(s.leftEdgeView));
		assertTrue(s.edgeDisabled[0]);
		assertEquals("EdgeSlider -L- DISABLED for 10s ", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.notif_icon_lite_l_dis, icon(s));
		// Idling runs pending main-thread work, and a rotation while the strip is removed must not
		// fail. The restore_slider broadcast then re-adds the strip, clears the flag and restores
		// the normal icon.
		ShadowLooper.idleMainLooper();
		s.onConfigurationChanged(app.getResources().getConfiguration());
		send(new Intent("restore_slider").putExtra("edge", 0));
		assertTrue(views(s).contains(s.leftEdgeView));
		assertFalse(s.edgeDisabled[0]);
		assertEquals(R.drawable.notif_icon_lite_l, icon(s));
	}

	/**
	 * A DOWN alone shows the overlay. The touch_timer broadcast ends the touch the way the 10 s
	 * task would, and a tap on the overlay's root view removes the overlay.
	 */
	@Test
	public void touchTimeoutAndOverlayTapRemoveOverlay() {
		EdgeSliderService s = start();
		touch(s.leftEdgeView, MotionEvent.ACTION_DOWN, 5, 300);
		assertTrue(views(s).contains(s.sliderOverlayView));
		send(new Intent("touch_timer"));
		assertFalse(views(s).contains(s.sliderOverlayView));
		touch(s.leftEdgeView, MotionEvent.ACTION_DOWN, 5, 300);
		s.sliderOverlayView.findViewById(R.id.cl_allUI).performClick();
		assertFalse(views(s).contains(s.sliderOverlayView));
	}

	/**
	 * Here only the looper clock moves, so a demo started 1 s ago ends through the countdown's own
	 * 89 s finish. Nothing has stopped at 85 s, and the stop and start pair appears by 90 s.
	 */
	@Test
	public void demoEndsByRestartingService() throws Exception {
		String svc = EdgeSliderService.class.getName();
		demo();
		assertTrue(start().demoMode);
		idle(85);
		assertNull(shadowOf(app).getNextStoppedService());
		idle(5);
		assertEquals(svc, cls(shadowOf(app).getNextStoppedService()));
		assertEquals(svc, cls(shadowOf(app).getNextStartedService()));
		// demo began 88 s ago; app code reads the real clock
		ed.putLong("time_demo_start", System.currentTimeMillis() - 88000);
		assertTrue(start().demoMode);
		// idle(0) runs due work without advancing the clock. The real clock is still under 89 s
		// since the stored start, so nothing stops yet.
		idle(0);
		assertNull(shadowOf(app).getNextStoppedService());
		// After the sleep, real time passes 89 s. The next tick's clock check then ends the demo
		// long before the 89 s countdown would.
		Thread.sleep(1100);
		idle(5);
		assertEquals(svc, cls(shadowOf(app).getNextStoppedService()));
	}

	/**
	 * With the master switch on, both boot actions start the service.
	 */
	@Test
	public void bootStartsServiceWhenSwitchedOnAndAllowed() {
		String svc = EdgeSliderService.class.getName();
		ed.putBoolean("swMaster", true).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(svc, cls(shadowOf(app).getNextStartedService()));
		send(new Intent("android.intent.action.QUICKBOOT_POWERON"));
		assertEquals(svc, cls(shadowOf(app).getNextStartedService()));
		// Screen-on is handed to the receiver directly. The final null shows that neither
		// screen-on, nor a boot without overlay permission, nor a boot with the switch off started
		// anything.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		ShadowSettings.setCanDrawOverlays(false);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowSettings.setCanDrawOverlays(true);
		ed.putBoolean("swMaster", false).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
