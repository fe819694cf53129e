/*
 * Holds the rectangle of one board cell.
 */
package jalvonia.FractalAnimation6Lite;

import android.graphics.Rect;

final class Cell {
	Rect bounds;
}
