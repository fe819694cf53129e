/*
 * Pairs a drawing rectangle with order, its row-major index in the grid.
 */
package jalvonia.FractalAnimation6Lite;

import android.graphics.Rect;

public final class Tile {
	Rect bounds;
	int order;
}
