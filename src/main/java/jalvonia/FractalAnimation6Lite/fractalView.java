/*
 * Android view for a sliding-tile picture puzzle built on a set of linked images. It draws the
 * current image, mirrored by a chosen matrix and recolored by a channel-rotating color matrix,
 * either whole in the middle of the screen or cut into board cells. Taps become recoloring, a
 * shuffle start or a tile move, depending on state. At construction, initTiles fills a table of 65
 * image nodes with their neighbor images and resolves them to node indices; computeDistances then
 * derives hop counts between nodes over all nodes and over unblocked nodes only. The field state
 * drives both onDraw and onTouchEvent. In state 1 a tap on the bottom-right cell builds
 * shuffleOrder and starts shuffleTimer; in state 3 taps swap cells with the empty one until
 * checkSolved sets state 4; any touch in state 4 returns to state 0.
 */
package jalvonia.FractalAnimation6Lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class fractalView extends View {
  /**
   * Holds 300 nodes, but initTiles and every loop in this class only use the first tileCount
   * entries.
   */
  TileNode tiles[];
  // identity and mirror matrices
  private float [][] mirrorMatrices = new float [][]{{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f},
      {-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f}, {1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f},
      {-1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f}};
  /**
   * currentTile indexes tiles and picks the image onDraw decodes; offsetX and offsetY shift every
   * source rectangle taken from that image.
   */
  int currentTile, offsetX,offsetY, targetTile;
  // animation step timer
  CountDownTimer animTimer;
  // color change by tilt mechanism
  ViewAnimator pan;
  // runs the shuffle moves
  CountDownTimer shuffleTimer;
  /**
   * Host object supplying screen size, design image size and the language and color flags read
   * here; the constructor writes the design size into it.
   */
  FractalAnimation6Lite app;
  // size of the source area scaled to the image
  int scaledWidth;
  int scaledHeight;
  // original matrix
  private float[] baseMatrix;
  // matrix flipping both axes
  private float[] flipMatrix;
  // adjust tilt by color
  private float[] colorMatrix = {1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f,
      0f, 0f, 0f, 1f, 0f};
  // when display frame around piece
  private Bitmap frameBitmap;
  // when display empty space in shuffle mode
  private Bitmap emptyBitmap;
  // shown on the empty cell before shuffling
  private Bitmap shuffleBitmap;
  // with "COMPLETE"
  private Bitmap completeBitmap;
  // for "COMPLETE" display
  private Rect completeDst, completeSrc;
  // resource
  private Resources resources;
  // random number source
  Random random;
  /**
   * Number of nodes that initTiles defines, from 0 to 64; it bounds the distance, step-cost and
   * neighbor-resolution loops.
   */
  int tileCount = 65;
  int idOffset = 537921328;
  int idLimit = 537924131;
  int maxMoveLimit = 13, minMoveLimit = 3, moveLimit = 7, minRefreshMillis = 15;
  /**
   * refreshMillis is passed twice to the animation step timer built in createAnimTimer.
   */
  int maxRefreshMillis = 1000, refreshMillis = 70;
  // for flip and rotation animation
  int mirrorIndex = 0;

  byte measureMode = 1;
  public int state = 0; // 0 normal view, 1 waiting for shuffle, 2 shuffling, 3 playing, 4 solved
  /**
   * Length of the move array built by generateShuffle when a shuffle starts.
   */
  public int shuffleCount = 10; // times to shuffle
  public int minShuffleCount = 5, maxShuffleCount = 50;
  /**
   * Reset to 0 each time a new shuffleOrder is generated.
   */
  public int moveIndex;
  /**
   * Passed twice to the shuffle timer built in the constructor.
   */
  private int tickMillis = 500;
  /**
   * Cell indices (row * columns + column) for the empty cell's path, starting at the bottom-right
   * cell; each entry is a grid neighbor of the one before it.
   */
  public byte shuffleOrder[]; // when shuffle, move order

  // builds a normalized color matrix rotated by the given angles
  final void setColorTilt(double xtilt, double ytilt) {
    // Entries run as the R, G, B and A rows of Android's 4x5 ColorMatrix, five per row with the
    // fifth an offset. The 3x3 RGB block has orthonormal rows, so it rotates the color axes, and
    // alpha passes through unchanged. Example: xtilt = PI/2 and ytilt = 0 give red out = green in,
    // green out = -red in, and blue unchanged.
    colorMatrix[0] = (float) Math.cos(xtilt);
    colorMatrix[1] = (float) (Math.sin(xtilt) * Math.cos(ytilt));
    colorMatrix[2] = (float) (Math.sin(xtilt) * Math.sin(ytilt));
    colorMatrix[3] = 0;
    colorMatrix[4] = 0;
    colorMatrix[5] = (float) -Math.sin(xtilt);
    colorMatrix[6] = (float) (Math.cos(xtilt) * Math.cos(ytilt));
    colorMatrix[7] = (float) (Math.cos(xtilt) * Math.sin(ytilt));
    colorMatrix[8] = 0;
    colorMatrix[9] = 0;
    colorMatrix[10] = 0;
    colorMatrix[11] = (float) -Math.sin(ytilt);
    colorMatrix[12] = (float) Math.cos(ytilt);
    colorMatrix[13] = 0;
    colorMatrix[14] = 0;
    colorMatrix[15] = 0;
    colorMatrix[16] = 0;
    colorMatrix[17] = 0;
    colorMatrix[18] = 1;
    colorMatrix[19] = 0;
    // Finds the largest absolute entry. Entry 18 is 1, so max is at least 1 and the division below
    // never divides by zero; with both angles 0 the matrix is the identity and max is 1.
    float max = 0;
    for (int i = 0; i < 20; i++) {
      if (colorMatrix[i] < 0) max = (max > -colorMatrix[i])?max:-colorMatrix[i];
      else max = (max > colorMatrix[i])? max: colorMatrix[i];
    }
    // Scales every entry, alpha row included, by the same factor.
    for (int i = 0; i < 20; i++) {
      colorMatrix[i] = colorMatrix[i]/max;
    }
  }
  // breadth-first distances between tiles; exits if the tiles are not all connected
  private void computeDistances() {
    // assume 65 tiles here, long loop and many connections.  Not efficient
    for (int i=0; i<tileCount; i++) tiles[i].distances[i] = 0;
    // The search needs every distances and stepCosts entry to start negative, which means
    // unreached; the diagonal was just set to 0 so each node is its own level-0 start.
    int flag;
    int iteration = 0;
    // set initial values by equivalent of 1-step neighbor
    do {
      flag = 0;
      for (int i = 0; i < tileCount; i++) {
        for (int j = 0; j < tileCount; j++) {
          // Level-by-level expansion: every node j first reached from i at the current level
          // spreads level+1 to its unreached neighbors. Each pass scans all 65 x 65 pairs, and the
          // loop stops on the first level that adds nothing.
          if (tiles[i].distances[j] == iteration) {
            for (int k = 0; k < 3; k++) for (int l=0; l<3; l++) {
              if (tiles[j].neighbors[k][l] >= 0) {
                int index = tiles[j].neighbors[k][l];
                if (tiles[i].distances[index] < 0) {
                  // Stored as byte, so levels above 127 would wrap; the 65-node table stays well
                  // below that.
                  tiles[i].distances[index] = (byte)(iteration+1);
                  flag++;
                }
              }
            }
          }
        }
      }
      iteration++;
    } while (flag > 0);
    // Any entry still negative means some node cannot reach another through neighbor links, and
    // the process exits.
    flag = 0;
    for (int i = 0; i < tileCount; i++) {
      for (int j = 0; j < tileCount; j++) {
        if (tiles[i].distances[j] < 0) flag = 1;
      }
    }
    if (flag != 0) System.exit(0);
    // Only unblocked nodes get a start value for the second search, which walks through unblocked
    // nodes only.
    for (int i=0; i<tileCount; i++) {
      if (tiles[i].blocked == 0) tiles[i].stepCosts[i] = 0;
    }
    iteration = 0;
    // set initial distance of not-blocked position
    do {
      flag = 0;
      for (int i=0; i<tileCount; i++) {
        // Blocked nodes are never sources, so their stepCosts rows keep their initial values.
        if (tiles[i].blocked != 0) continue;
        for (int j=0; j<tileCount; j++) {
          if (tiles[i].stepCosts[j] == iteration) {
            for (int k=0; k<3; k++) for (int l=0; l<3; l++) {
              if (tiles[j].neighbors[k][l] >= 0) {
                int index = tiles[j].neighbors[k][l];
                // Blocked neighbors are not entered. Example: node 0 reaches node 14 in 3 hops
                // through blocked nodes 57 and 58, so distances gives 3, while stepCosts must
                // follow the chain 0, 1, ... 14 and gives 14.
                if ((tiles[index].blocked == 0) && (tiles[i].stepCosts[index] < 0)) {
                  tiles[i].stepCosts[index] = (byte)(iteration+1);
                  flag++;
                }
              }
            }
          }
        }
      }
      iteration++;
    } while (flag>0);
  }

  /**
   * Hop count over all nodes as filled in by computeDistances.
   */
  final int getDistance(int from, int to) {
    // distance between two tiles
    return tiles[from].distances[to];
  }

  /**
   * Example: getStepCost(0, 14) is 14, while getStepCost(0, 57) is -1 because node 57 is blocked.
   */
  final int getStepCost (int from, int to) {
    // distance through non-blocked tiles, or -1 if either tile is blocked
    if ((tiles[from].blocked !=0) || (tiles[to].blocked !=0)) return -1;
    else return tiles[from].stepCosts[to];
  }

  /**
   * Each call replaces animTimer with a new timer using the current refreshMillis, so a changed
   * refreshMillis takes effect only after this is called again.
   */
  final void createAnimTimer() {
    // timer to animate flip or rotation step
    animTimer = new PathStepTimer(this, refreshMillis, refreshMillis);
  }

  /**
   * board points at one of the five prebuilt grids; onDraw and onTouchEvent read its size, cells
   * and shuffled pieces.
   */
  public TileGrid board, board2x3, board3x3, board3x4, board4x4, board4x5;

  /**
   * Construction order matters: nodes must exist before initTiles, neighbor indices must be
   * resolved before computeDistances, and the design size must be known before the zoom factor is
   * computed.
   */
  public fractalView (Context context, FractalAnimation6Lite frame) {
    // initialize game
    super(context);
    app = frame;
    resources = context.getResources();
    // All 300 slots get a node so that every index is non-null, even though only 65 carry data.
    tiles = new TileNode[300];
    for (int i = 0; i < 300; i++)
      tiles[i] = new TileNode(this);
    // initTiles turns neighbor resource ids into node indices, which computeDistances then walks.
    initTiles();
    computeDistances();

    // save image properties
    Bitmap bitmap = BitmapFactory.decodeResource(resources, tiles[0].label);
    // The size of node 0's image is taken as the design size for every image; both the zoom factor
    // below and onSizeChanged divide by it.
    app.designWidth = bitmap.getWidth();
    app.designHeight = bitmap.getHeight();
    currentTile = 0;
    targetTile = 39;
    offsetY = 0;
    offsetX = 0;
    // Identity transform that onDraw combines with the current mirror matrix.
    baseMatrix = new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
    flipMatrix = new float[]{-1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f};
    // Color animator that onTouchEvent feeds touch positions to when autoColor is on.
    pan = new ViewAnimator(this);

    random = new Random();
    frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.frame);
    emptyBitmap = BitmapFactory.decodeResource(resources, R.drawable.empty);
    // The app's language flag chooses which pair of shuffle and complete images is loaded.
    if (app.japanese) {
      shuffleBitmap = BitmapFactory.decodeResource(resources, R.drawable.shaffle_j);
      completeBitmap = BitmapFactory.decodeResource(resources, R.drawable.complete_j);
    } else {
      shuffleBitmap = BitmapFactory.decodeResource(resources, R.drawable.shaffle_e);
      completeBitmap = BitmapFactory.decodeResource(resources, R.drawable.complete_e);
    }
    // The complete image is stretched into the middle half of the screen, the same rectangle
    // normal mode draws into.
    completeSrc = new Rect(0, 0, completeBitmap.getWidth(), completeBitmap.getHeight());
    completeDst = new Rect(app.screenWidth/4, app.screenHeight/4, app.screenWidth * 3/4,
    app.screenHeight * 3/4);

    // determine zoom factor for display
    int width = app.screenWidth;
    int height = app.screenHeight;
    float scale;
    // Source window with the screen's aspect ratio that fits inside the image. Example: screen
    // 1080x1920 and design 800x800 give scaleX 1.35 and scaleY 2.4; the larger, 2.4, yields a
    // 450x800 window.
    if ((width >= app.designWidth) || (height >= app.designHeight)) {
      float scaleX = (float) width / app.designWidth;
      float scaleY = (float) height / app.designHeight;
      scale = (scaleX > scaleY) ? scaleX : scaleY;
      scaledWidth = (int) (width / scale);
      scaledHeight = (int) (height / scale);
    } else {
      // When the screen is smaller than the image on both axes, the window is simply the screen
      // size in image pixels.
      scaledWidth = width;
      scaledHeight = height;
    }
    board2x3 = new TileGrid(this, 2, 3);
    board3x3 = new TileGrid(this, 3, 3);
    board3x4 = new TileGrid(this, 3, 4);
    board4x4 = new TileGrid(this, 4, 4);
    board4x5 = new TileGrid(this, 4, 5);
    // Starts on the smallest grid; the board checks in onTouchEvent compare by reference against
    // these five objects.
    board = board2x3;
    // Created once here and started only when a shuffle begins in onTouchEvent.
    shuffleTimer = new SwapTimer(this, tickMillis, tickMillis);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Matrices, paints and bitmaps are rebuilt on every draw from the current baseMatrix,
    // mirrorIndex and colorMatrix, so changing those fields and redrawing is enough to update the
    // view.
    Matrix merged = new Matrix();
    Matrix flipper = new Matrix();
    merged.setValues(baseMatrix);
    flipper.setValues(mirrorMatrices[mirrorIndex]);
    // setConcat(flipper, merged) makes merged = flipper x merged, so the base transform applies
    // first and the mirror after it; mirrorIndex 0 leaves the base unchanged.
    merged.setConcat(flipper, merged);
    // The color matrix applies only through tilePaint, so frames, empty-cell and complete images
    // are drawn without recoloring.
    ColorMatrix cm = new ColorMatrix(colorMatrix);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    Paint tilePaint = new Paint();
    Paint tileFrame = new Paint();
    tilePaint.setColorFilter(f);
    int picId = tiles[currentTile].label;
    // The current node's image is decoded from resources on each draw and released at the end.
    Bitmap bitmap = BitmapFactory.decodeResource(resources, picId);
    // All source rectangles below are in this transformed copy's coordinates.
    Bitmap shown = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
    merged, false);
    // Any nonzero state draws the board: each cell i shows the image part of the piece whose order
    // is stored in shuffled[i].
    if (state != 0) {
      Rect frame = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
      // The piece with the highest order, length - 1, is the empty one.
      int length = board.columns * board.rows;
      for (int i = 0; i < length; i++) {
        int order = board.shuffled[i].order;
        // The empty piece gets a placeholder image only until solved; in state 4 it is drawn like
        // any other piece, so the whole picture shows.
        if ((order == length -1) && (state !=4)) {
          // Copies the cell bounds so drawing never touches the board's own rectangles.
          Rect bound = new Rect(board.tiles[i].bounds);
          // draw frame
          if (state == 1) canvas.drawBitmap(shuffleBitmap, frame, bound, tileFrame);
          else canvas.drawBitmap(emptyBitmap, frame, bound, tileFrame);
        } else {
          // this piece's part of the image goes into cell i
          Rect src = new Rect(board.frames[order].bounds);
          // Piece areas are shifted by the same offsets as in normal mode.
          src.offset(offsetX, offsetY);
          
          Rect dst = new Rect(board.tiles[i].bounds);
          // draw piece
          canvas.drawBitmap(shown, src, dst, tilePaint);
          // draw frame
          canvas.drawBitmap(frameBitmap, frame, dst, tileFrame);
        }
      }
      // Drawn after all cells so it covers the middle of the board.
      if (state == 4) canvas.drawBitmap(completeBitmap, completeSrc, completeDst, tileFrame);
    } else {
      // normal mode: whole image in the center
      Rect dst = new Rect(app.screenWidth/4, app.screenHeight/4,
      app.screenWidth * 3/4, app.screenHeight * 3/4);
      // Takes the scaledWidth x scaledHeight window at the offsets and stretches it into the
      // middle half of the screen.
      Rect src = new Rect(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
      canvas.drawBitmap(shown, src, dst, tilePaint);
    }
    // Both bitmaps were created in this call; recycling them frees their pixels before the next
    // frame decodes again.
    shown.recycle();
    bitmap.recycle();
  }
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // change when size of display has changed.
    if ((width >= app.designWidth) || (height >= app.designHeight)) {
      // Same zoom rule as in the constructor, recomputed for the new size. Example: 1920x1080 with
      // an 800x800 design gives scale 2.4 and a 800x450 window.
      float scaleX = (float) width / app.designWidth;
      float scaleY = (float) height / app.designHeight;
      float scale = (scaleX > scaleY) ? scaleX : scaleY;
      this.scaledWidth = (int) (width / scale);
      this.scaledHeight = (int) (height / scale);
    } else {
      this.scaledWidth = width;
      this.scaledHeight = height;
    }
  }

  /**
   * Fills order[0..steps-1] with a random walk of the empty cell over a col x row grid, starting
   * at the bottom-right cell. lastX and lastY remember the previous cell so no step goes straight
   * back. Corners have one choice left, edges two, interior cells three. Example on a 3x3 grid:
   * order[0] = 8; the first step from the corner goes up to (2,1), so order[1] = 5.
   */
  private static void generateShuffle(int steps, int col, int row, byte order []) {
    // generate random shuffle move. In order to avoid backward steps look one move before
    int rand, lastX = -1, lastY = -1, moveX = col -1, moveY = row -1;
    // A separate local generator is used here, not the view's random field.
    Random random = new Random();

    // The walk starts where the empty piece sits in the solved layout, the last cell.
    order[0] = (byte)(col * row -1);
    for (int move = 1; move < steps; move++) {
      // to move by random, make a random number by method call
      rand = random.nextInt();
      // Negative draws are flipped before the remainders below pick a direction.
      if (rand < 0) rand = -rand;
      if (moveY >= row - 1) {
        // bottom edge
        if (moveX >= col - 1) {
          // move left up from right bottom, except backward move
          // there are 2 ways to do this so need check where lastX and lastY were
          if ((moveY - 1) == lastY) { lastX = moveX; lastY = moveY; moveX--; }
          else { lastX = moveX; lastY = moveY; moveY--; }
        } else if (moveX == 0) {
          // move right up from left bottom, except backward move
          if ((moveY - 1) == lastY) { lastX = moveX; lastY = moveY; moveX++; }
          else { lastX = moveX; lastY = moveY; moveY--; }
        } else {
          // after a sideways move go up or keep going, after coming down go left or right
          int choice = rand%2;
          // On the bottom edge away from corners: if the last cell was not above, the walk came
          // sideways and may go up or continue the same way; if it came from above, it goes left
          // or right.
          if ((moveY - 1) != lastY) {
            if ((moveX - 1) == lastX) {
              if (choice == 0) { lastX = moveX; lastY = moveY; moveY--; }
              else { lastX = moveX; lastY = moveY; moveX++; }
            } else if ((moveX + 1) == lastX) {
              if (choice == 0) { lastX = moveX; lastY = moveY; moveY--; }
              else { lastX = moveX; lastY = moveY; moveX--; }
            }
          } else {
            // 2-ways again
            if (choice != 0) { lastX = moveX; lastY = moveY; moveX--; }
            else { lastX = moveX; lastY = moveY; moveX++; }
          }
        }
      } else if (moveY == 0) {
        // same as the last block for the top edge, with the vertical direction reversed
        if (moveX >= col - 1) {
          // Top corners mirror the bottom ones: arriving from below forces the sideways move,
          // otherwise the walk goes down.
          if ((moveY + 1) == lastY) { lastX = moveX; lastY = moveY; moveX--; }
          else { lastX = moveX; lastY = moveY; moveY++; }
        } else if (moveX == 0) {
          // Top-left corner: arriving from below forces a move right, otherwise the walk goes
          // down.
          if ((moveY + 1) == lastY) { lastX = moveX; lastY = moveY; moveX++; }
          else { lastX = moveX; lastY = moveY; moveY++; }
        } else {
          int choice = rand%2;
          if ((moveY + 1) != lastY) {
            if ((moveX - 1) == lastX) {
              if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
              else { lastX = moveX; lastY = moveY; moveX++; }
            } else if ((moveX + 1) == lastX) {
              if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
              else { lastX = moveX; lastY = moveY; moveX--; }
            }
          } else {
            if (choice != 0) { lastX = moveX; lastY = moveY; moveX--; }
            else { lastX = moveX; lastY = moveY; moveX++; }
          }
        }
      } else if (moveX >= col - 1) {
        // on right edge which has no corner.  Move up/down or left
        int choice = rand%2;
        // Right edge: after a vertical arrival the walk may continue vertically or turn left;
        // after arriving from the left it goes up or down.
        if ((moveY - 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else { lastX = moveX; lastY = moveY; moveX--; }
        } else if ((moveY + 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY--; }
          else { lastX = moveX; lastY = moveY; moveX--; }
        } else {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else { lastX = moveX; lastY = moveY; moveY--; }
        }
      } else if (moveX == 0) {
        // left edge. up/down or right move
        int choice = rand%2;
        // Left edge mirrors the right edge, turning right instead of left.
        if ((moveY - 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else { lastX = moveX; lastY = moveY; moveX++; }
        } else if ((moveY + 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY--; }
          else { lastX = moveX; lastY = moveY; moveX++; }
        } else {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else { lastX = moveX; lastY = moveY; moveY--; }
        }
      } else {
        // interior: three choices, excluding the way back
        int choice = rand%3;
        // Interior cell: the branch is picked by where the walk came from, and choice 0, 1 or 2
        // picks one of the three remaining directions.
        if ((moveY - 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else if (choice == 1) { lastX = moveX; lastY = moveY; moveX--; }
          else { lastX = moveX; lastY = moveY; moveX++; }
        } else if ((moveY + 1) == lastY) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY--; }
          else if (choice == 1) { lastX = moveX; lastY = moveY; moveX--; }
          else { lastX = moveX; lastY = moveY; moveX++; }
        } else if ((moveX + 1) == lastX) {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else if (choice == 1) { lastX = moveX; lastY = moveY; moveY--; }
          else { lastX = moveX; lastY = moveY; moveX--; }
        } else {
          if (choice == 0) { lastX = moveX; lastY = moveY; moveY++; }
          else if (choice == 1) { lastX = moveX; lastY = moveY; moveY--; }
          else { lastX = moveX; lastY = moveY; moveX++; }
        }
      }
      // Fits in a byte because the largest grid, 4x5, has indices up to 19.
      order[move] = (byte)(moveY * col + moveX);
    }
  }

  /**
   * Solved means the piece with order i sits in cell i for every cell, empty piece included.
   */
  private void checkSolved() {
    // is puzzle in SOLVED state?
    int i;
    for (i=0; i<board.columns * board.rows; i++)
      if (board.shuffled[i].order != i) break;
    // The loop only reaches the full count when no cell broke it.
    if (i == board.columns * board.rows) state = 4;
  }
  
  // set each tile's image and the images of its adjacent tiles
  private void initTiles() {
// Each node gets its image id, the image ids of its neighbors at positions of a 3x3 grid around
// it, and a blocked flag. Nodes 0 to 56 are unblocked and form a chain through positions [1][0]
// and [1][2]. Nodes 57 to 64 are blocked and form pairs that link chain nodes through positions
// [0][1] and [2][1].
tiles[0].label = R.drawable.r130;
tiles[0].prevNeighbors[1][2] = R.drawable.r129;
tiles[0].prevNeighbors[2][1] = R.drawable.b000;
tiles[0].blocked = 0;

tiles[1].label = R.drawable.r129;
tiles[1].prevNeighbors[1][0] = R.drawable.r130;
tiles[1].prevNeighbors[1][2] = R.drawable.r128;
tiles[1].blocked = 0;

tiles[2].label = R.drawable.r128;
tiles[2].prevNeighbors[1][0] = R.drawable.r129;
tiles[2].prevNeighbors[1][2] = R.drawable.r127;
tiles[2].blocked = 0;

tiles[3].label = R.drawable.r127;
tiles[3].prevNeighbors[1][0] = R.drawable.r128;
tiles[3].prevNeighbors[1][2] = R.drawable.r126;
tiles[3].blocked = 0;

tiles[4].label = R.drawable.r126;
tiles[4].prevNeighbors[1][0] = R.drawable.r127;
tiles[4].prevNeighbors[1][2] = R.drawable.r125;
tiles[4].blocked = 0;

tiles[5].label = R.drawable.r125;
tiles[5].prevNeighbors[1][0] = R.drawable.r126;
tiles[5].prevNeighbors[1][2] = R.drawable.r124;
tiles[5].blocked = 0;

tiles[6].label = R.drawable.r124;
tiles[6].prevNeighbors[1][0] = R.drawable.r125;
tiles[6].prevNeighbors[1][2] = R.drawable.r123;
tiles[6].blocked = 0;

tiles[7].label = R.drawable.r123;
tiles[7].prevNeighbors[1][0] = R.drawable.r124;
tiles[7].prevNeighbors[1][2] = R.drawable.r122;
tiles[7].blocked = 0;

tiles[8].label = R.drawable.r122;
tiles[8].prevNeighbors[1][0] = R.drawable.r123;
tiles[8].prevNeighbors[1][2] = R.drawable.r121;
tiles[8].blocked = 0;

tiles[9].label = R.drawable.r121;
tiles[9].prevNeighbors[1][0] = R.drawable.r122;
tiles[9].prevNeighbors[1][2] = R.drawable.r120;
tiles[9].blocked = 0;

tiles[10].label = R.drawable.r120;
tiles[10].prevNeighbors[1][0] = R.drawable.r121;
tiles[10].prevNeighbors[1][2] = R.drawable.r119;
tiles[10].blocked = 0;

tiles[11].label = R.drawable.r119;
tiles[11].prevNeighbors[1][0] = R.drawable.r120;
tiles[11].prevNeighbors[1][2] = R.drawable.r118;
tiles[11].blocked = 0;

tiles[12].label = R.drawable.r118;
tiles[12].prevNeighbors[1][0] = R.drawable.r119;
tiles[12].prevNeighbors[1][2] = R.drawable.r117;
tiles[12].blocked = 0;

tiles[13].label = R.drawable.r117;
tiles[13].prevNeighbors[1][0] = R.drawable.r118;
tiles[13].prevNeighbors[1][2] = R.drawable.r116;
tiles[13].blocked = 0;

tiles[14].label = R.drawable.r116;
// Node 14 is where two blocked pairs meet the chain: 57-58 leads back to node 0, and 59-60 leads
// on to node 29.
tiles[14].prevNeighbors[0][1] = R.drawable.b002;
tiles[14].prevNeighbors[1][0] = R.drawable.r117;
tiles[14].prevNeighbors[1][2] = R.drawable.r115;
tiles[14].prevNeighbors[2][1] = R.drawable.b001;
tiles[14].blocked = 0;

tiles[15].label = R.drawable.r115;
tiles[15].prevNeighbors[1][0] = R.drawable.r116;
tiles[15].prevNeighbors[1][2] = R.drawable.r114;
tiles[15].blocked = 0;

tiles[16].label = R.drawable.r114;
tiles[16].prevNeighbors[1][0] = R.drawable.r115;
tiles[16].prevNeighbors[1][2] = R.drawable.r113;
tiles[16].blocked = 0;

tiles[17].label = R.drawable.r113;
tiles[17].prevNeighbors[1][0] = R.drawable.r114;
tiles[17].prevNeighbors[1][2] = R.drawable.r112;
tiles[17].blocked = 0;

tiles[18].label = R.drawable.r112;
tiles[18].prevNeighbors[1][0] = R.drawable.r113;
tiles[18].prevNeighbors[1][2] = R.drawable.r111;
tiles[18].blocked = 0;

tiles[19].label = R.drawable.r111;
tiles[19].prevNeighbors[1][0] = R.drawable.r112;
tiles[19].prevNeighbors[1][2] = R.drawable.r110;
tiles[19].blocked = 0;

tiles[20].label = R.drawable.r110;
tiles[20].prevNeighbors[1][0] = R.drawable.r111;
tiles[20].prevNeighbors[1][2] = R.drawable.r109;
tiles[20].blocked = 0;

tiles[21].label = R.drawable.r109;
tiles[21].prevNeighbors[1][0] = R.drawable.r110;
tiles[21].prevNeighbors[1][2] = R.drawable.r108;
tiles[21].blocked = 0;

tiles[22].label = R.drawable.r108;
tiles[22].prevNeighbors[1][0] = R.drawable.r109;
tiles[22].prevNeighbors[1][2] = R.drawable.r107;
tiles[22].blocked = 0;

tiles[23].label = R.drawable.r107;
tiles[23].prevNeighbors[1][0] = R.drawable.r108;
tiles[23].prevNeighbors[1][2] = R.drawable.r106;
tiles[23].blocked = 0;

tiles[24].label = R.drawable.r106;
tiles[24].prevNeighbors[1][0] = R.drawable.r107;
tiles[24].prevNeighbors[1][2] = R.drawable.r105;
tiles[24].blocked = 0;

tiles[25].label = R.drawable.r105;
tiles[25].prevNeighbors[1][0] = R.drawable.r106;
tiles[25].prevNeighbors[1][2] = R.drawable.r104;
tiles[25].blocked = 0;

tiles[26].label = R.drawable.r104;
tiles[26].prevNeighbors[1][0] = R.drawable.r105;
tiles[26].prevNeighbors[1][2] = R.drawable.r103;
tiles[26].blocked = 0;

tiles[27].label = R.drawable.r103;
tiles[27].prevNeighbors[1][0] = R.drawable.r104;
tiles[27].prevNeighbors[1][2] = R.drawable.r102;
tiles[27].blocked = 0;

tiles[28].label = R.drawable.r102;
tiles[28].prevNeighbors[1][0] = R.drawable.r103;
tiles[28].prevNeighbors[1][2] = R.drawable.r101;
tiles[28].blocked = 0;

tiles[29].label = R.drawable.r101;
tiles[29].prevNeighbors[0][1] = R.drawable.b003;
tiles[29].prevNeighbors[1][0] = R.drawable.r102;
tiles[29].prevNeighbors[1][2] = R.drawable.r000;
tiles[29].blocked = 0;

tiles[30].label = R.drawable.r000;
tiles[30].prevNeighbors[1][0] = R.drawable.r101;
tiles[30].prevNeighbors[1][2] = R.drawable.r001;
tiles[30].blocked = 0;

tiles[31].label = R.drawable.r001;
tiles[31].prevNeighbors[0][1] = R.drawable.b004;
tiles[31].prevNeighbors[1][0] = R.drawable.r000;
tiles[31].prevNeighbors[1][2] = R.drawable.r002;
tiles[31].blocked = 0;

tiles[32].label = R.drawable.r002;
tiles[32].prevNeighbors[1][0] = R.drawable.r001;
tiles[32].prevNeighbors[1][2] = R.drawable.r003;
tiles[32].blocked = 0;

tiles[33].label = R.drawable.r003;
tiles[33].prevNeighbors[1][0] = R.drawable.r002;
tiles[33].prevNeighbors[1][2] = R.drawable.r004;
tiles[33].blocked = 0;

tiles[34].label = R.drawable.r004;
tiles[34].prevNeighbors[1][0] = R.drawable.r003;
tiles[34].prevNeighbors[1][2] = R.drawable.r005;
tiles[34].blocked = 0;

tiles[35].label = R.drawable.r005;
tiles[35].prevNeighbors[1][0] = R.drawable.r004;
tiles[35].prevNeighbors[1][2] = R.drawable.r006;
tiles[35].blocked = 0;

tiles[36].label = R.drawable.r006;
tiles[36].prevNeighbors[1][0] = R.drawable.r005;
tiles[36].prevNeighbors[1][2] = R.drawable.r007;
tiles[36].blocked = 0;

tiles[37].label = R.drawable.r007;
tiles[37].prevNeighbors[1][0] = R.drawable.r006;
tiles[37].prevNeighbors[1][2] = R.drawable.r008;
tiles[37].blocked = 0;

tiles[38].label = R.drawable.r008;
tiles[38].prevNeighbors[1][0] = R.drawable.r007;
tiles[38].prevNeighbors[1][2] = R.drawable.r009;
tiles[38].blocked = 0;

tiles[39].label = R.drawable.r009;
tiles[39].prevNeighbors[1][0] = R.drawable.r008;
tiles[39].prevNeighbors[1][2] = R.drawable.r010;
tiles[39].blocked = 0;

tiles[40].label = R.drawable.r010;
tiles[40].prevNeighbors[1][0] = R.drawable.r009;
tiles[40].prevNeighbors[1][2] = R.drawable.r011;
tiles[40].blocked = 0;

tiles[41].label = R.drawable.r011;
tiles[41].prevNeighbors[1][0] = R.drawable.r010;
tiles[41].prevNeighbors[1][2] = R.drawable.r012;
tiles[41].blocked = 0;

tiles[42].label = R.drawable.r012;
tiles[42].prevNeighbors[1][0] = R.drawable.r011;
tiles[42].prevNeighbors[1][2] = R.drawable.r013;
tiles[42].blocked = 0;

tiles[43].label = R.drawable.r013;
tiles[43].prevNeighbors[1][0] = R.drawable.r012;
tiles[43].prevNeighbors[1][2] = R.drawable.r014;
tiles[43].blocked = 0;

tiles[44].label = R.drawable.r014;
tiles[44].prevNeighbors[1][0] = R.drawable.r013;
tiles[44].prevNeighbors[1][2] = R.drawable.r015;
tiles[44].blocked = 0;

tiles[45].label = R.drawable.r015;
tiles[45].prevNeighbors[1][0] = R.drawable.r014;
tiles[45].prevNeighbors[1][2] = R.drawable.r016;
tiles[45].blocked = 0;

tiles[46].label = R.drawable.r016;
tiles[46].prevNeighbors[0][1] = R.drawable.b005;
tiles[46].prevNeighbors[1][0] = R.drawable.r015;
tiles[46].prevNeighbors[1][2] = R.drawable.r017;
tiles[46].prevNeighbors[2][1] = R.drawable.b006;
tiles[46].blocked = 0;

tiles[47].label = R.drawable.r017;
tiles[47].prevNeighbors[1][0] = R.drawable.r016;
tiles[47].prevNeighbors[1][2] = R.drawable.r018;
tiles[47].blocked = 0;

tiles[48].label = R.drawable.r018;
tiles[48].prevNeighbors[1][0] = R.drawable.r017;
tiles[48].prevNeighbors[1][2] = R.drawable.r019;
tiles[48].blocked = 0;

tiles[49].label = R.drawable.r019;
tiles[49].prevNeighbors[1][0] = R.drawable.r018;
tiles[49].prevNeighbors[1][2] = R.drawable.r020;
tiles[49].blocked = 0;

tiles[50].label = R.drawable.r020;
tiles[50].prevNeighbors[1][0] = R.drawable.r019;
tiles[50].prevNeighbors[1][2] = R.drawable.r021;
tiles[50].blocked = 0;

tiles[51].label = R.drawable.r021;
tiles[51].prevNeighbors[1][0] = R.drawable.r020;
tiles[51].prevNeighbors[1][2] = R.drawable.r022;
tiles[51].blocked = 0;

tiles[52].label = R.drawable.r022;
tiles[52].prevNeighbors[1][0] = R.drawable.r021;
tiles[52].prevNeighbors[1][2] = R.drawable.r023;
tiles[52].blocked = 0;

tiles[53].label = R.drawable.r023;
tiles[53].prevNeighbors[1][0] = R.drawable.r022;
tiles[53].prevNeighbors[1][2] = R.drawable.r024;
tiles[53].blocked = 0;

tiles[54].label = R.drawable.r024;
tiles[54].prevNeighbors[1][0] = R.drawable.r023;
tiles[54].prevNeighbors[1][2] = R.drawable.r025;
tiles[54].blocked = 0;

tiles[55].label = R.drawable.r025;
tiles[55].prevNeighbors[1][0] = R.drawable.r024;
tiles[55].prevNeighbors[1][2] = R.drawable.r026;
tiles[55].blocked = 0;

tiles[56].label = R.drawable.r026;
tiles[56].prevNeighbors[1][0] = R.drawable.r025;
tiles[56].prevNeighbors[2][1] = R.drawable.b007;
tiles[56].blocked = 0;

// Blocked pairs: 57-58 joins nodes 0 and 14, 59-60 joins 14 and 29, 61-62 joins 31 and 46, and
// 63-64 joins 46 and 56.
tiles[57].label = R.drawable.b000;
tiles[57].prevNeighbors[0][1] = R.drawable.r130;
tiles[57].prevNeighbors[1][2] = R.drawable.b001;
tiles[57].blocked = 1;

tiles[58].label = R.drawable.b001;
tiles[58].prevNeighbors[0][1] = R.drawable.r116;
tiles[58].prevNeighbors[1][0] = R.drawable.b000;
tiles[58].blocked = 1;

tiles[59].label = R.drawable.b002;
tiles[59].prevNeighbors[1][2] = R.drawable.b003;
tiles[59].prevNeighbors[2][1] = R.drawable.r116;
tiles[59].blocked = 1;

tiles[60].label = R.drawable.b003;
tiles[60].prevNeighbors[1][0] = R.drawable.b002;
tiles[60].prevNeighbors[2][1] = R.drawable.r101;
tiles[60].blocked = 1;

tiles[61].label = R.drawable.b004;
tiles[61].prevNeighbors[1][2] = R.drawable.b005;
tiles[61].prevNeighbors[2][1] = R.drawable.r001;
tiles[61].blocked = 1;

tiles[62].label = R.drawable.b005;
tiles[62].prevNeighbors[1][0] = R.drawable.b004;
tiles[62].prevNeighbors[2][1] = R.drawable.r016;
tiles[62].blocked = 1;

tiles[63].label = R.drawable.b006;
tiles[63].prevNeighbors[0][1] = R.drawable.r016;
tiles[63].prevNeighbors[1][2] = R.drawable.b007;
tiles[63].blocked = 1;

tiles[64].label = R.drawable.b007;
tiles[64].prevNeighbors[0][1] = R.drawable.r026;
tiles[64].prevNeighbors[1][0] = R.drawable.b006;
tiles[64].blocked = 1;

    // Resolves neighbor image ids to node indices by matching each node's label against every
    // neighbor slot. Slots with no match keep their initial value, which computeDistances skips
    // when negative; with duplicate labels the highest index would win.
    for (int i=0; i<tileCount; i++) {
      int label = tiles[i].label;
      for (int j = 0; j < tileCount; j++)
        for (int k = 0; k < 3; k++)
          for (int l = 0; l < 3; l++)
            if (tiles[j].prevNeighbors[k][l] == label)
              tiles[j].neighbors[k][l] = i;
    }
  }
/**
 * Touch handling depends on state: 1 waits for a tap on the bottom-right cell to start shuffling,
 * 2 ignores input, 3 moves pieces, 4 returns to normal view, and 0 recolors the image.
 */
@Override
public boolean onTouchEvent(MotionEvent event)  {
  double theta, phi;
  // Only a finger lift counts, so one tap acts once.
  if (state == 1) {
    if(event.getAction() == MotionEvent.ACTION_UP) {
      int x = (int) event.getX(), y = (int) event.getY();
      // Integer division turns pixel coordinates into column and row, assuming cells start at the
      // view's top-left corner.
      x = x / board.cellWidth;
      y = y / board.cellHeight;
      // The tapped cell must be the bottom-right one, which is also where generateShuffle starts
      // the empty cell's walk.
      if ((x == board.columns - 1) && (y == board.rows - 1)) {
        if (board == board2x3) {
          moveIndex = 0;
          // The walk is sized by shuffleCount and the grid dimensions that match the current board
          // object.
          shuffleOrder = new byte[shuffleCount];
          generateShuffle(shuffleCount, 2, 3, shuffleOrder);
        } else if (board == board3x3) {
          moveIndex = 0;
          shuffleOrder = new byte[shuffleCount];
          generateShuffle(shuffleCount, 3, 3, shuffleOrder);
        } else if (board == board3x4) {
          moveIndex = 0;
          shuffleOrder = new byte[shuffleCount];
          generateShuffle(shuffleCount, 3, 4, shuffleOrder);
        } else if (board == board4x4) {
          moveIndex = 0;
          shuffleOrder = new byte[shuffleCount];
          generateShuffle(shuffleCount, 4, 4, shuffleOrder);
        } else if (board == board4x5) {
          moveIndex = 0;
          shuffleOrder = new byte[shuffleCount];
          generateShuffle(shuffleCount, 4, 5, shuffleOrder);
        }
        // The timer is started and the state set to 2 in the same event, so further touches are
        // ignored while shuffling.
        shuffleTimer.start();
        state = 2;
      }
    }
  } else if (state != 2) {
    // A finger lift inside the grid moves the tapped piece into an adjacent empty cell.
    if (state == 3) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x = x / board.cellWidth;
        y = y / board.cellHeight;
        // Taps right of or below the grid are dropped, since their cell index would fall outside
        // shuffled.
        if ((x < board.columns) && (y < board.rows)) {
          // Matches the empty-piece order that onDraw uses, the highest order on the board.
          int emptyOrder = board.columns * board.rows - 1;
          // see if an empty space is on right side
          if ((x + 1 < board.columns) && (board.shuffled[board.columns * y + x + 1].order == emptyOrder)) {
            // Checks run right, left, below, above; only one neighbor can hold the empty piece, so
            // at most one swap happens. Example with 3 columns: a tap at (1,0) with the empty
            // piece in cell 2 swaps cells 1 and 2.
            int from = board.columns * y + x;
            int to = (x + y * board.columns) + 1;
            Tile tile = board.shuffled[to];
            board.shuffled[to] = board.shuffled[from];
            board.shuffled[from] = tile;
            // Checked after every swap, so the move that completes the picture switches straight
            // to state 4.
            checkSolved();
            // see if an empty space is on left side
          } else if ((x > 0) && (board.shuffled[board.columns * y + x - 1].order == emptyOrder)) {
            int from = board.columns * y + x;
            int to = (x + y * board.columns) - 1;
            Tile tile = board.shuffled[to];
            board.shuffled[to] = board.shuffled[from];
            board.shuffled[from] = tile;
            checkSolved();
            // see if an empty space is below
          } else if ((y + 1 < board.rows) && (board.shuffled[(y + 1) * board.columns + x].order == emptyOrder)) {
            int from = board.columns * y + x;
            y++;
            int to = x + y * board.columns;
            Tile tile = board.shuffled[to];
            board.shuffled[to] = board.shuffled[from];
            board.shuffled[from] = tile;
            checkSolved();
            // see if an empty space is above
          } else if ((y > 0) && (board.shuffled[(y - 1) * board.columns + x].order == emptyOrder)) {
            int from = board.columns * y + x;
            int to = x + (y - 1) * board.columns;
            Tile tile = board.shuffled[to];
            board.shuffled[to] = board.shuffled[from];
            board.shuffled[from] = tile;
            checkSolved();
          }
        }
      }
    } else if (state == 4) {
      // Any touch event, not just a lift, leaves the solved screen.
      state = 0;
    } else {
      // angles from the touch position relative to the screen center
      if (app.colorByTap != 0) {
        // Angles run from about -PI/2 to PI/2 across the screen. Example: width 1080 and a touch
        // at x = 810 give phi = PI * 270 / 1080 = PI/4; the center gives 0.
        phi = Math.PI * (event.getX() - app.screenWidth / 2.0f) / app.screenWidth;
        theta = Math.PI * (event.getY() - app.screenHeight / 2.0f) / app.screenHeight;
        if (app.autoColor != 0) {
          // hand the touch position to the animator
          pan.startX = (int) (100.0 * event.getX() / app.screenWidth);
          pan.startY = (int) (100.0 * event.getY() / app.screenHeight);
          pan.frameIndex = 0;
        } else setColorTilt(phi, theta);
      }
    }
  }
  // Every event is consumed, so the view keeps receiving the rest of each gesture, including the
  // ACTION_UP that the branches above wait for.
  return true;
}

}
