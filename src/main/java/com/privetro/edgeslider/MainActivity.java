/*
 * Shows the settings screen for a two-sided edge slider service and keeps its choices in shared
 * preferences. Each side, index 0 for left and 1 for right, has a side mode in sideModes and an
 * edge mode in edgeModes, saved under the keys in setOptionKeys and edgeOptionKeys. onCreate opens
 * the preferences, then bindViews inflates the layout, reads every stored value and picks the demo
 * or the lite control set. onClick changes the arrays, diffs them against a snapshot to redraw and
 * save, and restarts a running service through setServiceState so it sees new values. onResume
 * brings the master switch, the permissions and the service into line, and acts on the static
 * flags once each.
 */
package com.privetro.edgeslider;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.privetro.edgeslider.lite.R;

import ui.AboutDialogListener;
import ui.DemoTimer;
import ui.OkButtonListener;
import ui.SettingCheckListener;

import java.lang.reflect.Field;

import util.DialogClickListener;
import util.PrefsHelper;

/**
 * Every clickable view found in bindViews registers this activity as its listener, so onClick
 * tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used as the Context for service checks and package lookups.
	 */
	public MainActivity activity;
	/**
	 * Static, so these flags are shared by all instances. bindViews recomputes isDemoActive and
	 * isDemoTimedOut from the stored demo start time each time it runs.
	 */
	public static boolean isFirstRun= true, isDemoActive, isDemoTimedOut, needsPermissions=false, showAboutDialog =false, showProDialog =false, isFirstWidthPress;
	/**
	 * Preference keys indexed by side, 0 left and 1 right, using the same index as sideModes and
	 * edgeModes.
	 */
	public static final String[] setOptionKeys= {"option_set_L", "option_set_R"};
	public static final String[] edgeOptionKeys= {"option_edge_L", "option_edge_R"};
	/**
	 * Indexed by widthIndex. updateWidthKnob turns the chosen scale into a margin.
	 */
	public static final float[] widthScales= {1f, 1.5f, 2f}; // scales for small, medium and large size
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public LinearLayout controlsLeft, controlsRight, maskLayoutLeft, maskLayoutRight, liteControls;
	public final ImageView[] sliderSymbols= new ImageView[2], iconViews= new ImageView[2], iconHiViews=new ImageView[2], iconLoViews= new ImageView[2];
	public final ImageView[] volButtons= new ImageView[2], briButtons=new ImageView[2], volBriButtons=new ImageView[2], briVolButtons=new ImageView[2];
	public final ImageView[] edgeAllButtons= new ImageView[2], edgeMidButtons=new ImageView[2], edgeHiButtons=new ImageView[2], edgeLoButtons=new ImageView[2];
	public final LinearLayout[] edgeLayoutsA= new LinearLayout[2], edgeLayoutsB=new LinearLayout[2];
	public int widthIndex;
	/**
	 * One 38th of the shorter screen side in pixels, computed in onCreate from the system display
	 * metrics.
	 */
	public int unitSize;
	/**
	 * sideModes holds 0 to 3 as listed above updateModeButtons, and edgeModes holds 0 all, 1 mid,
	 * 2 hi, 3 lo as listed in onClick.
	 */
	public final int[] sideModes= new int[2], edgeModes=new int[2];
	public CheckBox edgeCheckLeft, edgeCheckRight, volIndicatorBox, briIndicatorBox, sysVolUiBox, vibrationBox;
	public ImageView widthButton, liteButtonLeft, liteButtonRight;
	public boolean canWriteSettings, edgeLeftEnabled, edgeRightEnabled;
	public boolean isPortrait;
	public Button demoButton;
	public DemoTimer demoTimer;
	/**
	 * Milliseconds from System.currentTimeMillis, or 0 when no demo start is stored.
	 */
	public long demoStartTime;

	/**
	 * The warning suppression covers the deprecated Resources.updateConfiguration call below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// override the display metrics of this activity's resources
		DisplayMetrics dm= getResources().getDisplayMetrics();
		// These assignments happen before bindViews inflates the layout, so inflation sees the
		// changed metrics of this activity's resources.
		float bDpi= 67200;
		dm.density= 420;
		dm.xdpi= bDpi;
		dm.ydpi=bDpi;
		dm.densityDpi= (int) bDpi;
		getResources().updateConfiguration(null, null);

		// Reads the system metrics rather than the ones edited above, so unitSize and isPortrait
		// reflect the real screen. For example, 1080 by 2340 pixels gives 1080/38 = 28 by integer
		// division, and isPortrait is true.
		DisplayMetrics mMetrics= Resources.getSystem().getDisplayMetrics();
		unitSize= Math.min(mMetrics.heightPixels, mMetrics.widthPixels)/38;
		isPortrait= mMetrics.heightPixels> mMetrics.widthPixels;

		//set resources & read settings
		activity= this;
		// Mode 0 is MODE_PRIVATE. A single editor is kept and reused, so each apply also commits
		// any puts queued earlier on it without an apply of their own.
		prefs= getApplicationContext().getSharedPreferences(PrefsHelper.getPrefsName(getApplicationContext()), 0);
		prefsEditor= prefs.edit();
		boolean isAdvancedMode= prefs.getBoolean("b_advancedMode", false);
		// True until the first time a press of the width button skips the medium size, after which
		// it is saved as false.
		isFirstWidthPress= prefs.getBoolean("b_1st_bnWidth", true);

		// This must come after prefs is set, because bindViews reads preferences throughout.
		bindViews();

		// Stays 255 when the field is not found or the read throws.
		int maxBriInt= 255;
		// if possible, get the BRIGHTNESS_ON value, which is not exposed in SDK
		PowerManager pm= (PowerManager) getSystemService(POWER_SERVICE);
		if (pm != null) {
			// Searches the declared fields of the PowerManager's runtime class by name. The break
			// stops at the first match, whether or not its value could be read.
			Field[] fields= pm.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getName().equals("BRIGHTNESS_ON")) {
					field.setAccessible(true);
					try {
						maxBriInt= (int) field.get(pm);
					} catch (IllegalAccessException ignored) {
					}
					break;
				}
			}
		}
		// Saved under briRange_detected on every start of the activity.
		prefsEditor.putInt("briRange_detected", maxBriInt);
		prefsEditor.apply();

		// Created after bindViews. The demo button and onResume start it, and onPause cancels it.
		demoTimer= new DemoTimer(this, 1000, 1);
	}

	public final void updateWidthKnob(){
		// margin = (scale - 2) * unitSize. With unitSize 28 this gives -28 for small, -14 for
		// medium and 0 for large. The left symbol gets it as its left margin and the right symbol
		// as its right margin. widthIndex must be 0 to 2, or this array read throws.
		int margin= (int)((widthScales[widthIndex]-2) *unitSize);
		for (int i=0; i<2;i++){
			LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) sliderSymbols[i].getLayoutParams();
			if (i==0){
				params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin );
			} else { // right side
				params.setMargins(params.leftMargin, params.topMargin, margin, params.bottomMargin );
			}
			sliderSymbols[i].setLayoutParams(params);
		}

		// Picks the knob image that matches the size. The read at the top of the method already
		// rules out any other index.
		switch (widthIndex) {
			case 0:
				widthButton.setImageResource(R.drawable.knob_width_s);
				break;
			case 1:
				widthButton.setImageResource(R.drawable.knob_width_m);
				break;
			case 2:
				widthButton.setImageResource(R.drawable.knob_width_l);
				break;
		}

	}

	// modes: 0 volume, 1 brightness, 2 volume/brightness, 3 brightness/volume
	public final void updateModeButtons(int idx){
		// Exactly one of the four buttons shows its selected image (suffix 1), and the other three
		// show their plain image (suffix 0).
		volButtons[idx].setImageResource(sideModes[idx]==0 ? R.drawable.bn_vol_1 : R.drawable.bn_vol_0);
		briButtons[idx].setImageResource(sideModes[idx]==1 ? R.drawable.bn_bri_1 : R.drawable.bn_bri_0);
		volBriButtons[idx].setImageResource(sideModes[idx]==2 ? R.drawable.bn_volbri_1 : R.drawable.bn_volbri_0);
		briVolButtons[idx].setImageResource(sideModes[idx]==3 ? R.drawable.bn_brivol_1 : R.drawable.bn_brivol_0);
	}

	/**
	 * Icons are fully opaque while the service runs and dimmed to 0.3 when it does not. If a view
	 * throws, the break ends the loop, so the other side is skipped too.
	 */
	public final void setIconsAlpha(boolean checked){
		for (int i = 0; i < 2; i++) {
			try {
				sliderSymbols[i].setAlpha(checked ? 1f : 0.3f);
				iconHiViews[i].setAlpha(checked ? 1f : 0.3f);
				iconViews[i].setAlpha(checked ? 1f : 0.3f);
				iconLoViews[i].setAlpha(checked ? 1f : 0.3f);
			} catch (Exception ex){ex.printStackTrace(); break;}
		}
	}

	@Override
	public void onClick(View view){
		// Snapshot taken before the switch, so the loop after it can detect which side's modes
		// changed.
		int l_mod[] = new int[2], l_edg[] = new int[2];
		for (int i = 0; i < 2; i++) {
			l_mod[i]= sideModes[i];
			l_edg[i]= edgeModes[i];
		}
		String[] edgeOpts= edgeOptionKeys, modeOpts= setOptionKeys;

		// edges: 0 all, 1 mid, 2 hi, 3 lo
		switch (view.getId()){
			// Mode buttons act only for an enabled side. Modes 1, 2 and 3 involve brightness and
			// need canWriteSettings; without it the dialog shows, and the inner break leaves the
			// switch with the mode unchanged.
			case R.id.bn_vol_L: if(edgeLeftEnabled) sideModes[0]= 0; break;
			case R.id.bn_vol_R: if(edgeRightEnabled) sideModes[1]= 0; break;
			case R.id.bn_bri_L: if(edgeLeftEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[0]= 1;} break;
			case R.id.bn_bri_R: if(edgeRightEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[1]= 1;} break;
			// Edge buttons apply only when the side is in mode 0 or 1, because the combined modes
			// hide the edge row.
			case R.id.bn_edge_all_L: if(edgeLeftEnabled) if(sideModes[0]<2) edgeModes[0]= 0; break;
			case R.id.bn_edge_mid_L: if(edgeLeftEnabled) if(sideModes[0]<2) edgeModes[0]= 1; break;
			case R.id.bn_edge_hi_L: if(edgeLeftEnabled) if(sideModes[0]<2) edgeModes[0]= 2; break;
			case R.id.bn_edge_lo_L: if(edgeLeftEnabled) if(sideModes[0]<2) edgeModes[0]= 3; break;
			case R.id.bn_edge_all_R: if(edgeRightEnabled) if(sideModes[1]<2) edgeModes[1]= 0; break;
			case R.id.bn_edge_mid_R: if(edgeRightEnabled) if(sideModes[1]<2) edgeModes[1]= 1; break;
			case R.id.bn_edge_hi_R: if(edgeRightEnabled) if(sideModes[1]<2) edgeModes[1]= 2; break;
			case R.id.bn_edge_lo_R: if(edgeRightEnabled) if(sideModes[1]<2) edgeModes[1]= 3; break;
			case R.id.bn_volbri_L: if(edgeLeftEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[0]= 2;} break;
			case R.id.bn_volbri_R: if(edgeRightEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[1]= 2;} break;
			case R.id.bn_brivol_L: if(edgeLeftEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[0]= 3;} break;
			case R.id.bn_brivol_R: if(edgeRightEnabled) {if(!canWriteSettings){showBrightnessPermissionDialog(); break;} sideModes[1]= 3;} break;
			// Toggles the demo. Starting it records the time, starts the timer, and resets both
			// sides to mode 0 with edge 0 in memory and in preferences. Stopping it stores 0, so
			// bindViews works out that the demo is neither active nor timed out.
			case R.id.bn_demo_pro:
				isDemoActive= !isDemoActive;
				if (isDemoActive){
					demoStartTime= System.currentTimeMillis();
					prefsEditor.putLong("time_demo_start", demoStartTime);
					demoTimer.start();
					for (int i=0; i<2; i++) {
						// set mode buttons to 'volume'
						sideModes[i] = 0;
						edgeModes[i] = 0;
						prefsEditor.putInt(modeOpts[i], sideModes[i]);
						prefsEditor.putInt(edgeOpts[i], edgeModes[i]);
					}
					prefsEditor.apply();
				}
				else {
					demoTimer.cancel();
					prefsEditor.putLong("time_demo_start", 0);
				}
				prefsEditor.apply();
				// The whole layout is rebuilt because demo state decides which controls exist and
				// what they allow.
				bindViews();
				updateEdgeIcons(0);
				updateEdgeIcons(1);
				if (isServiceRunning(activity)) setServiceState(activity, 2);
				break;
			// In the lite layout exactly one side is enabled at a time. Pressing the side that is
			// already enabled changes nothing.
			case R.id.bn_lite_L:
				if (!edgeLeftEnabled){
					edgeLeftEnabled= true;
					edgeRightEnabled= false;
					liteButtonLeft.setImageResource(R.drawable.bn_left_1);
					liteButtonRight.setImageResource(R.drawable.bn_right_0);
					prefsEditor.putBoolean("b_edge_L", edgeLeftEnabled);
					prefsEditor.putBoolean("b_edge_R", edgeRightEnabled);
					prefsEditor.apply();
					updateEdgeIcons(0);
					updateEdgeIcons(1);
					if (isServiceRunning(activity)) setServiceState(activity, 2);
				}
				break;

			case R.id.bn_lite_R:
				if (!edgeRightEnabled){
					edgeRightEnabled= true;
					edgeLeftEnabled= false;
					liteButtonLeft.setImageResource(R.drawable.bn_left_0);
					liteButtonRight.setImageResource(R.drawable.bn_right_1);
					prefsEditor.putBoolean("b_edge_L", edgeLeftEnabled);
					prefsEditor.putBoolean("b_edge_R", edgeRightEnabled);
					prefsEditor.apply();
					updateEdgeIcons(0);
					updateEdgeIcons(1);
					if (isServiceRunning(activity)) setServiceState(activity, 2);
				}
				break;

			case R.id.ivWidth:
				// Advances with wraparound, 2 to 0. Outside the demo index 1 is skipped, so the
				// cycle runs 0, 2, 0; for example 0 becomes 1, which is then replaced by 2. The
				// first such skip shows the info dialog once, and the flag put here is committed
				// by the apply that follows.
				widthIndex= widthIndex+1>= widthScales.length ?0 :widthIndex+1;
				if (widthIndex == 1 && !isDemoActive){ //s (0) ->m (1) ->l (2)
					widthIndex= 2;
					if (isFirstWidthPress){
						prefsEditor.putBoolean("b_1st_bnWidth",false);
						isFirstWidthPress= false;
						new AlertDialog.Builder(this).setTitle("Info")
								.setMessage("Medium size only in Pro version.")
								.setPositiveButton("OK", new OkButtonListener(1)).show();
					}
				}
				prefsEditor.putInt("curr_width_idx", widthIndex);
				prefsEditor.apply();
				if (isServiceRunning(activity)) setServiceState(activity, 2);
				updateWidthKnob();
				break;

			case R.id.ivMenu:
				Intent settings= new Intent(this, SettingsActivity.class);
				startActivity(settings);
				break;

			case R.id.bnOk: finish(); break;
		} //check if any settings actually changed
		// For each side, redraws only what changed. It writes the preference and restarts a
		// running service only when the new value differs from the stored one, so repeated presses
		// cause no restart.
		for (int i = 0; i < 2; i++) {
			if (sideModes[i] != l_mod[i]) {
				updateModeButtons(i);
				updateEdgeIcons(i);
				// The edge row is refreshed only when the mode crosses between single (0, 1) and
				// combined (2, 3), because that toggles its visibility. For example 1 to 2
				// crosses, but 0 to 1 does not.
				if ((sideModes[i] < 2 && l_mod[i] > 1) || (sideModes[i] > 1 && l_mod[i] < 2))	updateEdgeButtons(i); // update 2nd row of buttons
				// Compared with the stored value, not the snapshot, because a demo toggle may
				// already have saved the new mode.
				int actualSetMode= prefs.getInt(modeOpts[i],0);
				if (actualSetMode != sideModes[i]) {
					prefsEditor.putInt(modeOpts[i], sideModes[i]);
					prefsEditor.apply();
					if (isServiceRunning(activity))
						setServiceState(activity, 2);
				}
			}
			if (edgeModes[i] != l_edg[i]) {
				updateEdgeButtons(i);
				updateEdgeIcons(i);
				int actualEdgeMode= prefs.getInt(edgeOpts[i],0);
				if (actualEdgeMode != edgeModes[i]) {
					prefsEditor.putInt(edgeOpts[i], edgeModes[i]);
					prefsEditor.apply();
					if (isServiceRunning(activity))
						setServiceState(activity, 2);
				}
			}
		}
	}

	public final void updateEdgeButtons(int idx){
		// Single modes show both edge rows with the current edge highlighted. Combined modes show
		// every edge button unselected and make the rows INVISIBLE, which keeps their layout
		// space.
		if (sideModes[idx]< 2) { // show edge buttons for volume or brightness only
			edgeAllButtons[idx].setImageResource(edgeModes[idx]== 0 ? R.drawable.bn_edge_all_1 : R.drawable.bn_edge_all_0);
			edgeMidButtons[idx].setImageResource(edgeModes[idx]== 1 ? R.drawable.bn_edge_mid_1 : R.drawable.bn_edge_mid_0);
			edgeHiButtons[idx].setImageResource(edgeModes[idx]== 2 ? R.drawable.bn_edge_hi_1 : R.drawable.bn_edge_hi_0);
			edgeLoButtons[idx].setImageResource(edgeModes[idx]== 3 ? R.drawable.bn_edge_lo_1 : R.drawable.bn_edge_lo_0);
			edgeLayoutsA[idx].setVisibility(View.VISIBLE);
			edgeLayoutsB[idx].setVisibility(View.VISIBLE);
		}
		else {
			edgeAllButtons[idx].setImageResource(R.drawable.bn_edge_all_0);
			edgeMidButtons[idx].setImageResource(R.drawable.bn_edge_mid_0);
			edgeHiButtons[idx].setImageResource(R.drawable.bn_edge_hi_0);
			edgeLoButtons[idx].setImageResource(R.drawable.bn_edge_lo_0);
			edgeLayoutsA[idx].setVisibility(View.INVISIBLE);
			edgeLayoutsB[idx].setVisibility(View.INVISIBLE);
		}
	}

	public final void updateEdgeIcons(int idx){
		// A disabled side hides its symbol and all three icons and returns early. Otherwise the
		// slider image follows the edge mode and the orientation, and the icon goes in the middle
		// slot for all and mid, the top slot for hi, and the bottom slot for lo.
		if (idx==0 && !edgeLeftEnabled || idx==1 && !edgeRightEnabled){ // disabled side button
			sliderSymbols[idx].setVisibility(View.INVISIBLE);
			iconHiViews[idx].setVisibility(View.INVISIBLE);
			iconLoViews[idx].setVisibility(View.INVISIBLE);
			iconViews[idx].setVisibility(View.INVISIBLE);
			return;
		} else sliderSymbols[idx].setVisibility(View.VISIBLE); // enabled side button

		// Modes 0 and 1 differ only in the icon drawn. An edge mode outside 0 to 3 leaves the
		// symbol image and the icons as they were.
		if (sideModes[idx]==0){
			switch(edgeModes[idx]) {
				case 0:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_double : R.drawable.edge_land);
					iconViews[idx].setVisibility(View.VISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconViews[idx].setImageResource(R.drawable.ic_vol);
					break;
				case 1:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_mid_double : R.drawable.edge_mid_land);
					iconViews[idx].setVisibility(View.VISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconViews[idx].setImageResource(R.drawable.ic_vol);
					break;
				case 2:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_hi_double : R.drawable.edge_hi_land);
					iconViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setVisibility(View.VISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setImageResource(R.drawable.ic_vol);
					break;
				case 3:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_lo_double : R.drawable.edge_lo_land);
					iconViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.VISIBLE);
					iconLoViews[idx].setImageResource(R.drawable.ic_vol);
					break;
			}
		}
		else if (sideModes[idx]== 1){
			switch(edgeModes[idx]){
				case 0:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_double : R.drawable.edge_land);
					iconViews[idx].setVisibility(View.VISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconViews[idx].setImageResource(R.drawable.ic_bri);
					break;
				case 1:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_mid_double : R.drawable.edge_mid_land);
					iconViews[idx].setVisibility(View.VISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconViews[idx].setImageResource(R.drawable.ic_bri);
					break;
				case 2:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_hi_double : R.drawable.edge_hi_land);
					iconViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setVisibility(View.VISIBLE);
					iconLoViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setImageResource(R.drawable.ic_bri);
					break;
				case 3:
					sliderSymbols[idx].setImageResource(isPortrait ? R.drawable.edge_lo_double : R.drawable.edge_lo_land);
					iconViews[idx].setVisibility(View.INVISIBLE);
					iconHiViews[idx].setVisibility(View.INVISIBLE);
					iconLoViews[idx].setVisibility(View.VISIBLE);
					iconLoViews[idx].setImageResource(R.drawable.ic_bri);
					break;
			}
		}
		else if (sideModes[idx]== 2){
			// Combined modes ignore edgeModes and show both icons. Mode 2 puts volume on top and
			// brightness below.
			iconViews[idx].setVisibility(View.INVISIBLE);
			if (!isPortrait) sliderSymbols[idx].setImageResource(R.drawable.edge2_land);
			else sliderSymbols[idx].setImageResource(R.drawable.edge2_double);
			iconHiViews[idx].setVisibility(View.VISIBLE);
			iconHiViews[idx].setImageResource(R.drawable.ic_vol);
			iconLoViews[idx].setVisibility(View.VISIBLE);
			iconLoViews[idx].setImageResource(R.drawable.ic_bri);
		}
		else if (sideModes[idx]== 3){
			// Mode 3 is the mirror of mode 2: brightness on top and volume below.
			iconViews[idx].setVisibility(View.INVISIBLE);
			if (!isPortrait) sliderSymbols[idx].setImageResource(R.drawable.edge2_land);
			else sliderSymbols[idx].setImageResource(R.drawable.edge2_double);
			iconHiViews[idx].setVisibility(View.VISIBLE);
			iconHiViews[idx].setImageResource(R.drawable.ic_bri);
			iconLoViews[idx].setVisibility(View.VISIBLE);
			iconLoViews[idx].setImageResource(R.drawable.ic_vol);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On API 23 and up, for request code 2995, the service starts only if overlay permission
		// has been granted. Otherwise nothing happens.
		if (Build.VERSION.SDK_INT >= 23 && requestCode == 2995) {
			if (Settings.canDrawOverlays(this))
				startService(new Intent(this, EdgeSliderService.class));
		}
	}

	@Override
	public final void onResume(){
		super.onResume();
		// The service may have stopped or started while this screen was away. When the switch
		// disagrees, the layout is rebuilt, and bindViews sets the switch from the real state
		// again.
		boolean isServRunning = isServiceRunning(this);
		if(masterSwitch.isChecked() != isServRunning){
			masterSwitch.setChecked(isServRunning);
			bindViews();
		}

		// Each flag is reset before it is acted on, so a later resume does not repeat the action.
		if (needsPermissions){
			needsPermissions = false;
			startActivity(new Intent(activity, GetPermissions.class));
		}

		if (MainActivity.showAboutDialog){
			MainActivity.showAboutDialog = false;
			String verInfo;
			try {
				// Joins the version name with the about text. If the package lookup fails, a
				// fallback message is shown instead.
				verInfo= "Version "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"\n\n"+getResources().getString(R.string.strAboutInfo);
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				verInfo= "Cannot load Version!";
				e.printStackTrace();
			}
			new AlertDialog.Builder(this)
					.setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString())
					.setMessage(verInfo)
					.setNegativeButton("RATE", new AboutDialogListener(this,0))
					.setNeutralButton("MORE APPS", new AboutDialogListener(this,1))
					.setPositiveButton("OK", new OkButtonListener(0)).show();
		}

		// Read again on every resume so the box matches the stored value.
		sysVolUiBox.setChecked(prefs.getBoolean("s_SysVolUI", false));
		//PRO
		if (MainActivity.showProDialog){
			MainActivity.showProDialog = false;
			new AlertDialog.Builder(this).setMessage(R.string.str_hint_PRO_installation)
					.setPositiveButton("CONTINUE TO PLAY STORE"
							,new DialogClickListener(2,this)).show();
		}

		// onPause cancels the timer, so it is restarted here. bindViews is called again because
		// the demo window may have ended while the screen was paused.
		if (isDemoActive || isDemoTimedOut) {
			demoTimer.start();
			bindViews();
		}

		// check overlay and notification permissions
		if (Build.VERSION.SDK_INT >= 23) {
			// A result of 0 means the permission is granted. Missing overlay permission, or on API
			// 33 and up missing notification permission, turns the switch off and saves swMaster
			// as false.
			if (!Settings.canDrawOverlays(this) || Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
				masterSwitch.setChecked(false);
				prefsEditor.putBoolean("swMaster", false);
				prefsEditor.apply();
			}

			// Without write-settings permission both sides drop back to volume mode in memory
			// only; the stored modes are not changed here.
			canWriteSettings= Settings.System.canWrite(this);
			if(!canWriteSettings) { //if no permission -> remove 'Brightness' mode
				sideModes[0]= 0;
				sideModes[1]= 0;
				updateModeButtons(0);
				updateModeButtons(1);
				updateEdgeIcons(0);
				updateEdgeIcons(1);
			}

			// Makes the service match the switch: it starts when the switch is on and the service
			// is not running, and stops in the opposite case. Below API 23 no check is needed, so
			// writing is simply allowed.
			if(masterSwitch.isChecked() && !isServiceRunning(this))
				setServiceState(this, 1);
			else if (!masterSwitch.isChecked() && isServiceRunning(this))
				setServiceState(this, 0);
		} else canWriteSettings= true; // no runtime permission needed before API 23
	}

	public final void showBrightnessPermissionDialog(){
		new AlertDialog.Builder(this).setMessage("Please enable the 'Modify system settings' permission in the app settings in order to activate brightness control")
		.setPositiveButton("OK", new OkButtonListener(3))
		.show();
	}

	public SwitchCompat masterSwitch;

	// s: 0 stop, 1 start, 2 restart
	public final void setServiceState(Context context, int s){
		// Mode 0 stops the service and dims the icons. Mode 1 starts it, and shows a warning only
		// if getPackageInfo finds the named package; a missing package throws
		// NameNotFoundException, which is ignored. Mode 2 stops and then starts the service so it
		// reloads its settings.
		Intent svc= new Intent(context, EdgeSliderService.class);
		svc.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		switch (s){
		case 0:
			stopService(svc);
			setIconsAlpha(false);
			break;
		case 1:
			startService(svc);
			setIconsAlpha(true);
			PackageManager pm = activity.getPackageManager();
			try {pm.getPackageInfo("com.privetro.edgeslider", 0);
				// Pro version is installed: warn
				new AlertDialog.Builder(this).setTitle("WARNING")
						.setMessage("This is EdgeSlider Lite. It looks like EdgeSlider Pro is also installed. Please avoid enabling both at the same time to avoid unpredictable behavior. We recommend uninstalling the Lite version and using only the Pro version.")
						.setPositiveButton("OK", new OkButtonListener(2)).show();
			} catch (android.content.pm.PackageManager.NameNotFoundException e) { }
			break;
		case 2:
			stopService(svc);
			startService(svc);
			setIconsAlpha(true);
			break;
		}
		// The edgeslider.STATE broadcast carries state 0 only for a stop; any other s, including
		// restart, sends 1.
		Intent ss= new Intent("edgeslider.STATE");
		ss.putExtra("state", s==0 ? 0:1);
		sendBroadcast(ss);
	}

	public final void bindViews(){
		// setContentView replaces the whole view tree, so every view field is looked up again and
		// every listener is registered again. This runs from onCreate, from onResume when state
		// has drifted, and from the demo toggle.
		setContentView(R.layout.activity_main);

		sliderSymbols[0]= (ImageView) findViewById(R.id.ivSliderSymbol_L);
		sliderSymbols[1]= (ImageView) findViewById(R.id.ivSliderSymbol_R);
		iconViews[0]= (ImageView) findViewById(R.id.ivIcon_L);
		iconViews[1]= (ImageView) findViewById(R.id.ivIcon_R);
		iconHiViews[0]= (ImageView) findViewById(R.id.ivIcon_hi_L);
		iconHiViews[1]= (ImageView) findViewById(R.id.ivIcon_hi_R);
		iconLoViews[0]= (ImageView) findViewById(R.id.iv_icon_lo_L);
		iconLoViews[1]= (ImageView) findViewById(R.id.iv_icon_lo_R);
		Button okButton= (Button) findViewById(R.id.bnOk);
		okButton.setOnClickListener(this);
		// Pro demo button
		demoButton= (Button) findViewById(R.id.bn_demo_pro);
		demoStartTime= prefs.getLong("time_demo_start", 0);
		// Active while 0 < elapsed < 90000 ms, which is 90 s. Timed out while 0 < elapsed - 90000
		// < 180000, which covers the span from 90 s to 270 s after the start. For example, 100 s
		// after the start, elapsed is 100000, so the demo is not active but is timed out. At 300 s
		// both flags are false. With a stored 0, elapsed is the whole clock value, so both are
		// false.
		isDemoActive= 0< (System.currentTimeMillis() - demoStartTime) && (System.currentTimeMillis() - demoStartTime)< 90000;
		isDemoTimedOut=  0< (System.currentTimeMillis() - (demoStartTime +90000)) && (System.currentTimeMillis() - (demoStartTime +90000))< 180000;
		demoButton.setOnClickListener(this);
		if (isDemoTimedOut){
			// 2*90 = 180, the length of the timeout window in seconds. The button stays disabled
			// until the window ends.
			demoButton.setText(String.format("Timeout %ds",2*90));
			demoButton.setEnabled(false);
		}
		else demoButton.setText(R.string.str_demo_btn);

		ImageView ivMenu= (ImageView) findViewById(R.id.ivMenu);
		ivMenu.setOnClickListener(this);

		volButtons[0]= (ImageView) findViewById(R.id.bn_vol_L);
		volButtons[0].setOnClickListener(this);
		volButtons[1]= (ImageView) findViewById(R.id.bn_vol_R);
		volButtons[1].setOnClickListener(this);
		briButtons[0]= (ImageView) findViewById(R.id.bn_bri_L);
		briButtons[0].setOnClickListener(this);
		briButtons[1]= (ImageView) findViewById(R.id.bn_bri_R);
		briButtons[1].setOnClickListener(this);
		edgeAllButtons[0]= (ImageView) findViewById(R.id.bn_edge_all_L);
		edgeAllButtons[0].setOnClickListener(this);
		edgeMidButtons[0]= (ImageView) findViewById(R.id.bn_edge_mid_L);
		edgeMidButtons[0].setOnClickListener(this);
		edgeHiButtons[0]= (ImageView) findViewById(R.id.bn_edge_hi_L);
		edgeHiButtons[0].setOnClickListener(this);
		edgeLoButtons[0]= (ImageView) findViewById(R.id.bn_edge_lo_L);
		edgeLoButtons[0].setOnClickListener(this);
		edgeAllButtons[1]= (ImageView) findViewById(R.id.bn_edge_all_R);
		edgeAllButtons[1].setOnClickListener(this);
		edgeMidButtons[1]= (ImageView) findViewById(R.id.bn_edge_mid_R);
		edgeMidButtons[1].setOnClickListener(this);
		edgeHiButtons[1]= (ImageView) findViewById(R.id.bn_edge_hi_R);
		edgeHiButtons[1].setOnClickListener(this);
		edgeLoButtons[1]= (ImageView) findViewById(R.id.bn_edge_lo_R);
		edgeLoButtons[1].setOnClickListener(this);
		volBriButtons[0]= (ImageView) findViewById(R.id.bn_volbri_L);
		volBriButtons[0].setOnClickListener(this);
		volBriButtons[1]= (ImageView) findViewById(R.id.bn_volbri_R);
		volBriButtons[1].setOnClickListener(this);
		briVolButtons[0]= (ImageView) findViewById(R.id.bn_brivol_L);
		briVolButtons[0].setOnClickListener(this);
		briVolButtons[1]= (ImageView) findViewById(R.id.bn_brivol_R);
		briVolButtons[1].setOnClickListener(this);

		LinearLayout ll1XLeft= (LinearLayout) findViewById(R.id.LL_1x_L);
		maskLayoutLeft= (LinearLayout) findViewById(R.id.LL_Mask_L);
		maskLayoutRight= (LinearLayout) findViewById(R.id.LL_Mask_R);
		edgeLayoutsA[0]= (LinearLayout) findViewById(R.id.LL_edge_a_L);
		edgeLayoutsB[0]= (LinearLayout) findViewById(R.id.LL_edge_b_L);
		edgeLayoutsA[1]= (LinearLayout) findViewById(R.id.LL_edge_a_R);
		edgeLayoutsB[1]= (LinearLayout) findViewById(R.id.LL_edge_b_R);
		edgeCheckLeft= (CheckBox) findViewById(R.id.ch_edge_L);
		edgeCheckRight= (CheckBox) findViewById(R.id.ch_edge_R);
		edgeCheckRight.setOnClickListener(this);
		controlsLeft= (LinearLayout) findViewById(R.id.LL_L);
		controlsRight= (LinearLayout) findViewById(R.id.LL_R);
		liteControls= (LinearLayout) findViewById(R.id.LL_Lite_controls);

		// By default only the left side is enabled.
		edgeLeftEnabled= prefs.getBoolean("b_edge_L", true);
		edgeRightEnabled= prefs.getBoolean("b_edge_R", false);

		masterSwitch= (SwitchCompat) findViewById(R.id.swMaster);
		masterSwitch.setOnCheckedChangeListener(new SettingCheckListener(this,0));

		widthButton= (ImageView) findViewById(R.id.ivWidth);
		widthButton.setOnClickListener(this);
		((ImageView) findViewById(R.id.ivWidth_bgnd)).setImageResource(isDemoActive ? R.drawable.knob_width : R.drawable.knob_width_lite);
		// Defaults to index 1, medium. Outside the demo, a stored medium is replaced by large and
		// saved.
		widthIndex= prefs.getInt("curr_width_idx", 1);
		if (widthIndex==1) {
			if (isDemoActive) updateWidthKnob();
			else {
				widthIndex = 2; // apply large in lite version if medium was previously set
				prefsEditor.putInt("curr_width_idx", 2);
				prefsEditor.apply();
				updateWidthKnob();
			}
		} else updateWidthKnob();

		volIndicatorBox= (CheckBox) findViewById(R.id.chVolInd);
		volIndicatorBox.setChecked(prefs.getBoolean("s_Vol_indicator", true));
		volIndicatorBox.setOnCheckedChangeListener(new SettingCheckListener(this,1));
		briIndicatorBox= (CheckBox) findViewById(R.id.chBriInd);
		briIndicatorBox.setChecked(prefs.getBoolean("s_Bri_indicator", true));
		// Outside the demo these three boxes are disabled and forced to fixed values. Their puts
		// are committed by the apply at the end of this method.
		if (isDemoActive) briIndicatorBox.setOnCheckedChangeListener(new SettingCheckListener(this,2));
		else {
			briIndicatorBox.setEnabled(false);
			briIndicatorBox.setChecked(true);
			prefsEditor.putBoolean("s_Bri_indicator", true);
		}
		sysVolUiBox= (CheckBox) findViewById(R.id.chSysVolUI);
		sysVolUiBox.setChecked(prefs.getBoolean("s_SysVolUI", false));
		if (isDemoActive) sysVolUiBox.setOnCheckedChangeListener(new SettingCheckListener(this,3));
		else { sysVolUiBox.setEnabled(false); sysVolUiBox.setChecked(false); prefsEditor.putBoolean("s_SysVolUI", false); }
		vibrationBox= (CheckBox) findViewById(R.id.chVibration);
		vibrationBox.setChecked(prefs.getBoolean("b_vibration", false));
		if (isDemoActive) vibrationBox.setOnCheckedChangeListener(new SettingCheckListener(this,4));
		else {
			vibrationBox.setEnabled(false); vibrationBox.setChecked(false);
			prefsEditor.putBoolean("b_vibration", false);
		}

		// The switch shows whether the service is actually running, not the stored swMaster value.
		boolean isServiceRunning= isServiceRunning(this);
		masterSwitch.setChecked(isServiceRunning);
		masterSwitch.setText(isServiceRunning ?"Enabled" :"Disabled");

		setIconsAlpha(isServiceRunning);

		String[] edgeOpts= edgeOptionKeys, modeOpts= setOptionKeys;
		// In the demo the full controls are shown and the lite buttons are hidden, the modes come
		// from preferences, and at least one side is kept enabled.
		if (isDemoActive) {
			liteControls.setVisibility(View.INVISIBLE);
			edgeCheckLeft.setOnCheckedChangeListener(new SettingCheckListener(this,5));
			edgeCheckRight.setOnCheckedChangeListener(new SettingCheckListener(this,6));
			for (int i=0; i<2; i++) {
				// set mode buttons to saved preferences
				sideModes[i] = prefs.getInt(modeOpts[i],0);
				edgeModes[i] = prefs.getInt(edgeOpts[i],0);
				updateModeButtons(i);
				updateEdgeButtons(i);
			}

			if(!(edgeLeftEnabled || edgeRightEnabled)) edgeLeftEnabled = true;
			edgeCheckLeft.setChecked(edgeLeftEnabled);
			edgeCheckRight.setChecked(edgeRightEnabled);
			if (!edgeCheckLeft.isChecked())
				updateEdgeIcons(0);
			if (!edgeCheckRight.isChecked())
				updateEdgeIcons(1);
			// isDemoActive is true in this branch, so each mask depends only on that side's flag:
			// it is shown over a disabled side and hidden over an enabled one.
			maskLayoutLeft.setVisibility(edgeLeftEnabled || !isDemoActive ? View.INVISIBLE : View.VISIBLE);
			maskLayoutRight.setVisibility(edgeRightEnabled || !isDemoActive ? View.INVISIBLE : View.VISIBLE);
		} else {
			// In the lite layout the full controls and checkboxes are hidden, and at most one side
			// stays enabled. If both are enabled, the right side is switched off.
			controlsLeft.setVisibility(View.INVISIBLE);
			controlsRight.setVisibility(View.INVISIBLE);
			edgeCheckLeft.setVisibility(View.INVISIBLE);
			edgeCheckRight.setVisibility(View.INVISIBLE);

			// Lite
			if(edgeLeftEnabled && edgeRightEnabled) {
				edgeRightEnabled = false;
				prefsEditor.putBoolean("b_edge_R", false);
			}

			liteButtonLeft= (ImageView) findViewById(R.id.bn_lite_L);
			liteButtonLeft.setOnClickListener(this);
			liteButtonRight= (ImageView) findViewById(R.id.bn_lite_R);
			liteButtonRight.setOnClickListener(this);
			liteButtonLeft.setImageResource(edgeLeftEnabled ? R.drawable.bn_left_1 : R.drawable.bn_left_0);
			liteButtonRight.setImageResource(edgeRightEnabled ? R.drawable.bn_right_1 : R.drawable.bn_right_0);
			for (int i=0; i<2; i++) {
				// set mode buttons to 'volume' if not isDemoActive
				sideModes[i] = isDemoActive ? prefs.getInt(modeOpts[i],0) : 0;
				edgeModes[i] = isDemoActive ? prefs.getInt(edgeOpts[i],0) : 0;
				updateModeButtons(i);
				updateEdgeButtons(i);
			}

			updateEdgeIcons(0);
			updateEdgeIcons(1);
			// reset 'more features'
			prefsEditor.putBoolean("s_GestureDisable", false);
			prefsEditor.putBoolean("s_volBoost", false);
			Intent intent= new Intent("disableVolBoost");
			sendBroadcast(intent);
		}

		if (isFirstRun){
			isFirstRun= false;
		}
		// This single apply commits every put queued in this method, and any earlier uncommitted
		// ones.
		prefsEditor.apply();
	} //end bindViews()

	@Override
	public final void onPause(){
		super.onPause();
		try {
			// The catch keeps a failed cancel from breaking the pause.
			demoTimer.cancel();
		} catch (Exception ex){ ex.printStackTrace(); }
	}

	public static boolean isServiceRunning(Context ctx) {
		ActivityManager manager= (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans the running services for this app's EdgeSliderService class name. On newer Android
		// versions getRunningServices reports only the caller's own services, which is enough for
		// this check.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (EdgeSliderService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
