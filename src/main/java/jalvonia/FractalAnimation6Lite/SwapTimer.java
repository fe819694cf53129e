/*
 * Runs the shuffle animation. Each expiry swaps the shuffled entries at positions
 * shuffleOrder[moveIndex] and shuffleOrder[moveIndex+1], but only while state is 2. After
 * shuffleCount-1 swaps it sets state to 3.
 */
package jalvonia.FractalAnimation6Lite;

import android.os.CountDownTimer;

/**
 * Each time it finishes it applies one swap from shuffleOrder, then starts shuffleTimer for the
 * next step.
 */
final class SwapTimer extends CountDownTimer {
	SwapTimer(fractalView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	private fractalView view;
	
	@Override public void onFinish() {
		Tile tempTile;
		// Reads shuffleOrder[moveIndex+1], so shuffleOrder needs at least shuffleCount entries.
		if (view.moveIndex < view.shuffleCount - 1) {
			// In any other state the timer is not restarted, so the chain stops.
			if (view.state == 2) {
				tempTile = view.board.shuffled[view.shuffleOrder[view.moveIndex]];
				view.board.shuffled[view.shuffleOrder[view.moveIndex]] = view.board.shuffled[view.shuffleOrder[view.moveIndex + 1]];
				view.board.shuffled[view.shuffleOrder[view.moveIndex + 1]] = tempTile;
				view.moveIndex++;
				view.shuffleTimer.start();
				view.invalidate();
			}
		}
		else {
			view.state = 3;
		}
	}
	
	@Override public void onTick(long millisUntilFinished) {
	}
}
