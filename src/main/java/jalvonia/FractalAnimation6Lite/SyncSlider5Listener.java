/*
 * When the bar this listens to goes above seekBars[5], it raises seekBars[5] to match. This keeps
 * seekBars[5] at or above that bar.
 */
package jalvonia.FractalAnimation6Lite;

import android.widget.SeekBar;

final class SyncSlider5Listener implements android.widget.SeekBar.OnSeekBarChangeListener {
	SyncSlider5Listener(FractalAnimation6Lite hostActivity) {
    	owner = hostActivity;
    }
	
	private FractalAnimation6Lite owner;
	
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress > owner.seekBars[5].getProgress()) {
	    	owner.seekBars[5].setProgress(progress);
	    }
	}
	
	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}
		
	@Override public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
