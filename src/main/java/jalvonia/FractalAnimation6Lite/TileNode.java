/*
 * Holds one tile's 3x3 neighbor indices, where -1 means no neighbor and the center is not used by
 * PathStepTimer. It also holds per-tile distance and step-cost bytes, which start at -1.
 */
package jalvonia.FractalAnimation6Lite;

final class TileNode {
	TileNode(fractalView view) {
		this.neighbors[0] = new int[3];
		this.neighbors[1] = new int[3];
		this.neighbors[2] = new int[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				this.neighbors[i][j] = -1;
			}
		}
		this.prevNeighbors[0] = new int[3];
		this.prevNeighbors[1] = new int[3];
		this.prevNeighbors[2] = new int[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				this.prevNeighbors[i][j] = -1;
			}
		}
		// Sized from view.tileCount at construction, so tileCount must already be set. As bytes,
		// the values cannot exceed 127.
		this.distances = new byte[view.tileCount];
		this.stepCosts = new byte[view.tileCount];
		for (int i = 0; i < view.tileCount; i++) {
			this.distances[i] = -1;
			this.stepCosts[i] = -1;
		}
	}
	
	byte blocked;
	
	public int label;
	
	int[][] neighbors = new int[3][];
	
	int[][] prevNeighbors = new int[3][];
	
	byte[] distances;
	
	byte[] stepCosts;
}
