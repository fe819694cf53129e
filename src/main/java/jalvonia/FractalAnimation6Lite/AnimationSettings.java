package jalvonia.FractalAnimation6Lite;

/**
 * Holds the values read back from the settings file; the 30 entries of orders start at zero.
 */
public final class AnimationSettings {
	int refreshMillis = 0;
	int moveLimit = 0;
	int colorByTap = 1;
	int autoColor = 1;
	int frameCount = 50;
	int minX = 30;
	int maxX = 70;
	int maxY = 70;
	int minY = 30;
	int mirrorIndex = 0;
	int state = 0;
	int shuffleCount = 0;
	int boardCode = 0;
		
	int[] orders = new int[30];
	
	int header;
	
	AnimationSettings() {
		for (int i = 0; i < 30; i++) {
			orders[i] = 0;
		}
	}
}
