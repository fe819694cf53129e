/*
 * When the bar this listens to goes below seekBars[3], it lowers seekBars[3] to match. This keeps
 * seekBars[3] at or below that bar.
 */
package jalvonia.FractalAnimation6Lite;

import android.widget.SeekBar;

final class SyncSlider3Listener implements android.widget.SeekBar.OnSeekBarChangeListener {
	SyncSlider3Listener(FractalAnimation6Lite hostActivity) {
    	owner = hostActivity;
    }
	
	private FractalAnimation6Lite owner;
	
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress < owner.seekBars[3].getProgress()) {
	    	owner.seekBars[3].setProgress(progress);
	    }
	}
	
	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}
		
	@Override public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
