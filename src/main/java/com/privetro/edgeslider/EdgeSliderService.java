/*
 * Runs as a foreground service that places thin overlay strips on the left and/or right screen
 * edge and turns vertical drags on them into changes of media volume or system screen brightness.
 * onCreate reads preferences, posts the ongoing notification, sizes the strips through
 * updateLayouts, attaches touch listeners and registers a broadcast receiver.
 * onConfigurationChanged recomputes the geometry on rotation. handleEdgeTouch keeps per-gesture
 * state in the service's public fields: a press records the starting level and shows the value
 * overlay, a move maps drag distance to a new level, and a lift removes the overlay and may hide
 * the edge. Pulling volume past its maximum opens a boost panel whose buttons are wired to click
 * codes 4 to 7, one per entry in boostGains.
 */
package com.privetro.edgeslider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privetro.edgeslider.lite.R;

import handlers.DemoCountDownTimer;
import handlers.EdgeTouchListener;
import handlers.RestoreEdgeTask;
import handlers.ServiceClickListener;
import handlers.SilenceCompletionListener;
import handlers.SliderReceiver;
import handlers.TouchTimeoutTask;

import java.util.Timer;

import x.j_2;

import util.PrefsHelper;

public class EdgeSliderService extends Service {

    /**
     * Value overlay inflated once from value_ui. It is added to the window on a press only when
     * the indicator is enabled, and removal is attempted on every lift.
     */
    public View sliderOverlayView;
    /**
     * Level at which the last 20 ms vibration fired. A new pulse needs a change of more than 10%
     * of the range from it, and -1 counts as no previous pulse.
     */
    public int lastVibratedLevel;
    public int savedBrightness;
    public boolean canWriteSettings;
    /**
     * Last values written during the current gesture. A press resets both to -1, so the first move
     * always writes.
     */
    public int lastLevel, lastBrightness;
    public WindowManager.LayoutParams leftLayoutParams, rightLayoutParams;
    public WindowManager.LayoutParams valueLayoutParams;
    public ImageView leftEdgeView, rightEdgeView;
    /**
     * Schedules TouchTimeoutTask 10 s after a press. It is replaced on each press and cancelled on
     * lift.
     */
    public Timer disableTimer;
    /**
     * Static player for the silent clip used by the volume workaround. It is released and set to
     * null between gestures, so every use checks it for null first.
     */
    public static MediaPlayer mp = new MediaPlayer();

    public boolean leftEdgeEnabled, rightEdgeEnabled;
    public boolean showIndicator, vibrationEnabled, exponentialBrightness, gestureDisabled, temporarilyDisabled, volumeMode, volBoostEnabled;
    public boolean demoMode = false, volumeWorkaround = false, oneTapEnabled;
    /**
     * Per-edge mode, index 0 left and 1 right: 0 volume, 1 brightness, 2 volume above midY and
     * brightness below it, 3 volume below midY and brightness above it.
     */
    public final int[] edgeModes = new int[2];
    /**
     * Per-edge index into offsetFractions. In updateLayouts a nonzero index together with mode 0
     * or 1 also shortens that strip.
     */
    public final int[] edgeLevelIdx = new int[2];

    /**
     * Extra top offset as a fraction of screen height, added to 0.09 in updateLayouts. For
     * example, index 1 gives y = 0.27 * screenHeight.
     */
    public final float[] offsetFractions = {0f, 0.18f, -0.02f, 0.36f};

    /**
     * Set when a swipe has hidden an edge. It selects the notification icon and stops
     * onConfigurationChanged from relayouting that edge.
     */
    public final boolean[] edgeDisabled = new boolean[2];
    /**
     * LoudnessEnhancer target gains in millibels, indexed by boostLevel. Index 0 means no boost.
     */
    public final int[] boostGains = {0, 1000, 1500, 2000};
    public int boostLevel = 0;
    public final ImageButton[] boostButtons = new ImageButton[4];
    public boolean volBoostShown = false;

    public int screenHeight;
    public int widthIndex;
    public int midY, gestureThresholdX;
    public int maxVolume, maxBrightness;
    /**
     * Level read on press. Each move computes its value as an offset from this, so the change does
     * not build up from one move event to the next.
     */
    public int savedLevel;

    public float touchStartX, touchStartY;

    public boolean useSystemVolumeUi;
    public Long demoStartTime;
    public static CountDownTimer demoTimer;

