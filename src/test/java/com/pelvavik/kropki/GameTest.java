/*
 * Plays Kropki levels through taps and compares the app's state, storage and drawn pixels with
 * what a player expects to see. A fresh AppDriver is started before each test. Helpers find
 * components by reflection on their private _components lists, map the board's 1000 by 1000
 * logical square to screen pixels, and locate level tiles from the list's fixed tile pitch. Cells
 * are addressed as (x, y) with x the column; each cell's candidates are a bit mask in
 * posibilities, digit d being bit d - 1, stored column by column. Colour checks run on screenshots
 * taken after each step, so they test what was really drawn.
 */
package com.pelvavik.kropki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;

import com.pelvavik.android.kropki.puzzle.R;
import com.pelvavik.engine.AppDriver;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.uHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Playing a level as a person does: taps on the board and the number buttons, the header and its
 * dialogs, the back key, and what is stored and shown afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class GameTest {
	/**
	 * Qualifiers for the same phone turned sideways, used by the landscape tests.
	 */
	static final String LAND = "w731dp-h411dp-xhdpi";
	/**
	 * One minute in milliseconds, for advancing the looper's clock.
	 */
	static final long MIN = 60_000;
	// Solutions, row y = 0.. top to bottom, digit of column x left to right.
	static final String S4 = "3241 1324 2413 4132"; // 4x4 level 1
	static final String S6 = "216345 324651 432516 153264 561432 645123"; // 6x6 level 1

	/**
	 * A new driver for each test, set by start.
	 */
	AppDriver app;

	@Before
	public void start() {
		app = new AppDriver();
	}

	@Test
	public void levelChosenThroughTheMenusShowsItsBoard() throws Exception {
		// The first Button on the main menu is Play; after it, the 4x4 entry of the size list is
		// tapped.
		app.tap(all(app.screen(), Button.class).get(0)); // Play
		for (DiffItem d : all(app.screen(), DiffItem.class))
			if (d.diffCode.equals("4x4"))
				app.tap(d);
		assertTrue(app.screen() instanceof Levels);
		tapTile(0);
		Game g = game();
		assertEquals(4, g.FIELDSIZE);
		assertEquals("Level 1", g.header.caption);
		assertTrue(g.header.backButton.isVisible() && g.header.menuButton.isVisible());
		assertFalse(g.header.undoButton.isVisible());
		assertEquals(4, g.gameButtons.length);
		for (int i = 0; i < 4; i++)
			assertEquals("" + (i + 1), get(g.gameButtons[i], "text"));
		// Each neighbour pair shows what the level string holds: a white dot ('1'), a black dot
		// ('2') or the bare grid line. First come pairs side by side in row k / 3, then pairs one
		// above the other in column (k - 12) / 3.
		Bitmap s = app.shot("game-4x4-board");
		GameField f = field();
		String level = Levels4x4.levels[0];
		// Example: k = 13 is a vertical pair with a = 0 and b = 1, so the point lies in the middle
		// of column 0 on the line between rows 1 and 2.
		for (int k = 0; k < 24; k++) {
			boolean across = k < 12;
			int a = k % 12 / 3, b = k % 3;
			float lx = f.BLOCK_SPACE + (across ? b + 1 : a + .5f) * f.BLOCK_WIDTH;
			float ly = f.BLOCK_SPACE + (across ? a + .5f : b + 1) * f.BLOCK_WIDTH;
			char c = level.charAt(k);
			String where = "pair " + k + " '" + c + "'";
			// The grid line at the pair's midpoint is dark unless a white dot covers it.
			assertEquals(where, c != '1', darkNear(s, lx, ly));
			// Twelve logical units past the line, into the second cell, only a black dot is still
			// dark.
			assertEquals(where, c == '2', darkNear(s, across ? lx + 12 : lx, across ? ly : ly + 12));
		}
	}

	@Test
	public void tapSelectsNearestCellAndButtonsToggleItsCandidates() throws Exception {
		Game g = open("4x4", 0);
		press(1); // nothing selected yet
		// Pressing a digit with no cell selected neither changes the board nor saves a game.
		assertEquals(0, mask(0, 0));
		assertFalse(g.header.undoButton.isVisible());
		assertNull(Helpers.GetSavedGame(host(), null, "4x4", 0));
		float[] corner = px(5, 995); // in the margin by the bottom left cell
		// A tap in the margin outside all cells still selects the nearest cell, here the bottom
		// left one (0, 3).
		app.tap(corner[0], corner[1]);
		assertEquals(0, g.selectedX);
		assertEquals(3, g.selectedY);

		tapCell(1, 2);
		assertEquals(1, g.selectedX);
		assertEquals(2, g.selectedY);
		press(2);
		// Digit 2 is bit 1, so the mask is 2 and only button 2 lights.
		assertEquals(2, mask(1, 2));
		assertButtons(g, false, true, false, false);
		Bitmap s = app.shot("cell-digit");
		// The selected cell is filled yellow over more than half its area; the other cells are
		// not.
		assertTrue(count(s, 1, 2, 0, 0, 1, 1, GameTest::yellow) > area(.5f));
		assertEquals(0, count(s, 0, 3, 0, 0, 1, 1, GameTest::yellow));
		// A single candidate is drawn as a large dark digit in the cell's centre.
		assertTrue(count(s, 1, 2, .35f, .35f, .65f, .65f, GameTest::dark) > 100);

		press(3); // two candidates: small grey drafts, 2 top right and 3 bottom left
		// Mask 2 | 4 = 6 holds both candidates.
		assertEquals(6, mask(1, 2));
		assertButtons(g, false, true, true, false);
		s = app.shot("cell-drafts");
		assertEquals(0, count(s, 1, 2, .35f, .35f, .65f, .65f, GameTest::dark));
		assertTrue(count(s, 1, 2, .5f, 0, 1, .5f, GameTest::grey) > 30);
		assertTrue(count(s, 1, 2, 0, .5f, .5f, 1, GameTest::grey) > 30);
		assertEquals(0, count(s, 1, 2, .1f, .1f, .45f, .45f, GameTest::grey)); // no 1

		press(2);
		// Pressing 2 again toggles its bit off and leaves 4.
		assertEquals(4, mask(1, 2));
		assertButtons(g, false, false, true, false);
		tapCell(2, 2);
		// The buttons show the selected cell's candidates, so an empty cell lights none.
		assertButtons(g, false, false, false, false);
	}

	@Test
	public void conflictsAreMarkedRed() throws Exception {
		Game g = open("4x4", 0);
		// Two digits {x, y, digit} on the empty board, then a point of the red frame in half-cell
		// units, or none when the pair breaks no rule.
		int[][] cases = {
			{0, 0, 1, 3, 0, 1, 3, 2}, // the same digit twice in a row
			{0, 0, 2, 0, 3, 2, 2, 3}, // twice in a column
			{0, 0, 1, 1, 0, 3, 1, 2}, // white dot, digits 2 apart
			{1, 0, 2, 2, 0, 3, 3, 2}, // black dot, neither the double of the other
			{2, 0, 2, 3, 0, 3, 5, 2}, // no dot, yet consecutive
			{2, 0, 4, 3, 0, 2, 5, 2}, // no dot, yet one the double of the other
			{0, 0, 3, 1, 0, 2}, // fits its white dot
		};
		GameField f = field();
		// Each pair is placed on an empty board and taken back with the two undos at the end, so
		// the cases do not affect each other.
		for (int[] c : cases) {
			put(c[0], c[1], c[2]);
			put(c[3], c[4], c[5]);
			Bitmap s = app.shot("conflict");
			String what = java.util.Arrays.toString(c);
			int red1 = count(s, c[0], c[1], .2f, .2f, .8f, .8f, GameTest::red);
			int red2 = count(s, c[3], c[4], .2f, .2f, .8f, .8f, GameTest::red);
			// Six numbers mean a pair that breaks no rule: no red on any of the 4 by 4 cells.
			if (c.length == 6) {
				assertEquals(what, 0, count(s, 0, 0, 0, 0, 4, 4, GameTest::red));
			} else {
				assertTrue(what, red1 > 100 && red2 > 100);
				// Half-cell units to logical ones: the first case's 3, 2 gives 1.5 cells across
				// and 1 cell down from the board's inner corner.
				float lx = f.BLOCK_SPACE + c[6] * f.BLOCK_WIDTH / 2, ly = f.BLOCK_SPACE + c[7] * f.BLOCK_WIDTH / 2;
				assertTrue(what, red(pixel(s, lx, ly)));
			}
			app.tap(g.header.undoButton);
			app.tap(g.header.undoButton);
		}
	}

	@Test
	public void undoTakesMovesBackOneByOne() throws Exception {
		Game g = open("4x4", 0);
		put(0, 0, 1);
		put(1, 1, 2);
		// The third move adds 3 to cell (1, 1), making its mask 6.
		press(3);
		assertTrue(g.header.undoButton.isVisible());
		// Selecting a cell is not a move, so the undo below takes back the 3.
		tapCell(3, 3);
		app.tap(g.header.undoButton);
		assertEquals(2, mask(1, 1));
		assertEquals(1, g.selectedX);
		// Undo also moves the selection back to the cell the move changed.
		assertEquals(1, g.selectedY);
		assertButtons(g, false, true, false, false);
		assertTrue(g.header.undoButton.isVisible());
		app.tap(g.header.undoButton);
		assertEquals(0, mask(1, 1));
		app.tap(g.header.undoButton);
		assertEquals(0, mask(0, 0));
		assertEquals(0, g.selectedX);
		assertEquals(0, g.selectedY);
		assertFalse(g.header.undoButton.isVisible());
		// The save remains, with an empty undo stack, rather than being removed.
		assertEquals(0, Helpers.GetSavedGame(host(), null, "4x4", 0).undo.size());
	}

	@Test
	public void everyMoveIsSavedAndTheLevelResumes() throws Exception {
		Game g = open("4x4", 0);
		put(0, 0, 3);
		put(1, 0, 2);
		press(4);
		SavedGame saved = Helpers.GetSavedGame(host(), null, "4x4", 0);
		assertArrayEquals(g.posibilities, saved.posibilities);
		// Three moves: two placed digits and the added 4.
		assertEquals(3, saved.undo.size());
		assertEquals(1, Helpers.GetInProgressGames(host(), null, "4x4")[0]);
		// Copied, because the game's own array changes as play goes on.
		int[] board = g.posibilities.clone();

		app.back();
		assertTrue(app.screen() instanceof Levels);
		Bitmap s = app.shot("levels-in-progress");
		// The list marks a level that has a save in yellow; level 1 has none.
		assertTrue(yellowTile(tilePixel(s, 0)));
		assertFalse(yellowTile(tilePixel(s, 1)));
		tapTile(0);
		// Reopening builds a new Game from the save, with the same board and undo history.
		assertNotSame(g, game());
		assertArrayEquals(board, game().posibilities);
		assertTrue(game().header.undoButton.isVisible());
		app.tap(game().header.undoButton);
		// Undo in the reopened game takes back the 4 and leaves 2 in cell (1, 0).
		assertEquals(2, mask(1, 0));
		assertEquals(1, game().selectedX);
	}

	@Test
	public void menuRestartsOrCancelsAndBackClosesItFirst() throws Exception {
		Game g = open("4x4", 0);
		put(0, 0, 1);
		app.tap(g.header.menuButton);
		assertTrue(g.gameMenuDialog.isVisible());
		press(2); // the open dialog takes the touch
		assertEquals(1, mask(0, 0));
		app.tap((Component)get(g.gameMenuDialog, "cancelButton"));
		assertFalse(g.gameMenuDialog.isVisible());
		assertEquals(1, mask(0, 0));

		app.tap(g.header.menuButton);
		// Back with the dialog open closes only the dialog; the game stays.
		app.back();
		assertFalse(g.gameMenuDialog.isVisible());
		assertSame(g, game());

		app.tap(g.header.menuButton);
		app.tap((Component)get(g.gameMenuDialog, "okButton")); // Restart
		Game r = game();
		assertNotSame(g, r);
		// Restart opens a new Game with an empty board and deletes both the save and the
		// in-progress flag.
		assertArrayEquals(new int[16], r.posibilities);
		assertFalse(r.header.undoButton.isVisible());
		assertNull(Helpers.GetSavedGame(host(), null, "4x4", 0));
		assertEquals(0, Helpers.GetInProgressGames(host(), null, "4x4")[0]);
		app.back();
		assertTrue(app.screen() instanceof Levels);
	}

	@Test
	public void solvingTheBoardWinsTheLevel() throws Exception {
		Game g = open("4x4", 0);
		play(S4);
		assertTrue(g.wonDialog.isVisible());
		app.shot("won-4x4");
		assertEquals(1, Helpers.GetWonGames(host(), null, "4x4")[0]);
		assertNull(Helpers.GetSavedGame(host(), null, "4x4", 0));
		assertEquals(0, Helpers.GetInProgressGames(host(), null, "4x4")[0]);
		assertFalse(g.header.undoButton.isVisible());
		// A win clears the selection to -1.
		assertEquals(-1, g.selectedX);
		app.tap((Component)get(g.wonDialog, "okButton"));
		assertTrue(app.screen() instanceof Levels);
		Bitmap s = app.shot("levels-won");
		int p = tilePixel(s, 0);
		// A won level's tile turns green in the list.
		assertTrue(Color.green(p) > 170 && Color.red(p) < 170 && Color.blue(p) < 170);
	}

	@Test
	@Config(qualifiers = LAND)
	public void sixBySixSolvesInLandscapeAndBackClosesTheWonDialog() throws Exception {
		// open works in landscape as well, because tile and px read the current layout.
		Game g = open("6x6", 0);
		assertFalse(app.portrait());
		play(S6);
		assertTrue(g.wonDialog.isVisible());
		assertEquals(1, Helpers.GetWonGames(host(), null, "6x6")[0]);
		app.back();
		// Back first closes the won dialog and keeps the finished game on screen.
		assertFalse(g.wonDialog.isVisible());
		assertSame(g, game());
		app.shot("won-6x6-closed");
		// The win clears the selection, so no number button may stay lit.
		assertButtons(g, false, false, false, false, false, false);
	}

	@Test
	public void screenStaysOnWhilePlayingUntilLongIdle() throws Exception {
		assertFalse(keptOn());
		open("4x4", 0);
		assertTrue(keptOn());
		// While playing, the screen is kept on: still on after 15.5 idle minutes, off by 17.5.
		AppDriver.advance(15 * MIN + 30_000);
		assertTrue(keptOn());
		AppDriver.advance(2 * MIN);
		assertFalse(keptOn());
		// A move starts the idle time again.
		put(0, 0, 1);
		assertTrue(keptOn());
		AppDriver.advance(15 * MIN + 30_000);
		assertTrue(keptOn());
		// A closed game's timer must not run on: it would release the screen a minute or two
		// into the reopened game.
		app.back();
		assertFalse(keptOn());
		// Opening the level again turns the flag back on.
		tapTile(0);
		assertTrue(keptOn());
		AppDriver.advance(3 * MIN);
		assertTrue(keptOn());
	}

	@Test
	public void numberButtonsFollowTheScreenOrientation() throws Exception {
		open("4x4", 0);
		AppDriver.advance(2000); // the ad banner loads
		assertButtonsPlaced(true);
		// Turning the phone rearranges the buttons without the level being opened again.
		turn(LAND);
		assertFalse(app.portrait());
		assertButtonsPlaced(false);
		turn("w411dp-h731dp-xhdpi");
		assertTrue(app.portrait());
		assertButtonsPlaced(true);
	}

	// Rules the win rests on: a full board that breaks one rule, each left one digit short by a
	// saved game and finished by taps.
	@Test
	public void aFullBoardThatBreaksARuleDoesNotWin() throws Exception {
		assertFalse("white dot", finish("5x5", 9, "24315 35142 13254 41523 52431"));
		assertFalse("black dot", finish("5x5", 0, "25431 43512 14253 51324 32145"));
		assertFalse("undotted pair", finish("4x4", 3, "2134 1243 4321 3412"));
		// This case puts 1 where 2 belongs at the end of the bottom row, repeating that row's 1;
		// the game stays open with that cell selected for the presses below.
		assertFalse("row", finish("4x4", 0, S4.replace("4132", "4131")));
		press(2); // the right digit beside the wrong one: two candidates
		assertFalse(game().wonDialog.isVisible());
		press(1); // 2 alone: solved
		assertTrue(game().wonDialog.isVisible());
	}

	@Test
	public void savesWithoutUndoOrDamagedStillOpen() throws Exception {
		int[] board = new int[16];
		board[5] = 8;
		// A save written straight into storage with no undo entry: index 5 is cell (1, 1), and 8
		// is digit 4.
		host().localStorage_setStringItem("_KRP19_GS_4x4_0", "{\"posibilities\":" + java.util.Arrays.toString(board) + ",\"field\":\"" + Levels4x4.levels[0] + "\"}");
		Game g = open("4x4", 0);
		assertEquals(8, mask(1, 1));
		// With no undo stored there is nothing to take back until a move is made.
		assertFalse(g.header.undoButton.isVisible());
		put(0, 0, 1);
		assertTrue(g.header.undoButton.isVisible());
		app.back();
		host().localStorage_setStringItem("_KRP19_GS_4x4_0", "{damaged");
		tapTile(0);
		// A save that is not valid JSON opens as an empty board rather than failing.
		assertArrayEquals(new int[16], game().posibilities);
	}

	// ---- helpers ----

	Game game() {
		return (Game)app.screen();
	}

	uHost host() {
		return app.host();
	}

	/** Opens level idx of the size by tapping its tile in the level list. */
	Game open(String diff, int idx) {
		// Levels lists the size stored under currentDiff.
		host().localStorage_setStringItem("currentDiff", diff);
		host().OpenActivity(Levels.class);
		tapTile(idx);
		return game();
	}

	/** Opens a level whose save holds the rows but the bottom right cell, then fills that cell. */
	boolean finish(String diff, int idx, String rows) {
		// The size is the first character, so "5x5" gives 5.
		int n = diff.charAt(0) - '0';
		String[] r = rows.split(" ");
		int[] board = new int[n * n];
		for (int x = 0; x < n; x++)
			for (int y = 0; y < n; y++)
				board[n * x + y] = x == n - 1 && y == n - 1 ? 0 : 1 << (r[y].charAt(x) - '1');
		// The level string comes from Levels.levelsBySize, whose index 0 is 4x4, so the save
		// matches the level that is opened.
		Helpers.SaveGame(host(), null, diff, idx, board, Levels.levelsBySize[n - 4][idx], new java.util.Stack<>());
		open(diff, idx);
		put(n - 1, n - 1, r[n - 1].charAt(n - 1) - '0');
		// Either sign of a win counts, so false means that neither the dialog nor the stored flag
		// shows one.
		return game().wonDialog.isVisible() || Helpers.GetWonGames(host(), null, diff)[idx] == 1;
	}

	float[] tile(int idx) {
		KropkiLevelsLayout grid = all(app.screen(), KropkiLevelsLayout.class).get(0);
		float[] b = app.bounds(grid);
		// Tiles are 150 units square, as many per row as fit, with the row centred.
		int w = grid.getComputedWidth(app.portrait()), cols = Math.max(1, w / 150);
		// Example: w = 700 gives 4 columns and a left margin of 50; tile 5 sits in column 1, row
		// 1, with centre (275, 225) in grid units, then scaled by s and moved to the grid's place.
		// The third value returned is s, for offsets inside a tile.
		float s = b[2] / w, left = (w - cols * 150) / 2f;
		return new float[]{b[0] + (left + idx % cols * 150 + 75) * s, b[1] + (idx / cols * 150 + 75) * s, s};
	}

	void tapTile(int idx) {
		float[] t = tile(idx);
		app.tap(t[0], t[1]);
	}

	/** A pixel of the tile away from its number. */
	int tilePixel(Bitmap s, int idx) {
		float[] t = tile(idx);
		// 45 units up and left of the tile's centre, clear of the level number.
		return s.getPixel((int)(t[0] - 45 * t[2]), (int)(t[1] - 45 * t[2]));
	}

	GameField field() {
		return all(app.screen(), GameField.class).get(0);
	}

	/** The screen pixel of a point of the field's 1000 x 1000 logical square. */
	float[] px(float lx, float ly) {
		float[] b = app.bounds(field());
		// The logical square is scaled by the shorter side and centred along the longer one.
		float z = Math.min(b[2], b[3]) / 1000f;
		// Example: bounds 1000 wide and 1200 high give z = 1 and a vertical offset of 100, so
		// logical (0, 0) is 100 pixels below the field's top.
		return new float[]{b[0] + (lx + (b[2] / z - 1000) / 2) * z, b[1] + (ly + (b[3] / z - 1000) / 2) * z};
	}

	/** The pixel at a fraction (fx, fy) of cell (x, y). */
	float[] cell(int x, int y, float fx, float fy) {
		GameField f = field();
		// BLOCK_SPACE is the margin before the first cell and BLOCK_WIDTH the step from one cell
		// to the next, both in logical units.
		return px(f.BLOCK_SPACE + (x + fx) * f.BLOCK_WIDTH, f.BLOCK_SPACE + (y + fy) * f.BLOCK_WIDTH);
	}

	void tapCell(int x, int y) {
		float[] p = cell(x, y, .5f, .5f);
		app.tap(p[0], p[1]);
	}

	void press(int digit) {
		// Button i holds digit i + 1.
		app.tap(game().gameButtons[digit - 1]);
	}

	void put(int x, int y, int digit) {
		tapCell(x, y);
		press(digit);
	}

	void play(String rows) {
		String[] r = rows.split(" ");
		// Fills the board row by row, one digit per cell; each put is a separate move.
		for (int y = 0; y < r.length; y++)
			for (int x = 0; x < r.length; x++)
				put(x, y, r[y].charAt(x) - '0');
	}

	int mask(int x, int y) {
		// Cell (1, 2) of a 4x4 board is index 4 * 1 + 2 = 6.
		return game().posibilities[game().FIELDSIZE * x + y];
	}

	boolean keptOn() {
		return (app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	void turn(String qualifiers) {
		// The qualifiers are set first so that the configuration change carries the new size and
		// orientation.
		RuntimeEnvironment.setQualifiers(qualifiers);
		app.controller.configurationChange();
		AppDriver.idle();
	}

	static void assertButtons(Game g, boolean... on) {
		for (int i = 0; i < on.length; i++)
			assertEquals("button " + (i + 1), on[i], g.gameButtons[i].isOn);
	}

	/** Portrait: a row under the board. Landscape: a column right of it. */
	void assertButtonsPlaced(boolean row) {
		GameField f = field();
		float[] end = px(1000 - f.BLOCK_SPACE, 1000 - f.BLOCK_SPACE);
		float[] first = app.bounds(game().gameButtons[0]);
		for (int i = 0; i < game().FIELDSIZE; i++) {
			float[] b = app.bounds(game().gameButtons[i]);
			// Every button lies wholly inside the view.
			assertTrue(b[0] >= 0 && b[1] >= 0 && b[0] + b[2] <= app.view.getWidth() && b[1] + b[3] <= app.view.getHeight());
			if (row) {
				assertEquals(first[1], b[1], 1);
				// Same top within a pixel, below the board's last cell, and each button at least
				// one button width further right than the one before.
				assertTrue(b[1] >= end[1] && b[0] >= first[0] + i * b[2]);
			} else {
				assertEquals(first[0], b[0], 1);
				// Same left within a pixel, right of the board's last cell, and each button at
				// least one button height lower than the one before.
				assertTrue(b[0] >= end[0] && b[1] >= first[1] + i * b[3]);
			}
		}
		float[] lowest = app.bounds(game().gameButtons[game().FIELDSIZE - 1]);
		// The last button ends above the ad banner; bounds are relative to the ScreenView, so the
		// view's top is added.
		assertTrue(app.view.getTop() + lowest[1] + lowest[3] <= app.activity.findViewById(R.id.adView3).getTop());
	}

	int pixel(Bitmap s, float lx, float ly) {
		float[] p = px(lx, ly);
		return s.getPixel((int)p[0], (int)p[1]);
	}

	/** Whether a pixel within one of the point is dark. */
	boolean darkNear(Bitmap s, float lx, float ly) {
		float[] p = px(lx, ly);
		// Checks the 3 by 3 pixels around the point, so a line one pixel off still counts.
		for (int i = -1; i <= 1; i++)
			for (int j = -1; j <= 1; j++)
				if (dark(s.getPixel((int)p[0] + i, (int)p[1] + j)))
					return true;
		return false;
	}

	/** Pixels passing the test in the part (fx0, fy0)..(fx1, fy1) of cell (x, y). */
	int count(Bitmap s, int x, int y, float fx0, float fy0, float fx1, float fy1, IntPredicate test) {
		float[] a = cell(x, y, fx0, fy0), b = cell(x, y, fx1, fy1);
		int n = 0;
		// From the floor of the start corner up to, but not including, the end corner.
		for (int i = (int)a[0]; i < b[0]; i++)
			for (int j = (int)a[1]; j < b[1]; j++)
				if (test.test(s.getPixel(i, j)))
					n++;
		return n;
	}

	/** Pixels in the part f of a cell's area. */
	float area(float f) {
		float[] a = cell(0, 0, 0, 0), b = cell(1, 1, 0, 0);
		// The step from one cell's corner to the next, squared and multiplied by f.
		return (b[0] - a[0]) * (b[1] - a[1]) * f;
	}

	static boolean red(int p) {
		return Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 90;
	}

	static boolean yellow(int p) {
		return Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 90;
	}

	static boolean yellowTile(int p) {
		return Color.red(p) > 200 && Color.green(p) > 170 && Color.blue(p) < 150;
	}

	static boolean dark(int p) {
		return Color.red(p) < 90 && Color.green(p) < 90 && Color.blue(p) < 90;
	}

	static boolean grey(int p) {
		int r = Color.red(p);
		// Grey: a middle brightness, with the three channels within 12 of each other.
		return r > 100 && r < 170 && Math.abs(r - Color.green(p)) < 12 && Math.abs(r - Color.blue(p)) < 12;
	}

	/** Every component of the type under root, depth first. */
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> out = new ArrayList<>();
		// Reads each component's private _components list and tests a child before descending into
		// it.
		for (Object c : (List<?>)get(root, "_components")) {
			if (type.isInstance(c))
				out.add(type.cast(c));
			out.addAll(all((Component)c, type));
		}
		return out;
	}

	static Object get(Object o, String name) {
		// getDeclaredField sees only the fields the class itself declares, so the superclasses are
		// tried in turn.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				// Access was forced open above, so this case fails the test rather than being
				// hidden.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
