/*
 * Builds a columns×rows grid in row-major order with two rectangle sets. Tiles are sized from the
 * app screen dimensions and frames from the view's scaled dimensions, with 50 taken off each
 * height before dividing. The shuffled array starts in tile order.
 */
package jalvonia.FractalAnimation6Lite;

import android.graphics.Rect;

final class TileGrid {
	TileGrid(fractalView view, int columnCount, int rowCount) {
		this.columns = columnCount;
		this.rows = rowCount;
		// Integer division can leave a strip uncovered: a width of 1080 over 7 columns gives cells
		// of 154 each, covering 1078.
		this.cellWidth = view.app.screenWidth/this.columns;
		this.cellHeight = (view.app.screenHeight - 50)/this.rows;
		this.boardCellWidth = view.scaledWidth/this.columns;
		this.boardCellHeight = (view.scaledHeight - 50)/this.rows;
		this.frames = new Cell[this.columns * this.rows];
		this.tiles = new Tile[this.columns * this.rows];
		this.shuffled = new Tile[this.columns * this.rows];
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.columns; j++) {
				this.frames[(i * this.columns) + j] = new Cell();
				this.frames[(i * this.columns) + j].bounds = new Rect(this.boardCellWidth * j, this.boardCellHeight * i, this.boardCellWidth * (j + 1), this.boardCellHeight * (i + 1));
				this.tiles[(i * this.columns) + j] = new Tile();
				this.tiles[(i * this.columns) + j].bounds = new Rect(this.cellWidth * j, this.cellHeight * i, this.cellWidth * (j + 1), this.cellHeight * (i + 1));
				this.tiles[(i * this.columns) + j].order = (i * this.columns) + j;
			}
		}
		// The shuffled array holds the same Tile objects as tiles, so a reorder moves references,
		// not copies.
		for (int i = 0; i < this.columns * this.rows; i++) {
			this.shuffled[i] = this.tiles[i];
		}
	}
	
	public Cell[] frames;
	public Tile[] tiles;
	public Tile[] shuffled;
	public int columns;
	public int rows;
	
	private int boardCellWidth;
	private int boardCellHeight;
	public int cellWidth;
	public int cellHeight;
}