    public View volBoostView;
    public ImageButton boostOkButtonView;
    public Switch oneTapSwitch;
    public LoudnessEnhancer loudnessEnhancer;
    public TextView valueText;
    public ProgressBar valueProgress;
    public Toast toast;

    public WindowManager windowManager;
    public AudioManager audioManager;
    public SliderReceiver restoreReceiver;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public static Vibrator vibrator;
    public j_2 notificationHelper;
    public static NotificationChannel notificationChannel;
    /**
     * When set, the next brightness press reloads maxBrightness from preferences before using it,
     * then clears the flag.
     */
    public static boolean brightnessRangePending;

    // edge: 0 = left, 1 = right
    public static void handleEdgeTouch(EdgeSliderService service, int edge, MotionEvent event) {
        // Works as a three-phase state machine on the service's fields. The press phase fills the
        // fields that the move and lift phases read, so a move or lift without a prior press would
        // see stale values.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            service.touchStartX = event.getRawX();
            service.touchStartY = event.getRawY();
            // Reread on every press, so setting changes take effect without restarting the
            // service.
            service.exponentialBrightness = service.prefs.getBoolean("s_Bri_exponential", true);
            service.gestureDisabled = service.prefs.getBoolean("s_GestureDisable", false);
            // There is no default case, so a mode outside 0..3 keeps volumeMode from the previous
            // gesture.
            switch (service.edgeModes[edge]) {
                case 0:
                    service.volumeMode = true;
                    break;
                case 1:
                    service.volumeMode = false;
                    break;
                case 2:
                    service.volumeMode = service.touchStartY < service.midY;
                    break;
                case 3:
                    service.volumeMode = service.touchStartY > service.midY;
                    break;
            }
            // Only in demo mode are the system-volume-UI and boost flags reloaded here. Otherwise
            // they keep whatever value they already hold.
            if (service.demoMode) {
                service.useSystemVolumeUi = service.prefs.getBoolean("s_SysVolUI", false);
                service.volBoostEnabled = service.prefs.getBoolean("s_volBoost", false);
                // With boost switched off, the gain is dropped to 0 so an earlier boost does not
                // keep playing.
                if (!service.volBoostEnabled && service.loudnessEnhancer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    service.loudnessEnhancer.setTargetGain(0);
            }
            service.vibrationEnabled = service.prefs.getBoolean("b_vibration", false);
            service.lastBrightness = -1;
            service.lastLevel = -1;
            // Indicator visibility has a separate preference for each mode.
            service.showIndicator = service.prefs.getBoolean(service.volumeMode ? "s_Vol_indicator" : "s_Bri_indicator", true);
            if (service.showIndicator) {
                ((TextView) service.sliderOverlayView.findViewById(R.id.tvIcon))
                        .setBackgroundResource(service.volumeMode ? R.drawable.ic_vol : R.drawable.ic_bri);
                // Added on each press that shows the indicator and paired with removeView on lift.
                // The text and progress views are looked up after attaching.
                service.windowManager.addView(service.sliderOverlayView, service.valueLayoutParams);
                service.valueText = service.sliderOverlayView.findViewById(R.id.tvUi);
                service.valueProgress = service.sliderOverlayView.findViewById(R.id.pbUi);
                ((ConstraintLayout) service.sliderOverlayView.findViewById(R.id.cl_allUI))
                        .setOnClickListener(new ServiceClickListener(service, 3));
            }
            if (service.volumeMode) {
                // The current music-stream volume is the starting point. Progress is a percentage;
                // for example, 7 of 15 shows 46.
                service.savedLevel = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (service.showIndicator) {
                    service.valueText.setText(Integer.toString(service.savedLevel));
                    service.valueProgress.setProgress(service.savedLevel * 100 / service.maxVolume);
                }
                service.volumeWorkaround = service.prefs.getBoolean("s_volumeWorkaround", false);
                // The workaround plays a silent clip during the gesture. Any previous player is
                // stopped and released first, and IllegalStateException is caught because
                // isPlaying and stop throw in some player states.
                if (service.volumeWorkaround) {
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.stop();
                            mp.release();
                            mp = null;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mp = MediaPlayer.create(service, R.raw.dummy_silence);
                    mp.start();
                    mp.setOnCompletionListener(new SilenceCompletionListener());
                }
            } else {
                if (brightnessRangePending) {
                    brightnessRangePending = false;
                    service.loadBrightnessRange();
                }
                // Current system brightness, defaulting to 100 if unset, clamped into
                // 1..maxBrightness. The lower bound of 1 also keeps Math.log(savedLevel) finite in
                // the exponential mapping.
                service.savedBrightness = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
                if (service.savedBrightness < 1) service.savedBrightness = 1;
                else if (service.savedBrightness > service.maxBrightness) service.savedBrightness = service.maxBrightness;
                service.savedLevel = service.savedBrightness;
                if (service.showIndicator) {
                    service.valueText.setText(Integer.toString(service.savedLevel));
                    service.valueProgress.setProgress(service.savedLevel * 100 / service.maxBrightness);
                }
            }
            if (service.toast != null) service.toast.cancel();
            // The 10 s timeout restarts on every press.
            if (service.disableTimer != null) service.disableTimer.cancel();
            service.disableTimer = new Timer();
            service.disableTimer.schedule(new TouchTimeoutTask(service), 10000);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Raw Y grows downward, so dy is positive when the finger moves up, and an upward drag
            // raises the level.
            int dy = (int) (service.touchStartY - event.getRawY());
            int dx = (int) (service.touchStartX - event.getRawX());
            // Only mostly vertical moves change a level. Other moves fall through to the
            // horizontal-swipe check.
            if (Math.abs(dy) > Math.abs(dx)) {
                float fraction = (float) dy / service.screenHeight;
                if (service.volumeMode) {
                    // A drag of 1/2.8 of the screen height spans the full range. For example, with
                    // max 15, saved 5 and an upward drag of 0.2: 0.2*15*2.8 = 8.4, giving 8, so
                    // volume 13.
                    int volume = service.savedLevel + (int) (fraction * service.maxVolume * 2.8f);
                    if (volume > service.maxVolume) {
                        // pulling past the maximum volume shows the boost selection
                        if (service.volBoostEnabled && service.loudnessEnhancer != null) {
                            // While boostLevel is 0 and the overshoot is at most 32% of max, the
                            // panel is not opened; if it is showing and the value is above 25%
                            // overshoot, it is hidden. With max 15 that means 20 or more opens it
                            // and 19 hides it. With a boost already active, or a larger overshoot,
                            // the panel is attached if it is not attached already.
                            if (service.boostLevel == 0 && volume <= (int) (1.32f * service.maxVolume)) {
                                if (volume > (int) (service.maxVolume * 1.25f) && service.volBoostShown)
                                    service.setVolBoostVisible(false);
                            } else if (service.volBoostView.getParent() == null) {
                                service.setVolBoostVisible(true);
                                service.highlightBoostButton(service.boostLevel);
                                service.loudnessEnhancer.setEnabled(true);
                            }
                        }
                        // Clamped to max only after the boost logic has seen the overshoot.
                        volume = service.maxVolume;
                    } else {
                        if (volume < 0) volume = 0;
                        // Dropping at least one step below max resets boost to level 0 with gain
                        // 0, creating an enhancer on audio session 0 if none exists.
                        if (service.volBoostEnabled && volume <= service.maxVolume - 1) {
                            service.boostLevel = 0;
                            service.highlightBoostButton(0);
                            try {
                                if (service.loudnessEnhancer == null) service.loudnessEnhancer = new LoudnessEnhancer(0);
                                service.loudnessEnhancer.setTargetGain(service.boostGains[service.boostLevel]);
                            } catch (RuntimeException e) {
                                System.out.println(">--->> EDGE SLIDER - EE:003 (Can't initialize Volume boost)");
                            }
                        }
                        // Leaving the overshoot zone closes the panel.
                        if (service.volBoostShown) service.setVolBoostVisible(false);
                    }
                    // Repeated values are skipped, except in workaround mode, where every move
                    // rewrites the volume.
                    if (!service.volumeWorkaround && service.lastLevel == volume) return;
                    service.lastLevel = volume;
                    // The system volume UI is shown only when its preference was loaded as true.
                    service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, service.useSystemVolumeUi ? AudioManager.FLAG_SHOW_UI : 0);
                    if (service.showIndicator) {
                        service.valueText.setText(Integer.toString(volume));
                        service.valueProgress.setProgress(volume * 100 / service.maxVolume);
                    }
                    // Volume vibration fires only when vibration is enabled and demo mode is
                    // active.
                    if (!service.vibrationEnabled || !service.demoMode) return;
                    // Threshold example: max 15 gives (int)1.5 = 1, so at least a 2-step change
                    // from the last pulse is needed.
                    if (service.lastVibratedLevel != -1
                            && Math.abs(service.lastVibratedLevel - volume) <= (int) (service.maxVolume * 0.1)) return;
                    service.lastVibratedLevel = volume;
                } else {
                    // Brightness moves are ignored unless write-settings permission was found in
                    // onCreate.
                    if (!service.canWriteSettings) return;
                    int brightness;
                    if (service.exponentialBrightness) {
                        // The exponent is log base max of the saved level plus 2.2 * fraction. For
                        // example, with max 255, saved 16 and a 0.1 drag: 0.50 + 0.22 = 0.72, and
                        // 255^0.72 ≈ 54.
                        brightness = (int) Math.pow(service.maxBrightness,
                                Math.log(service.savedLevel) / Math.log(service.maxBrightness) + fraction * 2.2f);
                    } else {
                        // The linear mapping spans the full range in 0.4 of the screen height. For
                        // example, with max 255, saved 100 and a 0.1 drag: 25 + 100 = 125.
                        brightness = (int) (fraction * service.maxBrightness * 2.5f) + service.savedLevel;
                    }
                    if (brightness > service.maxBrightness) brightness = service.maxBrightness;
                    else if (brightness < 1) brightness = 1;
                    if (service.lastBrightness == brightness) return;
                    service.lastBrightness = brightness;
                    // Writes the system brightness setting, which the permission check above
                    // guards.
                    Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                    if (service.showIndicator) {
                        service.valueProgress.setProgress(brightness * 100 / service.maxBrightness);
                        service.valueText.setText(Integer.toString(brightness));
                    }
                    if (!service.vibrationEnabled) return;
                    if (service.lastVibratedLevel != -1
                            && Math.abs(service.lastVibratedLevel - brightness) <= (int) (service.maxBrightness * 0.1)) return;
                    service.lastVibratedLevel = brightness;
                }
                // Reached only after a level change that passed the vibration threshold. The
                // return keeps vertical moves out of the swipe check below.
                vibrator.vibrate(20);
                return;
            }
            // a long horizontal swipe hides this edge for 10s
            if (service.gestureDisabled && !service.temporarilyDisabled && Math.abs(dx) > service.gestureThresholdX) {
                // Only marks the edge; the view is removed on lift, and RestoreEdgeTask is
                // scheduled now for 10 s later.
                service.temporarilyDisabled = true;
                new Timer().schedule(new RestoreEdgeTask(service, edge), 10000);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Assumes the press phase created disableTimer.
            service.disableTimer.cancel();
            // Releasing the player stops the silent clip when the gesture ends.
            if (service.volumeWorkaround) {
                try {
                    if (mp != null) {
                        if (mp.isPlaying()) mp.stop();
                        mp.release();
                        mp = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Wrapped in try because the overlay is attached only when the indicator was
                // shown.
                service.windowManager.removeView(service.sliderOverlayView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hides the flagged edge, announces it, records it in edgeDisabled and switches the
            // notification to a disabled icon.
            if (service.temporarilyDisabled) {
                service.temporarilyDisabled = false;
                service.windowManager.removeView(edge == 0 ? service.leftEdgeView : service.rightEdgeView);
                vibrator.vibrate(20);
                if (service.toast != null) service.toast.cancel();
                service.toast = Toast.makeText(service.getApplicationContext(),
                        "EdgeSlider -" + (edge == 0 ? 'L' : 'R') + "- DISABLED for 10s ", Toast.LENGTH_SHORT);
                service.toast.show();
                service.edgeDisabled[edge] = true;
                service.updateNotificationIcon();
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();
        prefs = appContext.getSharedPreferences(PrefsHelper.getPrefsName(appContext), 0);
        prefsEditor = prefs.edit();
        demoStartTime = prefs.getLong("time_demo_start", 0);
        // Demo mode holds only when the stored start time lies strictly between 0 and 89000 ms in
        // the past. A missing key reads as 0, which gives a huge elapsed time and so false.
        demoMode = System.currentTimeMillis() - demoStartTime > 0 && System.currentTimeMillis() - demoStartTime < 89000;
        // The static timer is cancelled so a recreated service does not keep an old countdown
        // running.
        if (demoTimer != null) demoTimer.cancel();
        if (demoMode) {
            demoTimer = new DemoCountDownTimer(this, 5000, 0).start();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel must exist before startForeground posts to it. Vibration
            // and sound are turned off.
            notificationChannel = new NotificationChannel("ch_nrm", "Levels active", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
        }

        // Both overlays are inflated once and reused for every gesture.
        sliderOverlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.value_ui, null);
        volBoostView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vol_boost, null);
        //+++++++++++++++++++ Broadcast

        IntentFilter intfil = new IntentFilter();
        // The restore_slider action is added only if swipe-hiding was enabled when the service was
        // created.
        intfil.addAction("touch_timer");
        gestureDisabled = prefs.getBoolean("s_GestureDisable", false);
        if (gestureDisabled) intfil.addAction("restore_slider");
        intfil.addAction("disableVolBoost");
        //+++++++++++++++++++

        leftEdgeEnabled = prefs.getBoolean("b_edge_L", true);
        rightEdgeEnabled = prefs.getBoolean("b_edge_R", false);
        // Outside demo mode at most one edge is active; if both are on, the right edge is dropped.
        if (!demoMode && leftEdgeEnabled && rightEdgeEnabled) rightEdgeEnabled = false;
        //----------------

        loadBrightnessRange();

        for (int i = 0; i < 2; i++) {
            // Outside demo mode both edges are forced to mode 0 and placement index 0.
            edgeModes[i] = demoMode ? prefs.getInt(MainActivity.setOptionKeys[i], 0) : 0;
            edgeLevelIdx[i] = demoMode ? prefs.getInt(MainActivity.edgeOptionKeys[i], 0) : 0;
        }

        Intent mainActIntent = new Intent(this, MainActivity.class);
        mainActIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationHelper = new j_2(this);
        // Icon choice follows the enabled edges, the same rule as the default branch of
        // updateNotificationIcon.
        notificationHelper.n.icon = leftEdgeEnabled && rightEdgeEnabled ? R.drawable.notif_icon_lite_b : leftEdgeEnabled ? R.drawable.notif_icon_lite_l : R.drawable.notif_icon_lite_r;
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // Below O_MR1 the launcher bitmap is shrunk to fit the size limits, keeping its aspect
        // ratio. For example, 192x192 with a 64x64 limit gives scale 1/3 and 64x64. Math.max(1, …)
        // guards against division by zero.
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // scale the large icon down to the maximum notification icon size
            Resources res = notificationHelper.a.getResources();
            int maxWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        notificationHelper.g = largeIcon;
        String title = getString(R.string.app_name);
        // Titles longer than 5120 characters are cut to that length.
        notificationHelper.e = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        notificationHelper.n.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationHelper.h = 0;
        notificationHelper.k = -1;
        notificationHelper.f = pendingIntent;
        // Notification id 80 is reused by updateNotificationIcon, so that call replaces this
        // notification.
        startForeground(80, notificationHelper.a());

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //---------------- Verlauf / Icon
        leftEdgeView = new ImageView(this);
        leftEdgeView.setImageResource(R.drawable.rect_slider);
        rightEdgeView = new ImageView(this);
        rightEdgeView.setImageResource(R.drawable.rect_slider);

        //----------------
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Permission is evaluated only here, so a later grant or revoke is not seen until the
        // service is recreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(this);
        else canWriteSettings = true;
        //----------------
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //----------------

        EdgeTouchListener edgeTouchListener = new EdgeTouchListener(0, this);
        EdgeTouchListener edgeTouchListenerRight = new EdgeTouchListener(1, this);
        leftEdgeView.setOnTouchListener(edgeTouchListener);
        rightEdgeView.setOnTouchListener(edgeTouchListenerRight);
        // Must run before the addView calls, which use the params it builds.
        updateLayouts();
        // Edges are attached only if overlay permission is held; before M it is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (leftEdgeEnabled) windowManager.addView(leftEdgeView, leftLayoutParams);
            //------
            if (rightEdgeEnabled) windowManager.addView(rightEdgeView, rightLayoutParams);
        }
        restoreReceiver = new SliderReceiver(this, edgeTouchListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //flag_not_exported
            // On Tiramisu and later the receiver must declare itself not exported.
            registerReceiver(restoreReceiver, intfil, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restoreReceiver, intfil);
        }

        //---------------- Volume boost
        try {
            // Global enhancer on audio session 0. If it fails it stays null, and the boost
            // branches check for that.
            loudnessEnhancer = new LoudnessEnhancer(0);
            loudnessEnhancer.setEnabled(true);
        } catch (RuntimeException e) {
            loudnessEnhancer = null;
            System.out.println(">--->> EDGE SLIDER - EE:002 (Can't initialize Volume boost)");
            e.printStackTrace();
        }
        // Click codes: 4 to 7 for boost buttons 0 to 3, 8 for OK, 0 for the one-tap switch, 1 for
        // the full-screen mask, 2 for the inner frame, 3 for the value overlay.
        ServiceClickListener volBoostListener0 = new ServiceClickListener(this, 4);
        ServiceClickListener volBoostListener1 = new ServiceClickListener(this, 5);
        ServiceClickListener volBoostListener2 = new ServiceClickListener(this, 6);
        ServiceClickListener volBoostListener3 = new ServiceClickListener(this, 7);

        boostButtons[0] = volBoostView.findViewById(R.id.ib_vboost_0);
        boostButtons[0].setOnClickListener(volBoostListener0);
        boostButtons[1] = volBoostView.findViewById(R.id.ib_vboost_1);
        boostButtons[1].setOnClickListener(volBoostListener1);
        boostButtons[2] = volBoostView.findViewById(R.id.ib_vboost_2);
        boostButtons[2].setOnClickListener(volBoostListener2);
        boostButtons[3] = volBoostView.findViewById(R.id.ib_vboost_3);
        boostButtons[3].setOnClickListener(volBoostListener3);
        boostOkButtonView = volBoostView.findViewById(R.id.ib_vboost_ok);
        boostOkButtonView.setOnClickListener(new ServiceClickListener(this, 8));
        oneTapSwitch = volBoostView.findViewById(R.id.sw_oneTap);
        oneTapSwitch.setOnClickListener(new ServiceClickListener(this, 0));
        LinearLayout fullScreenMask = volBoostView.findViewById(R.id.ll_vboost_screen);
        fullScreenMask.setOnClickListener(new ServiceClickListener(this, 1));
        LinearLayout innerMask = volBoostView.findViewById(R.id.ll_vboost_frame);
        innerMask.setOnClickListener(new ServiceClickListener(this, 2));

        oneTapEnabled = prefs.getBoolean("b_oneTap", false);
        oneTapSwitch.setChecked(oneTapEnabled);
        // With one-tap enabled the OK button is hidden.
        boostOkButtonView.setVisibility(oneTapEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding fails with this exception; the service is used only through start calls.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override // ändere Position bei Screen-Rotation
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayouts();

        // Only edges that are attached and not temporarily hidden are updated, because
        // updateViewLayout on a detached view throws.
        final boolean showL = leftEdgeEnabled && !edgeDisabled[0] && leftEdgeView.getParent() != null,
                showR = rightEdgeEnabled && !edgeDisabled[1] && rightEdgeView.getParent() != null;
        if (showL) windowManager.updateViewLayout(leftEdgeView, leftLayoutParams);
        if (showR) windowManager.updateViewLayout(rightEdgeView, rightLayoutParams);
    }

    @Override
    public final void onDestroy() {
        //-------
        super.onDestroy();
        if (toast != null) toast.cancel();
        //---------- Entferne die Views
        try {
            // Each removal is wrapped separately because an edge may never have been attached or
            // may currently be hidden.
            if (leftEdgeView != null) windowManager.removeView(leftEdgeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightEdgeView != null) windowManager.removeView(rightEdgeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //----------
        try {
            unregisterReceiver(restoreReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        if (loudnessEnhancer != null) {
            try {
                // Gain is reset to 0 before the enhancer is released.
                if (volBoostEnabled) loudnessEnhancer.setTargetGain(0);
            } catch (RuntimeException e) {
                System.out.println(">--->> EDGE SLIDER - EE:004 (Can't initialize Volume boost)");
            }
            loudnessEnhancer.release();
        }
    }

    public final void updateLayouts() {
        widthIndex = prefs.getInt("curr_width_idx", 1);
        // Outside demo mode width index 1 is bumped to 2.
        if (widthIndex == 1 && !demoMode) widthIndex = 2;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        int screenWidth = size.x;
        //-----
        int sWidth = (int) (Math.min(screenHeight, screenWidth) / 38f * MainActivity.widthScales[widthIndex]);
        gestureThresholdX = (int) (screenWidth * 0.5f);
        // Split line for modes 2 and 3, at 54.5% of the height.
        midY = (int) (screenHeight * 1.09f / 2);
        float base_percentMax = 0.91f;

        // Height is 91% of the screen, minus 48% when the placement index is nonzero and the mode
        // is 0 or 1. For example, on 2000 px that gives 1820 or 860.
        leftLayoutParams = new WindowManager.LayoutParams(sWidth, (int) (screenHeight *
                (base_percentMax - (edgeLevelIdx[0] != 0 && edgeModes[0] <= 1 ? 0.48f : 0))),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP|LEFT gravity makes x and y absolute offsets from the top-left corner.
        leftLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        leftLayoutParams.x = 0;
        leftLayoutParams.y = (int) (screenHeight * (0.09f + offsetFractions[edgeLevelIdx[0]]));

        //------
        //Rechts
        rightLayoutParams = new WindowManager.LayoutParams(sWidth, (int) (screenHeight *
                (base_percentMax - (edgeLevelIdx[1] != 0 && edgeModes[1] <= 1 ? 0.48f : 0))),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        rightLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Right-edge strip is placed flush with the right side.
        rightLayoutParams.x = screenWidth - sWidth;
        rightLayoutParams.y = (int) (screenHeight * (0.09f + offsetFractions[edgeLevelIdx[1]]));

        //Mittig
        valueLayoutParams = new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        valueLayoutParams.gravity = Gravity.CENTER;
        valueLayoutParams.x = 0;
        valueLayoutParams.y = 0;
    }

    public final void updateNotificationIcon() {
        Notification n;
        int icon;
        // Each branch reads the same notification object; only the icon differs by which edges are
        // hidden and whether both were enabled. Reposting under id 80 replaces the shown
        // notification.
        if (edgeDisabled[0] && edgeDisabled[1]) {
            n = notificationHelper.n;
            icon = R.drawable.notif_icon_lite_b_dis_b;
        } else if (edgeDisabled[0]) {
            n = notificationHelper.n;
            icon = leftEdgeEnabled && rightEdgeEnabled ? R.drawable.notif_icon_lite_b_dis_l : R.drawable.notif_icon_lite_l_dis;
        } else if (edgeDisabled[1]) {
            n = notificationHelper.n;
            icon = leftEdgeEnabled && rightEdgeEnabled ? R.drawable.notif_icon_lite_b_dis_r : R.drawable.notif_icon_lite_r_dis;
        } else {
            n = notificationHelper.n;
            icon = leftEdgeEnabled && rightEdgeEnabled ? R.drawable.notif_icon_lite_b : leftEdgeEnabled ? R.drawable.notif_icon_lite_l : R.drawable.notif_icon_lite_r;
        }
        n.icon = icon;
        startForeground(80, notificationHelper.a());
    }

    public final void loadBrightnessRange() {
        // A preference of "0", or a missing one, falls back to the detected range, defaulting to
        // 255. A non-numeric string makes parseInt throw NumberFormatException.
        maxBrightness = Integer.parseInt(prefs.getString("s_briRange", "0"));
        if (maxBrightness == 0) {
            maxBrightness = prefs.getInt("briRange_detected", 255);
        }
    }

    public final void setVolBoostVisible(boolean visible) {
        // The flag guard prevents adding the panel twice or removing it while detached. A call
        // that asks for the current state only logs EE:001.
        if (volBoostShown != visible) {
            volBoostShown = visible;
            if (visible) windowManager.addView(volBoostView, valueLayoutParams);
            else windowManager.removeView(volBoostView);
        } else System.out.println(">--->> EDGE SLIDER - EE:001");
    }

    public final void highlightBoostButton(int onIndex) {
        // Only the button at onIndex gets its "on" drawable; an index outside 0..3 leaves all four
        // off.
        boostButtons[0].setBackgroundResource(onIndex == 0 ? R.drawable.bn_vboost_on_0 : R.drawable.bn_vboost_0);
        boostButtons[1].setBackgroundResource(onIndex == 1 ? R.drawable.bn_vboost_on_1 : R.drawable.bn_vboost_1);
        boostButtons[2].setBackgroundResource(onIndex == 2 ? R.drawable.bn_vboost_on_2 : R.drawable.bn_vboost_2);
        boostButtons[3].setBackgroundResource(onIndex == 3 ? R.drawable.bn_vboost_on_3 : R.drawable.bn_vboost_3);
    }

}
