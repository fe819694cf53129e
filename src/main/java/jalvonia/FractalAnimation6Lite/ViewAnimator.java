/*
 * Holds the pan point state that PathStepTimer interpolates for the color tilt. The field is
 * 100×100, and goals are confined to 25 to 75 on each axis.
 */
package jalvonia.FractalAnimation6Lite;

import java.util.Random;

final class ViewAnimator {
	final fractalView view;
	int width;
	int height;
	int currentX;
	int currentY;
	int startX;
	int startY;
	int targetX;
	int targetY;
	int minX;
	int maxX;
	int minY;
	int maxY;
	int frameIndex;
	int frameCount;
	double normX;
	double normY;
	Random random;
	
	ViewAnimator(fractalView view) {
		this.view = view;
		this.width = 100;
		this.height = 100;
		this.minX = this.width / 4;
		this.maxY = (this.height * 3) / 4;
		this.maxX = (this.width * 3) / 4;
		this.minY = this.height / 4;
		this.frameCount = 10;
		this.random = new Random();
		this.currentX = this.width / 2;
		this.targetX = this.currentX;
		this.currentY = this.height / 2;
		this.targetY = this.currentY;
		// Starting at frameCount means the first PathStepTimer step (frameIndex 11 >= 10) draws a
		// new goal at once.
		this.frameIndex = this.frameCount;
	}
}
