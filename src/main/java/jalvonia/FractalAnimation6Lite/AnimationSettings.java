package jalvonia.FractalAnimation6Lite;

/**
 * Holds the default animation values; the 30 entries of values start at zero.
 */
public final class AnimationSettings {
	int offsetX = 0;
	int threshold = 0;
	int stepSize = 1;
	int animated = 1;
	int frameCount = 50;
	int minX = 30;
	int maxX = 70;
	int minY = 30;
	int maxY = 70;
	int selected = 0;
	int mode = 0;
	int stepCount = 0;
	int extra = 0;
		
	int[] values = new int[30];
	
	int reserved;
	
	AnimationSettings() {
		for (int i = 0; i < 30; i++) {
			values[i] = 0;
		}
	}
}
