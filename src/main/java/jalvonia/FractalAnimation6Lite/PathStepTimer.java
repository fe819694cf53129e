/*
 * Moves a walker one tile per timer expiry toward view.targetTile and picks a new random target
 * once the walker reaches it. When autoColor is on, it also slides a pan point toward a random
 * goal and turns its position into a color tilt. It then redraws the view and starts
 * view.animTimer for the next step. The walker reads and writes shared fields of the view:
 * currentTile, targetTile and measureMode.
 */
package jalvonia.FractalAnimation6Lite;

import android.os.CountDownTimer;

final class PathStepTimer extends CountDownTimer {
	PathStepTimer(fractalView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	private fractalView view;
	
	@Override public void onFinish() {
		int randomValue;
		int randomY;
		int minDistance;
		// Set once any neighbor is accepted as the next tile.
		byte foundPreferred = 0;
		boolean jumping = false;
		int nextCol;
		int nextRow;
		int bestTile;
		int distance;
		// Once the walk reaches the target tile, a new one is picked at random.
		if (view.targetTile == view.currentTile) {
			System.gc();
			jumping = true;
			// Pick random target tiles until one lies farther away than the limit.
			while (jumping) {
				// If either tile is blocked, the gap is measured with getDistance; otherwise it is
				// measured with getStepCost. A target within moveLimit of that measure is
				// rejected.
				if (view.tiles[view.targetTile].blocked != 0 || view.tiles[view.currentTile].blocked != 0) {
					if (view.getDistance(view.targetTile, view.currentTile) <= view.moveLimit) {
						jumping = true;
					}
					else { jumping = false; }
				}
				else {
					if (view.getStepCost(view.targetTile, view.currentTile) <= view.moveLimit) {
						jumping = true;
					}
					else { jumping = false; }
				}
				
				if (jumping) {
					randomValue = view.random.nextInt();
					// Negating keeps the value non-negative, except for Integer.MIN_VALUE, which
					// stays negative; the remainder's absolute value keeps that one in range too.
					if (randomValue < 0) {
						randomValue = 0 - randomValue;
					}
					view.targetTile = Math.abs(randomValue % view.tileCount);
				}
			}
			
			// The new target fixes the measure for the whole walk: getStepCost (mode 0) only when
			// neither end is blocked and the cost is positive, getDistance (mode 1) otherwise.
			if (view.tiles[view.targetTile].blocked != 0 || view.tiles[view.currentTile].blocked != 0) {
				view.measureMode = 1;
			}
			else if (view.getStepCost(view.targetTile, view.currentTile) > 0){ view.measureMode = 0; } else {
				view.measureMode = 1;
			}
		}
		
		if (view.measureMode == 0) {
			minDistance = view.getStepCost(view.targetTile, view.currentTile);
		}
		else {
			minDistance = view.getDistance(view.targetTile, view.currentTile);
		}
		
		// Starts from the current tile's own measure, so a neighbor is accepted only if it is no
		// farther from the target. Because the test is <=, a later neighbor in row-major order
		// wins a tie.
		bestTile = view.currentTile;
		
		distance = 0;
		
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (i == 1 && j == 1) {
					// Current tile, no distance to calculate.
				}
				else {
					nextCol = j;
					nextRow = i;
					// A negative entry means there is no neighbor on that side; TileNode starts
					// every entry at -1.
					if (view.tiles[view.currentTile].neighbors[nextRow][nextCol] >= 0) {
						if (view.measureMode == 0) {
							// In mode 0 blocked neighbors are skipped; mode 1 considers every
							// neighbor.
							if (view.tiles[view.tiles[view.currentTile].neighbors[nextRow][nextCol]].blocked == 0) {
								distance = view.getStepCost(view.targetTile, view.tiles[view.currentTile].neighbors[nextRow][nextCol]);
								if (distance <= minDistance) {
									foundPreferred = 1;
									minDistance = distance;
									bestTile = view.tiles[view.currentTile].neighbors[nextRow][nextCol];
								}
							}
						}
						else {
							distance = view.getDistance(view.targetTile, view.tiles[view.currentTile].neighbors[nextRow][nextCol]);
							if (distance <= minDistance) {
								foundPreferred = 1;
								minDistance = distance;
								bestTile = view.tiles[view.currentTile].neighbors[nextRow][nextCol];
							}
						}
					} // if (view.tiles[view.currentTile].neighbors[nextRow][nextCol] >= 0)
				}
			}
		}
		
		if (foundPreferred == 0) {
			System.exit(0);
		}

		view.currentTile = bestTile;
		if (view.app.autoColor != 0) {
			view.pan.frameIndex++;
			// After frameCount steps a new pan goal is drawn. With minX 25 and maxX 75, the
			// remainder mod 51 is 0 to 50, and adding 25 gives 25 to 75.
			if (view.pan.frameIndex >= view.pan.frameCount) {
				randomValue = view.pan.random.nextInt();
				randomY = view.pan.random.nextInt();
				if (randomValue < 0) {
					randomValue = 0 - randomValue;
				}
				if (view.pan.maxX != view.pan.minX) {
					nextCol = Math.abs(randomValue % (view.pan.maxX - view.pan.minX + 1));
					nextCol = nextCol + view.pan.minX;
				}
				else {
					nextCol = view.pan.minX;
				}
				if (randomY < 0) {
					randomY = 0 - randomY;
				}
				if (view.pan.minY != view.pan.maxY) {
					nextRow = Math.abs(randomY % (view.pan.maxY - view.pan.minY + 1));
					nextRow = nextRow + view.pan.minY;
				}
				else {
					nextRow = view.pan.maxY;
				}
				view.pan.targetX = nextCol;
				// The vertical goal is flipped, so row r lies at height - r.
				view.pan.targetY = view.pan.height - nextRow;
				view.pan.startX = view.pan.currentX;
				view.pan.startY = view.pan.currentY;
				view.pan.frameIndex = 0;
			} // if (view.pan.frameIndex >= view.pan.frameCount) {
			// Linear interpolation with integer division. With start 50, target 70, frameCount 10
			// and frameIndex 3, this gives (50*7+70*3)/10 = 56. frameCount must be nonzero.
			view.pan.currentX = ((view.pan.startX * (view.pan.frameCount - view.pan.frameIndex)) + (view.pan.targetX * view.pan.frameIndex)) / view.pan.frameCount;
			view.pan.currentY = ((view.pan.startY * (view.pan.frameCount - view.pan.frameIndex)) + (view.pan.targetY * view.pan.frameIndex)) / view.pan.frameCount;
			// For positions from 0 to width (or height), the normalized value runs from -0.5 to
			// 0.5, so the tilt angles span -π/2 to π/2.
			view.pan.normX = (double)view.pan.currentX/view.pan.width - 0.5;
			view.pan.normY = (double)view.pan.currentY/view.pan.height - 0.5;
			view.setColorTilt(view.pan.normX * Math.PI, view.pan.normY * Math.PI);
		} // if (view.app.autoColor != 0)
		view.invalidate();
		view.animTimer.start();
	}
	
	@Override public void onTick(long millisUntilFinished) {
	}
}
