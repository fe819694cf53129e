/*
 * Robolectric tests drive the FractalAnimation6Lite activity from outside and check the fields of
 * its fractalView, that view's pan state and its TileGrid board. They launch the activity, advance
 * the paused main looper to run its timers, click menu items and dialog widgets, and dispatch
 * taps, keys and trackball moves. Saved settings are tested by writing big-endian ints to the
 * private "svdata" file before a launch. The controller field holds the last activity built by
 * launch, so pause and resume can be driven, and the default locale is put back after each test.
 */
package jalvonia.FractalAnimation6Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes view.draw write real pixels, which the Japanese locale test reads
 * back from a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FractalAnimation6LiteTest {
	/**
	 * Captured once when the class loads, because the Japanese test changes the JVM-wide default.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	/**
	 * Only launch sets this, so tests that start through launchWith cannot pause or resume through
	 * it.
	 */
	private ActivityController<FractalAnimation6Lite> controller;

	@After
	public void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	private FractalAnimation6Lite launch() {
		// setup runs create, start and resume, so the options menu and the view's timer already
		// exist when this returns.
		controller = Robolectric.buildActivity(FractalAnimation6Lite.class).setup();
		return controller.get();
	}

	private static void idle(long millis) {
		// The main looper is paused under Robolectric, so the view's animation steps run only when
		// the clock is moved forward here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Walks the tree depth first, so results come in layout order, which the index-based picks in
	 * choose rely on. It matches the exact class only, so a search for Button skips RadioButton
	 * and CheckBox, which are Button subclasses.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (root.getClass() == type) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private static <T extends View> List<T> inDialog(Class<T> type) {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, new ArrayList<>());
	}

	private static void press(String text) {
		for (Button button : inDialog(Button.class)) {
			// Trims the label before comparing and clicks only the first match.
			if (button.getText().toString().trim().equals(text)) {
				button.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	private static void tap(View view, float x, float y) {
		// Sends only an ACTION_UP with no matching down, so the view must act on the up event
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tapCell(fractalView view, int cell) {
		TileGrid board = view.board;
		// Aims at the centre of a cell. Integer division gives the row. On two columns, cell 5 is
		// column 1, row 2, so the tap lands at 1.5 cell widths and 2.5 cell heights.
		tap(view, (cell % board.columns + 0.5f) * board.cellWidth, (cell / board.columns + 0.5f) * board.cellHeight);
	}

	private static int[] orders(TileGrid board) {
		// Lists the piece order held in each cell position, so a solved board reads 0, 1, 2 and so
		// on.
		int[] orders = new int[board.shuffled.length];
		for (int i = 0; i < orders.length; i++) orders[i] = board.shuffled[i].order;
		return orders;
	}

	private static float[] colors(fractalView view) throws Exception {
		Field field = fractalView.class.getDeclaredField("colorMatrix");
		field.setAccessible(true);
		// Reflection is needed because the field is private. The clone keeps the snapshot from
		// following later changes to the live array.
		return ((float[]) field.get(view)).clone();
	}

	/** Picks an option and a count slider progress in the open puzzle dialog, then presses the button. */
	private static void choose(int option, int progress, String button) {
		// The option index counts RadioButtons in layout order. The count slider is the first
		// SeekBar in the dialog.
		inDialog(RadioButton.class).get(option).performClick();
		inDialog(SeekBar.class).get(0).setProgress(progress);
		press(button);
	}

	/** Picks 2*3 with the count slider at the given progress and shuffles by a tap in the bottom-right cell. */
	private static void shuffle(FractalAnimation6Lite activity, int progress) {
		// Menu item 4 opens the puzzle dialog, and option 1 is the 2*3 board. In state 1 only the
		// bottom-right cell starts the shuffle, which moves the state to 2.
		shadowOf(activity).clickMenuItem(4);
		choose(1, progress, "OK");
		tapCell(activity.view, 5);
		assertEquals(2, activity.view.state);
		// Allows 500 ms per shuffle move. The board must be in play, state 3, by the end.
		idle(500L * activity.view.shuffleCount);
		assertEquals(3, activity.view.state);
	}

	private static FractalAnimation6Lite launchWith(int... values) throws Exception {
		// The file must exist before buildActivity, because the activity reads it while being
		// created. The try block closes the stream before that happens.
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("svdata", Context.MODE_PRIVATE))) {
			for (int value : values) out.writeInt(value);
		}
		return Robolectric.buildActivity(FractalAnimation6Lite.class).setup().get();
	}

	@Test
	public void animationStepsTowardsTargetAndStopsWhilePaused() {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		// The tile distance to the target falls by exactly one each refresh interval.
		int distance = view.getDistance(view.targetTile, view.currentTile);
		idle(view.refreshMillis);
		assertEquals(distance - 1, view.getDistance(view.targetTile, view.currentTile));
		idle(view.refreshMillis);
		assertEquals(distance - 2, view.getDistance(view.targetTile, view.currentTile));
		controller.pause();
		int shown = view.currentTile;
		// A full second passes while paused with no step, which shows the timer is stopped and not
		// just slow.
		idle(1000);
		assertEquals(shown, view.currentTile);
		controller.resume();
		idle(view.refreshMillis);
		assertEquals(distance - 3, view.getDistance(view.targetTile, view.currentTile));
	}

	@Test
	public void tapSetsColourTiltOrStartsColourAnimationFromTap() throws Exception {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		// With autoColor 0, a tap tilts the colour matrix. A tap at the left edge, half way down,
		// gives entries 0, 1 and 5 the values 0, -1 and 1.
		activity.autoColor = 0;
		tap(view, 0, activity.screenHeight / 2f);
		float[] tilted = colors(view);
		assertEquals(0f, tilted[0], 1e-6f);
		assertEquals(-1f, tilted[1], 1e-6f);
		assertEquals(1f, tilted[5], 1e-6f);

		activity.autoColor = 1;
		tap(view, activity.screenWidth / 4f, activity.screenHeight * 3 / 4f);
		// A tap at a quarter of the width and three quarters of the height starts the pan at (25,
		// 75), so tap positions become percentages of the screen.
		assertEquals(25, view.pan.startX);
		assertEquals(75, view.pan.startY);
		idle(view.refreshMillis);
		assertEquals(1, view.pan.frameIndex);
		int frames = view.pan.frameCount;
		// Each frame moves the current point linearly from start to target with integer division.
		// For example, with 20 frames and a target of 75, frame 1 gives (25*19+75)/20 = 27.
		assertEquals((25 * (frames - 1) + view.pan.targetX) / frames, view.pan.currentX);
		assertEquals((75 * (frames - 1) + view.pan.targetY) / frames, view.pan.currentY);

		// With colorByTap at 0, a tap neither restarts the pan nor changes the colours.
		activity.colorByTap = 0;
		float[] before = colors(view);
		tap(view, activity.screenWidth, 0);
		assertEquals(25, view.pan.startX);
		assertArrayEquals(before, colors(view), 0f);
	}

	@Test
	public void dpadAndTrackballPanClampedToImage() {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		// Each D-pad step moves 60, and the offset is clamped between 0 and the image overhang,
		// designWidth minus scaledWidth.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, view.offsetX);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(60, view.offsetY);
		for (int i = 0; i < 20; i++) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(activity.designWidth - view.scaledWidth, view.offsetX);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(activity.designWidth - view.scaledWidth - 60, view.offsetX);
		// A trackball x of -0.5 moves the offset 30 left, and a y of 10 runs into the bottom
		// clamp.
		activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -0.5f, 10f, 0));
		assertEquals(activity.designWidth - view.scaledWidth - 90, view.offsetX);
		assertEquals(activity.designHeight - view.scaledHeight, view.offsetY);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(activity.designHeight - view.scaledHeight - 60, view.offsetY);
	}

	@Test
	public void settingDialogSyncsBoundsAppliesOnOkAndKeepsOnCancel() {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		shadowOf(activity).clickMenuItem(1);
		SeekBar[] bars = activity.seekBars;
		List<RadioButton> directions = inDialog(RadioButton.class);
		assertTrue(directions.get(0).isChecked());
		// Slider progress is offset from the stored values. Interval 55 means 70 ms, move limit 4
		// means 7, and frame count 29 means 30.
		assertEquals(55, bars[0].getProgress());
		assertEquals(4, bars[1].getProgress());
		assertEquals(25, bars[3].getProgress());
		assertEquals(75, bars[4].getProgress());
		// Sliders 3 and 4 are the lower and upper x bounds. Pushing either past the other drags
		// the other along, so the lower bound never exceeds the upper one.
		bars[3].setProgress(80);
		assertEquals(80, bars[4].getProgress());
		bars[4].setProgress(10);
		assertEquals(10, bars[3].getProgress());
		// For y the roles are swapped: bar 6 is the lower bound and bar 5 the upper.
		bars[6].setProgress(90);
		assertEquals(90, bars[5].getProgress());
		bars[5].setProgress(20);
		assertEquals(20, bars[6].getProgress());
		directions.get(2).performClick();
		bars[0].setProgress(185);
		bars[1].setProgress(6);
		bars[2].setProgress(29);
		// Clicking every CheckBox toggles colorByTap and autoColor, which both end at 0.
		for (View box : inDialog(android.widget.CheckBox.class)) box.performClick();
		press("OK");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, view.mirrorIndex);
		assertEquals(200, view.refreshMillis);
		assertEquals(9, view.moveLimit);
		assertEquals(30, view.pan.frameCount);
		assertEquals(0, activity.colorByTap);
		assertEquals(0, activity.autoColor);
		// The bounds come out in the order minX, maxX, maxY, minY.
		assertArrayEquals(new int[]{10, 10, 20, 20}, new int[]{view.pan.minX, view.pan.maxX, view.pan.maxY, view.pan.minY});

		// The running 70 ms step hands over to a 200 ms timer.
		int shown = view.currentTile;
		// Waits at most 70 ms for the step already scheduled at the old rate. Only the step after
		// that uses 200 ms.
		for (int i = 0; i < 70 && shown == view.currentTile; i++) idle(1);
		shown = view.currentTile;
		idle(190);
		assertEquals(shown, view.currentTile);
		idle(20);
		assertNotEquals(shown, view.currentTile);

		// Reopening shows the applied values, and Cancel drops the edits made after that.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(inDialog(RadioButton.class).get(2).isChecked());
		inDialog(RadioButton.class).get(0).performClick();
		activity.seekBars[0].setProgress(0);
		press("Cancel");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, view.mirrorIndex);
		assertEquals(200, view.refreshMillis);
	}

	@Test
	public void puzzleDialogPicksBoardAndShuffleCount() {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		shadowOf(activity).clickMenuItem(4);
		List<RadioButton> options = inDialog(RadioButton.class);
		assertTrue(options.get(0).isChecked());
		boolean[] enabled = new boolean[6];
		for (int i = 0; i < 6; i++) enabled[i] = options.get(i).isEnabled();
		// Of the six board options, only the first two can be chosen.
		assertArrayEquals(new boolean[]{true, true, false, false, false, false}, enabled);
		SeekBar count = inDialog(SeekBar.class).get(0);
		// The shuffle count is progress plus 5, so the range is 5 to 50. Progress 15 gives 20
		// moves.
		assertEquals(45, count.getMax());
		assertEquals(5, count.getProgress());
		choose(1, 15, "OK");
		assertEquals(1, view.state);
		assertEquals(view.board2x3, view.board);
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, orders(view.board));
		assertEquals(20, view.shuffleCount);

		shadowOf(activity).clickMenuItem(4);
		assertTrue(inDialog(RadioButton.class).get(1).isChecked());
		choose(0, 45, "Cancel");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, view.state);
		assertEquals(20, view.shuffleCount);

		shadowOf(activity).clickMenuItem(4);
		choose(0, 45, "OK");
		// Choosing option 0 with OK turns the puzzle off, state 0, but still stores the count.
		assertEquals(0, view.state);
		assertEquals(50, view.shuffleCount);
	}

	@Test
	public void puzzlePlayShufflesSlidesSolvesAndReturns() {
		FractalAnimation6Lite activity = launch();
		fractalView view = activity.view;
		shadowOf(activity).clickMenuItem(4);
		choose(1, 0, "OK");
		// In state 1 a tap outside the bottom-right cell does not start the shuffle.
		tapCell(view, 4);
		assertEquals(1, view.state);
		shuffle(activity, 0);
		byte[] moves = view.shuffleOrder;
		// The last entry of the shuffle path is where the empty cell ended.
		int empty = moves[moves.length - 1];
		// On a 2 by 3 board every cell has at least one cell more than one step away, so far is
		// always found. Cell coordinates are cell % 2 and cell / 2.
		int far = -1;
		for (int cell = 0; cell < 6; cell++) {
			if (Math.abs(cell % 2 - empty % 2) + Math.abs(cell / 2 - empty / 2) > 1) far = cell;
		}
		int[] before = orders(view.board);
		tapCell(view, far);
		assertArrayEquals(before, orders(view.board));
		// Tapping back along the shuffle's path slides each piece home.
		for (int i = moves.length - 2; i >= 0; i--) {
			int piece = view.board.shuffled[moves[i]].order;
			tapCell(view, moves[i]);
			assertEquals(piece, view.board.shuffled[moves[i + 1]].order);
			// Order 5, the last piece, marks the empty cell.
			assertEquals(5, view.board.shuffled[moves[i]].order);
		}
		assertEquals(4, view.state);
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, orders(view.board));
		// Once the puzzle is solved, state 4, any tap returns to state 0.
		tap(view, 10, 10);
		assertEquals(0, view.state);
	}

	@Test
	public void tapSlidesEachWayIntoTheEmptyCell() throws Exception {
		// The saved board is the solved one after the empty cell walked 5, 4, 2, 3, 1, 0, 2.
		fractalView view = launchWith(concat(new int[]{537924131, 70, 7, 1, 1, 10, 25, 75, 75, 25, 0}, 3, 5, 1, 3, 0, 5, 1, 2, 4)).view;
		int empty = 2;
		for (int cell : new int[]{0, 1, 3, 2, 4, 5}) {
			// Each tapped cell is next to the current empty cell, so its piece must move into that
			// empty cell.
			int piece = view.board.shuffled[cell].order;
			tapCell(view, cell);
			assertEquals(piece, view.board.shuffled[empty].order);
			empty = cell;
		}
		assertEquals(4, view.state);
	}

	@Test
	public void shuffleIsAPermutationWalkedByTheEmptyCell() {
		FractalAnimation6Lite activity = launch();
		shuffle(activity, 45);
		byte[] moves = activity.view.shuffleOrder;
		// Progress 45 gives 50 path entries, and the first is the bottom-right cell, where the
		// empty cell starts.
		assertEquals(50, moves.length);
		assertEquals(5, moves[0]);
		for (int i = 1; i < moves.length; i++) {
			int dx = Math.abs(moves[i] % 2 - moves[i - 1] % 2), dy = Math.abs(moves[i] / 2 - moves[i - 1] / 2);
			assertEquals(1, dx + dy);
			// The path never steps straight back into the cell it just left.
			if (i > 1) assertNotEquals(moves[i - 2], moves[i]);
		}
		int[] orders = orders(activity.view.board);
		assertEquals(5, orders[moves[moves.length - 1]]);
		boolean[] seen = new boolean[6];
		// Every order from 0 to 5 appears, so the pieces form a permutation.
		for (int order : orders) seen[order] = true;
		assertArrayEquals(new boolean[]{true, true, true, true, true, true}, seen);
	}

	@Test
	public void helpSavesSettingsAndLoadsEnglishPage() throws Exception {
		FractalAnimation6Lite activity = launch();
		File saved = new File(activity.getFilesDir(), "svdata");
		assertFalse(saved.exists());
		// Menu item 3 writes svdata before it starts the help activity.
		shadowOf(activity).clickMenuItem(3);
		assertTrue(saved.exists());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("jalvonia.FractalAnimation6Lite.help", intent.getComponent().getClassName());
		assertEquals("file:///android_asset/FractalAnimation6Lite_E.html", loadedHelp(intent));
		assertTrue(asset(activity, "FractalAnimation6Lite_E.html").contains("Puzzle"));
	}

	private static String loadedHelp(Intent intent) {
		help page = Robolectric.buildActivity(help.class, intent).setup().get();
		// Starts the help activity from the captured intent and reads the URL that its first
		// WebView loaded.
		return shadowOf(find(page.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0)).getLastLoadedUrl();
	}

	private static String asset(Context context, String name) throws Exception {
		try (InputStream in = context.getAssets().open(name)) {
			// Reads the whole asset as UTF-8 so the Japanese text compares correctly.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void copyrightDialogClosesWithOk() {
		FractalAnimation6Lite activity = launch();
		shadowOf(activity).clickMenuItem(5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(inDialog(TextView.class).stream().anyMatch(label -> label.getText().toString().startsWith("Copyright (C) 2010")));
		press("OK");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitSavesSettingsAndEndsWithStatusZero() {
		FractalAnimation6Lite activity = launch();
		// The manager turns System.exit into an exception that carries the status. The empty
		// checkPermission lets every other check pass, including removing the manager.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {
			}

			@Override public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(activity).clickMenuItem(101);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The file holds 11 header ints plus a 33-int puzzle block, 176 bytes in all.
		assertEquals(4 * 44, new File(activity.getFilesDir(), "svdata").length());
	}

	@Test
	public void settingsAndPuzzleSurviveRestart() {
		FractalAnimation6Lite activity = launch();
		shadowOf(activity).clickMenuItem(1);
		inDialog(RadioButton.class).get(3).performClick();
		// Progress 85 gives 100 ms, and shuffling at progress 10 gives 15 moves.
		activity.seekBars[0].setProgress(85);
		press("OK");
		shuffle(activity, 10);
		int[] played = orders(activity.view.board);
		// Nothing but this teardown happens between the two launches, so everything the second
		// launch restores passed through it.
		controller.pause().stop().destroy();

		FractalAnimation6Lite again = launch();
		assertEquals(3, again.view.mirrorIndex);
		assertEquals(100, again.view.refreshMillis);
		assertEquals(15, again.view.shuffleCount);
		assertEquals(3, again.view.state);
		assertEquals(again.view.board2x3, again.view.board);
		assertArrayEquals(played, orders(again.view.board));
	}

	@Test
	public void loadSettingsChecksHeaderRangesAndPuzzleBlock() throws Exception {
		int[] values = {537924131, 100, 5, 0, 0, 20, 10, 90, 80, 20, 1};
		// One field out of range: nothing is taken.
		// Interval below 15, minimum move above 13, lower colour bound above the upper one.
		for (int[] change : new int[][]{{1, 14}, {2, 14}, {8, 10}}) {
			int[] bad = values.clone();
			bad[change[0]] = change[1];
			// The puzzle block 0, 10, 1 leaves the puzzle off.
			FractalAnimation6Lite activity = launchWith(concat(bad, 0, 10, 1));
			assertEquals(70, activity.view.refreshMillis);
			assertEquals(7, activity.view.moveLimit);
			assertEquals(0, activity.view.mirrorIndex);
		}

		// The older header has no puzzle block.
		values[0] = 537921328;
		// Even with the older header, the settings fields are still applied, but the puzzle stays
		// off.
		FractalAnimation6Lite older = launchWith(values);
		assertEquals(100, older.view.refreshMillis);
		assertEquals(5, older.view.moveLimit);
		assertEquals(0, older.colorByTap);
		assertArrayEquals(new int[]{20, 10, 90, 80, 20}, new int[]{older.view.pan.frameCount, older.view.pan.minX,
				older.view.pan.maxX, older.view.pan.maxY, older.view.pan.minY});
		assertEquals(1, older.view.mirrorIndex);
		assertEquals(0, older.view.state);

		values[0] = 537924131;
		// A board saved mid-shuffle, state 2, comes back ready to shuffle, state 1, with the
		// pieces reset to solved whatever order was saved.
		FractalAnimation6Lite shuffling = launchWith(concat(values, 2, 12, 1, 5, 4, 3, 2, 1, 0));
		assertEquals(1, shuffling.view.state);
		assertEquals(12, shuffling.view.shuffleCount);
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, orders(shuffling.view.board));

		FractalAnimation6Lite playing = launchWith(concat(values, 3, 12, 1, 1, 0, 2, 3, 4, 5));
		assertEquals(3, playing.view.state);
		assertArrayEquals(new int[]{1, 0, 2, 3, 4, 5}, orders(playing.view.board));

		// Board id 9 matches no board, so the puzzle block is dropped and the puzzle is off.
		FractalAnimation6Lite unknown = launchWith(concat(values, 3, 12, 9, 1, 0, 2, 3, 4, 5));
		assertEquals(0, unknown.view.state);
	}

	private static int[] concat(int[] head, int... puzzle) {
		// Pads the data to 33 puzzle ints after the header, zero-filled. More than 33 puzzle
		// values would overflow the array.
		int[] all = new int[head.length + 33];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(puzzle, 0, all, head.length, puzzle.length);
		return all;
	}

	@Test
	public void stepCostsRefuseBlockedFramesThatDistancesReach() {
		fractalView view = launch().view;
		// r130 (tile 0) reaches r116 (tile 14) in three steps through b000 and b001, which are blocked.
		assertEquals(1, view.getDistance(0, 57));
		// A step cost of -1 means the move is refused in both directions, even though the distance
		// reports a single step.
		assertEquals(-1, view.getStepCost(0, 57));
		assertEquals(-1, view.getStepCost(57, 0));
		assertEquals(3, view.getDistance(0, 14));
		assertEquals(14, view.getStepCost(0, 14));
	}

	@Test
	public void japaneseLocaleGivesJapaneseLabelsImagesAndHelp() throws Exception {
		Locale.setDefault(Locale.JAPAN);
		FractalAnimation6Lite activity = launch();
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("パズル", menu.findItem(4).getTitle());
		assertEquals("設定", menu.findItem(1).getTitle());
		assertEquals("ヘルプ", menu.findItem(3).getTitle());
		assertEquals("終了", menu.findItem(101).getTitle());

		shadowOf(activity).clickMenuItem(4);
		choose(1, 5, "OK");
		fractalView view = activity.view;
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// shaffle_j is a pink disc, shaffle_e an orange one.
		assertEquals(0xFFFF40A0, screen.getPixel(view.board.cellWidth * 3 / 2, view.board.cellHeight * 5 / 2));

		shadowOf(activity).clickMenuItem(3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("file:///android_asset/FractalAnimation6Lite_J.html", loadedHelp(intent));
		assertTrue(asset(activity, "FractalAnimation6Lite_J.html").contains("パズル"));
	}
}
