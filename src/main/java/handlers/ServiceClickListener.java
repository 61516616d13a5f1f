/*
 * Handles taps on the service's overlay views, choosing one action from the code fixed at
 * construction: toggling one-tap mode, closing the boost panel, removing the value overlay or
 * applying a boost level.
 */
package handlers;

import android.view.View;

import com.privetro.edgeslider.EdgeSliderService;

public class ServiceClickListener implements View.OnClickListener {
	public final EdgeSliderService service;
	public final int code;

	// codes: 0 one-tap switch, 1 boost mask, 2 boost frame, 3 value overlay, 4-7 boost level 0-3, 8 boost OK
	public ServiceClickListener(EdgeSliderService service, int code) {
		this.service= service;
		this.code= code;
	}

	@Override
	public void onClick(View view) {
		switch (code) {
			case 0:
				// The switch state is read after the click has flipped it, so the stored
				// preference matches what the user sees. With one-tap on, the OK button is hidden,
				// because a level tap then closes the panel itself.
				service.oneTapEnabled= service.oneTapSwitch.isChecked();
				service.prefsEditor.putBoolean("b_oneTap", service.oneTapEnabled).apply();
				service.boostOkButtonView.setVisibility(service.oneTapEnabled ? View.GONE : View.VISIBLE);
				break;
			case 1:
			case 8:
				service.setVolBoostVisible(false);
				break;
			case 3:
				service.windowManager.removeView(service.sliderOverlayView);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				// Codes 4 to 7 map to levels 0 to 3. For example, code 6 gives level 2, whose gain
				// is then read from boostGains.
				service.boostLevel= code - 4;
				service.highlightBoostButton(service.boostLevel);
				service.loudnessEnhancer.setTargetGain(service.boostGains[service.boostLevel]);
				if (service.oneTapEnabled) service.setVolBoostVisible(false);
				break;
			// 2: a tap on the panel itself keeps it open
		}
	}
}
