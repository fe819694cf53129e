package jalvonia.FractalAnimation6Lite;

import android.os.CountDownTimer;

/**
 * Each time it finishes it moves one tile step, updates the colour pan, redraws, and starts
 * animTimer.
 */
final class PathStepTimer extends CountDownTimer {
	PathStepTimer(fractalView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	private fractalView view;
	
	@Override public void onFinish() {
		int tileIndex;
		int currentDistance;
		int minDistance;
		byte foundPreferred = 0;
		boolean jumping = false;
		int nextCol;
		int nextRow;
		int bestTile;
		int distance;
		// Once the walk reaches the start tile, a new start tile is picked at random.
		if (view.startTile == view.currentTile) {
			System.gc();
			jumping = true;
			// Pick random start tiles until one lies farther away than the limit.
			while (jumping) {
				// Distance is used when either tile is blocked, and step cost otherwise; the loop
				// repeats until the measure exceeds moveLimit.
				if (view.tiles[view.startTile].blocked != 0 || view.tiles[view.currentTile].blocked != 0) {
					if (view.getDistance(view.startTile, view.currentTile) <= view.moveLimit) {
						jumping = true;
					}
					else { jumping = false; }
				}
				else {
					if (view.getStepCost(view.startTile, view.currentTile) <= view.moveLimit) {
						jumping = true;
					}
					else { jumping = false; }
				}
				
				if (jumping) {
					tileIndex = view.random.nextInt();
					// Negating keeps the index non-negative, except for Integer.MIN_VALUE, which
					// stays negative; the remainder's absolute value keeps that one in range too.
					if (tileIndex < 0) {
						tileIndex = 0 - tileIndex;
					}
					view.startTile = Math.abs(tileIndex % view.tileCount);
				}
			}
			
			// Mode 1 measures by distance and mode 0 by step cost; a zero step cost also falls
			// back to distance.
			if (view.tiles[view.startTile].blocked != 0 || view.tiles[view.currentTile].blocked != 0) {
				view.viewMode = 1;
			}
			else if (view.getStepCost(view.startTile, view.currentTile) > 0){ view.viewMode = 0; } else {
				view.viewMode = 1;
			}
		}
		
		if (view.viewMode == 0) {
			minDistance = view.getStepCost(view.startTile, view.currentTile);
		}
		else {
			minDistance = view.getDistance(view.startTile, view.currentTile);
		}
		
		bestTile = view.currentTile;
		
		distance = 0;
		
		// Checks the eight neighbours in the 3x3 grid around the current tile; -1 marks a missing
		// neighbour.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (i == 1 && j == 1) {
					// Current tile, no distance to calculate.
				}
				else {
					nextCol = j;
					nextRow = i;
					if (view.tiles[view.currentTile].neighbors[nextRow][nextCol] >= 0) {
						if (view.viewMode == 0) {
							if (view.tiles[view.tiles[view.currentTile].neighbors[nextRow][nextCol]].blocked == 0) {
								distance = view.getStepCost(view.startTile, view.tiles[view.currentTile].neighbors[nextRow][nextCol]);
								// With <=, a neighbour equal to the best value so far replaces it,
								// so the last tie in scan order is kept.
								if (distance <= minDistance) {
									foundPreferred = 1;
									minDistance = distance;
									bestTile = view.tiles[view.currentTile].neighbors[nextRow][nextCol];
								}
							}
						}
						else {
							distance = view.getDistance(view.startTile, view.tiles[view.currentTile].neighbors[nextRow][nextCol]);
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
		
		// If no neighbour qualified, the process exits.
		if (foundPreferred == 0) {
			System.exit(0);
		}

		view.currentTile = bestTile;
		if (view.pan.view.app.autoColor != 0) {
			view.pan.frameIndex++;
			if (view.pan.frameIndex >= view.pan.frameCount) {
				tileIndex = view.pan.random.nextInt();
				currentDistance = view.pan.random.nextInt();
				if (tileIndex < 0) {
					tileIndex = 0 - tileIndex;
				}
				if (view.pan.maxX != view.pan.minX) {
					// Picks x uniformly in the inclusive range minX to maxX, e.g. 25 to 75 gives
					// 51 possible values.
					nextCol = Math.abs(tileIndex % (view.pan.maxX - view.pan.minX + 1));
					nextCol = nextCol + view.pan.minX;
				}
				else {
					nextCol = view.pan.minX;
				}
				if (currentDistance < 0) {
					currentDistance = 0 - currentDistance;
				}
				if (view.pan.minY != view.pan.maxY) {
					nextRow = Math.abs(currentDistance % (view.pan.maxY - view.pan.minY + 1));
					nextRow = nextRow + view.pan.minY;
				}
				else {
					nextRow = view.pan.maxY;
				}
				view.pan.targetX = nextCol;
				// Measures y from the bottom edge, so y is flipped here.
				view.pan.targetY = view.pan.height - nextRow;
				view.pan.startX = view.pan.currentX;
				view.pan.startY = view.pan.currentY;
				view.pan.frameIndex = 0;
			} // if (view.pan.frameIndex >= view.pan.frameCount) {
			// Linear interpolation from start to target: frame 0 is at the start and frame
			// frameCount would reach the target.
			view.pan.currentX = ((view.pan.startX * (view.pan.frameCount - view.pan.frameIndex)) + (view.pan.targetX * view.pan.frameIndex)) / view.pan.frameCount;
			view.pan.currentY = ((view.pan.startY * (view.pan.frameCount - view.pan.frameIndex)) + (view.pan.targetY * view.pan.frameIndex)) / view.pan.frameCount;
			// Centres the position to the range -0.5 to 0.5, then scales it by pi to get the tilt.
			view.pan.normX = (double)view.pan.currentX/(double)view.pan.width - 0.5;
			view.pan.normY = (double)view.pan.currentY/(double)view.pan.height - 0.5;
			view.pan.view.setColorTilt(view.pan.normX * Math.PI, view.pan.normY * Math.PI);
		} // if (view.pan.view.app.autoColor != 0)
		view.invalidate();
		view.animTimer.start();
	}
	
	@Override public void onTick(long millisUntilFinished) {
	}
}
