/*
 * Applies the choices from a dialog. The first checked of six radio buttons picks one of five
 * preset boards, or none, and the seek bar sets the shuffle count. For buttons 1 to 5 it switches
 * owner.view.board, puts the board's shuffled array back in tile order and sets state 1; otherwise
 * it sets state 0. Then it closes the dialog.
 */
package jalvonia.FractalAnimation6Lite;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

final class ApplyPresetClickListener implements android.view.View.OnClickListener {
	private FractalAnimation6Lite owner;
	private RadioButton[] buttons;
	private SeekBar seekBar;
	private AlertDialog dialog;
	
	ApplyPresetClickListener(FractalAnimation6Lite hostActivity, RadioButton[] radioButtons, SeekBar seekBar, AlertDialog dialog) {
    	owner = hostActivity;
    	this.buttons = radioButtons;
    	this.seekBar = seekBar;
    	this.dialog = dialog;
    }
	
	@Override public void onClick(View arg0) {
		int checkedIndex = 0;
		// Stops at the first checked button; if none is checked, checkedIndex ends at 6 and takes
		// the same branch as button 0.
		while (checkedIndex < 6 && !buttons[checkedIndex].isChecked()) {
			checkedIndex++;
		}
		if (checkedIndex != 6 && checkedIndex != 0) {
			owner.view.state = 1;
			switch (checkedIndex) {
            case 1:
            	// Each loop bound must equal the board's cell count (2x3=6, 3x3=9, 3x4=12, 4x4=16,
            	// 4x5=20) so that every shuffled slot is reset.
            	owner.view.board = owner.view.board2x3;
            	for (int i = 0; i < 6; i++) {
            		owner.view.board.shuffled[i] = owner.view.board.tiles[i];
            		}
            	break;
            case 2:
            	owner.view.board = owner.view.board3x3;
            	for (int i = 0; i < 9; i++) {
            		owner.view.board.shuffled[i] = owner.view.board.tiles[i];
            		}
            	break;
            case 3:
            	owner.view.board = owner.view.board3x4;
            	for (int i = 0; i < 12; i++) {
            		owner.view.board.shuffled[i] = owner.view.board.tiles[i];
            		}
            	break;
            case 4:
            	owner.view.board = owner.view.board4x4;
            	for (int i = 0; i < 16; i++) {
            		owner.view.board.shuffled[i] = owner.view.board.tiles[i];
            		}
            	break;
            case 5:
            	owner.view.board = owner.view.board4x5;
            	for (int i = 0; i < 20; i++) {
            		owner.view.board.shuffled[i] = owner.view.board.tiles[i];
            		}
            	break;
			}
		}
		else {
			owner.view.state = 0;
		}
		// The seek bar progress is an offset from minShuffleCount. The sum is clamped to
		// [minShuffleCount, maxShuffleCount]; with min 10 and max 100, progress 95 gives 105,
		// which becomes 100.
		int shuffleCount = seekBar.getProgress() + owner.view.minShuffleCount;
		if (shuffleCount < owner.view.minShuffleCount) { 
			owner.view.shuffleCount = owner.view.minShuffleCount; 
		}
		else if (shuffleCount >= owner.view.maxShuffleCount) { 
			owner.view.shuffleCount = owner.view.maxShuffleCount; 
		}
		else owner.view.shuffleCount = shuffleCount;
		dialog.cancel();
	}
}
