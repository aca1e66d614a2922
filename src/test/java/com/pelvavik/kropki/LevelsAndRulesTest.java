/*
 * Drives the app through AppDriver with simulated touches, back presses and clock advances, then
 * checks the level grid and the rules screen by reading pixels from screenshots and private fields
 * by reflection. openRules and openLevels navigate from the main menu, item and scale turn grid
 * layout units into view pixels, and look and ink sort pixels into colour names or counts. The
 * scrolling tests share frameBitmap through frame, flick and fling: every 16 ms advance is
 * followed by a full draw, and fling samples the scroll offset after each one. Stored game state
 * set with Helpers must be in place before the screen that reads it opens.
 */
package com.pelvavik.kropki;

import static com.pelvavik.kropki.MenusTest.all;
import static com.pelvavik.kropki.MenusTest.button;
import static com.pelvavik.kropki.MenusTest.field;
import static com.pelvavik.kropki.MenusTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.pelvavik.android.kropki.puzzle.R;
import com.pelvavik.engine.AppDriver;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.Label;
import com.pelvavik.engine.MultylineText;
import com.pelvavik.engine.VerticalScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The level list of a board size and the rules screen, used through touches and the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LevelsAndRulesTest {
	/**
	 * The class-level portrait qualifiers with width and height swapped at the same density.
	 */
	static final String LANDSCAPE = "w731dp-h411dp-xhdpi";

	@Test
	public void levelListShowsTenNumberedLevelsInTheColoursOfTheirState() throws Exception {
		AppDriver app = new AppDriver();
		// Flags per level index 0..9. Index 2 is both won and in progress, and it is expected
		// yellow, so in progress wins over won in the colouring.
		int[] won = new int[10], inProgress = new int[10];
		won[0] = won[2] = 1;
		inProgress[1] = inProgress[2] = 1;
		Helpers.SetWonGames(app.host(), null, "6x6", won);
		Helpers.SetInProgressGames(app.host(), null, "6x6", inProgress);
		// Tile 2 in tree order is the third size, which the label check confirms as 6x6.
		KropkiLevelsLayout grid = openLevels(app, 2);
		find(app.screen(), Label.class, "Levels 6x6");
		assertEquals(10, field(grid, "itemsCount"));
		Bitmap shot = app.shot("levels-6x6");
		String[] expected = {"green", "yellow", "yellow", "grey", "grey", "grey", "grey", "grey", "grey", "grey"};
		for (int pos = 0; pos < 10; pos++)
			assertEquals("level " + (pos + 1), expected[pos], look(shot, item(app, grid, pos)));

		// Pressed while the finger is down; a drag beyond the tolerance cancels the press.
		float[] at = item(app, grid, 3);
		app.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		assertEquals("grey-pressed", look(app.shot("levels-pressed"), at));
		// A 60-pixel move up, beyond the press tolerance, so the item returns to plain grey.
		app.touch(MotionEvent.ACTION_MOVE, at[0], at[1] - 60);
		assertEquals("grey", look(app.shot("levels-drag"), at));
		// The lift after a cancelled press must not open a game; idle runs posted work before the
		// screen is checked.
		app.touch(MotionEvent.ACTION_UP, at[0], at[1] - 60);
		AppDriver.idle();
		assertTrue(app.screen() instanceof Levels);
		// The system takes the gesture over (ACTION_CANCEL): the finger is gone, so is the press.
		app.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		app.touch(MotionEvent.ACTION_CANCEL, at[0], at[1]);
		assertEquals("grey", look(app.shot("levels-cancel"), at));
	}

	@Test
	public void tappingALevelOpensItsGameAndBackShowsTheNewColours() throws Exception {
		AppDriver app = new AppDriver();
		KropkiLevelsLayout grid = openLevels(app, 0);
		// item computes positions arithmetically, so pos 10 lands on the cell after the last
		// level, where no item exists.
		float[] tenth = item(app, grid, 9), besideTenth = item(app, grid, 10);
		app.tap(besideTenth[0], besideTenth[1]); // the empty cell of the last row
		assertTrue(app.screen() instanceof Levels);
		app.tap(tenth[0], tenth[1]);
		assertTrue(app.screen() instanceof Game);
		// The index is stored as a 1-based string and the id as a 0-based int.
		assertEquals("10", app.host().localStorage_getStringItem("currentGameIdx"));
		assertEquals(9, app.host().localStorage_getIntItem("currentGameId"));
		assertEquals("Level 10", ((Game)app.screen()).header.caption);

		int[] won = new int[10];
		won[9] = 1;
		// Written while the game is shown; the levels screen shown after back reads it, so the
		// tenth item turns green.
		Helpers.SetWonGames(app.host(), null, "4x4", won);
		app.back();
		assertTrue(app.screen() instanceof Levels);
		// The grid is looked up again because the screen shown after back may not hold the old
		// instance.
		grid = find(app.screen(), KropkiLevelsLayout.class, null);
		assertEquals("green", look(app.shot("levels-back"), item(app, grid, 9)));
		app.tap(find(app.screen(), MenuHeader.class, null).backButton);
		assertTrue(app.screen() instanceof SelectLevel);
	}

	@Test
	@Config(qualifiers = "w600dp-h400dp-xhdpi")
	public void levelGridTallerThanItsBoxScrollsByDragging() throws Exception {
		AppDriver app = new AppDriver();
		KropkiLevelsLayout grid = openLevels(app, 0);
		float[] first = item(app, grid, 0);
		// item places the first row's point 75 units down, so adding 75 more reaches the boundary
		// at 150 where the white background shows.
		float[] gap = {first[0], first[1] + 75 * scale(app, grid)}; // between rows 1 and 2
		assertEquals("white", look(app.shot("grid-top"), gap));
		app.touch(MotionEvent.ACTION_DOWN, first[0], first[1]);
		// At offset zero a downward drag leaves the grid where it is.
		app.touch(MotionEvent.ACTION_MOVE, first[0], first[1] + 200); // down: already at the top
		assertEquals("white", look(app.shot("grid-top"), gap));
		app.touch(MotionEvent.ACTION_MOVE, first[0], first[1] - 300);
		app.touch(MotionEvent.ACTION_UP, first[0], first[1] - 300);
		AppDriver.idle();
		assertTrue(app.screen() instanceof Levels);
		// 4 columns, 3 rows of 150 in a box of 420: the rows move up by 30, no more.
		float moved = 30 * scale(app, grid);
		// After the 30-unit scroll the old gap point lies over row 2's grey item, and the white
		// boundary sits moved pixels higher.
		Bitmap shot = app.shot("grid-scrolled");
		assertEquals("grey", look(shot, gap));
		assertEquals("white", look(shot, new float[]{gap[0], gap[1] - moved}));
		float[] ninth = item(app, grid, 8);
		// item subtracts scrollOffsetY, so the tap still lands on the ninth level after scrolling.
		app.tap(ninth[0], ninth[1]);
		assertEquals("Level 9", ((Game)app.screen()).header.caption);
	}

	@Test
	public void rulesShowTheFiveParagraphsTheFourthInRed() throws Exception {
		AppDriver app = openRules();
		find(app.screen(), Label.class, "Rules");
		List<MultylineText> paragraphs = all(app.screen(), MultylineText.class);
		// Resource ids in the order the paragraphs appear in the component tree.
		int[] expected = {R.string.rules_text0, R.string.rules_text1, R.string.rules_text2, R.string.rules_text3, R.string.rules_text4};
		assertEquals(5, paragraphs.size());
		Bitmap shot = app.shot("rules");
		VerticalScrollLayout v = scroller(app);
		// s turns layout units into pixels; each paragraph's band starts where the previous one
		// ended, beginning at the scroller's top edge.
		float s = scale(app, v), top = app.bounds(v)[1];
		for (int i = 0; i < 5; i++) {
			MultylineText p = paragraphs.get(i);
			assertEquals(app.activity.getString(expected[i]), field(p, "text"));
			float bottom = top + p.getComputedHeight(true) * s;
			int[] ink = ink(shot, (int)top, (int)bottom);
			// ink[0] counts dark pixels and ink[1] red ones; over 100 of either means text was
			// drawn in the band.
			assertTrue("paragraph " + i + " is drawn", ink[0] + ink[1] > 100);
			// Only paragraph 3 must have more red than dark pixels.
			assertEquals("paragraph " + i + " red", i == 3, ink[1] > ink[0]);
			top = bottom;
		}
		app.back();
		assertTrue(app.screen() instanceof MainMenu);
	}


	@Test
	@Config(qualifiers = LANDSCAPE)
	public void rulesScrollByDragAndFlingThatSlowsDownAndStopsAtTheEnds() throws Exception {
		AppDriver app = openRules();
		// Lets timed work such as the banner load finish, so the scroller's height is final before
		// max is computed.
		AppDriver.advance(10_000);
		VerticalScrollLayout v = scroller(app);
		frame(app);
		// The largest offset: total paragraph height minus the visible box height, both in layout
		// units.
		float max = all(v, MultylineText.class).stream().mapToInt(t -> t.getComputedHeight(false)).sum() - v.getComputedHeight(false);
		assertTrue(max > 30);
		flick(app, -4, 5);
		float released = offset(v);
		// Five moves of 4 pixels drag 20 pixels, which converted to layout units must equal the
		// offset at release, within half a unit.
		assertEquals(20 / scale(app, v), released, 0.5f);
		List<Float> path = fling(app, v, 40);
		// A loose first bound; each frame's move must then be non-negative and no larger than the
		// one before.
		float step = 1000;
		for (int i = 0; i < path.size(); i++) {
			float d = path.get(i) - (i == 0 ? released : path.get(i - 1));
			assertTrue("slows down in frame " + i, d >= 0 && d <= step);
			step = d;
		}
		// Still moving in the fourth frame, so the release speed was carried into the fling.
		assertTrue(path.get(3) - path.get(2) > 0);
		// The last ten samples are equal: the fling stopped before reaching max.
		assertEquals("stopped", path.get(path.size() - 10), path.get(path.size() - 1), 0f);
		assertTrue(path.get(path.size() - 1) < max);

		// Five moves of 60 pixels: the fling reaches the end and no frame passes max.
		flick(app, -60, 5);
		for (float o : fling(app, v, 120))
			assertTrue(o <= max);
		assertEquals(max, offset(v), 0f);
		// Scrolled to the end, a tap 10 units below the second paragraph's drawn top reaches it.
		List<MultylineText> paragraphs = all(v, MultylineText.class);
		MultylineText second = paragraphs.get(1);
		// A zero-size child that counts the clicks routed to it inside the second paragraph.
		Component spot = new Component();
		spot.setLeft(0);
		spot.setTop(0);
		spot.setRight(0);
		spot.setBottom(0);
		int[] taps = {0};
		spot.setOnClick(() -> taps[0]++);
		second.AddChild(spot);
		float[] box = app.bounds(v);
		// Paragraph 2 starts at paragraph 0's height in content units, which shows at that height
		// minus max below the box top once scrolled to the end.
		app.tap(box[0] + box[2] / 2, box[1] + (paragraphs.get(0).getComputedHeight(false) + 10 - max) * scale(app, v));
		assertEquals(1, taps[0]);

		// The same flick downward brings the offset back to zero and never below it.
		flick(app, 60, 5);
		for (float o : fling(app, v, 120))
			assertTrue(o >= 0);
		assertEquals(0f, offset(v), 0f);
	}

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void scrolledRulesStayBelowTheHeader() throws Exception {
		AppDriver app = openRules();
		AppDriver.advance(2000); // the ad banner loads
		VerticalScrollLayout v = scroller(app);
		// The scroller's top pixel row is taken as the header's bottom.
		int headerBottom = (int)app.bounds(v)[1];
		Bitmap before = app.shot("rules-land");
		flick(app, -60, 5);
		fling(app, v, 120);
		Bitmap after = app.shot("rules-land-end");
		assertTrue(offset(v) > 0);
		// Every pixel above that row must match before and after scrolling.
		int changed = 0;
		for (int y = 0; y < headerBottom; y++)
			for (int x = 0; x < before.getWidth(); x++)
				if (before.getPixel(x, y) != after.getPixel(x, y))
					changed++;
		assertEquals("header pixels drawn over", 0, changed);
	}

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void aQuickSecondFlickFlingsTheWayTheFingerMoves() throws Exception {
		AppDriver app = openRules();
		AppDriver.advance(10_000);
		VerticalScrollLayout v = scroller(app);
		frame(app);
		// Four 10-pixel moves 200 ms apart from 30% of the height: a slow drag with little release
		// speed.
		flick(app, 0.3f, -10, 4, 200, 0); // a slow drag up near the top of the text
		fling(app, v, 2);
		AppDriver.advance(100); // the finger is back 130 ms after it was lifted
		// Three 20-pixel moves 16 ms apart from 95% of the height.
		flick(app, 0.95f, -20, 3, 16, 0); // then a quick flick up from near the bottom
		float released = offset(v);
		List<Float> path = fling(app, v, 10);
		// After ten frames the offset has grown past its value at release, so the fling follows
		// the second flick's direction.
		assertTrue("fling went " + (path.get(9) - released), path.get(9) > released);
	}


	/**
	 * A fresh AppDriver starts on the main menu, from which Rules is tapped.
	 */
	static AppDriver openRules() {
		AppDriver app = new AppDriver();
		app.tap(button(app, "Rules"));
		assertTrue(app.screen() instanceof Rules);
		return app;
	}

	/**
	 * tile is the DiffItem index in tree order, which follows MenusTest.SIZES.
	 */
	static KropkiLevelsLayout openLevels(AppDriver app, int tile) {
		app.tap(button(app, "Play"));
		app.tap(all(app.screen(), DiffItem.class).get(tile));
		assertTrue(app.screen() instanceof Levels);
		return find(app.screen(), KropkiLevelsLayout.class, null);
	}

	static float scale(AppDriver app, Component c) {
		// Pixels per layout unit: the component's drawn width divided by its computed width for
		// the current orientation.
		return app.bounds(c)[2] / c.getComputedWidth(app.portrait());
	}

	/** A point inside item pos, left of its number, in view pixels. */
	static float[] item(AppDriver app, KropkiLevelsLayout grid, int pos) {
		boolean p = app.portrait();
		// Items are 150 units square; integer division gives the columns and the spare width is
		// split on both sides. With w 600 there are 4 columns, and pos 9 sits in column 1, row 2:
		// x (150 + 40) * s, y (300 + 75 - scroll) * s past the grid's corner.
		int w = grid.getComputedWidth(p), cols = w / 150;
		float scroll = (float)field(grid, "scrollOffsetY"), s = scale(app, grid);
		float[] b = app.bounds(grid);
		return new float[]{b[0] + ((w - cols * 150) / 2f + pos % cols * 150 + 40) * s, b[1] + (pos / cols * 150 + 75 - scroll) * s};
	}

	static String look(Bitmap shot, float[] at) {
		// Red, green and blue bytes taken from the ARGB int.
		int px = shot.getPixel((int)at[0], (int)at[1]), r = (px >> 16) & 255, g = (px >> 8) & 255, b = px & 255;
		// Green is tested first; yellow needs strong red and green with little blue; near-equal
		// channels count as grey, split by brightness into white, grey or pressed grey. Anything
		// else returns hex so a failing assert shows the colour.
		if (g > r + 40 && g > b + 40)
			return "green";
		if (r > 120 && g > 90 && b < 80)
			return "yellow";
		if (Math.abs(r - g) < 10 && Math.abs(g - b) < 10)
			return r > 0xF8 ? "white" : r > 0xB0 ? "grey" : "grey-pressed";
		return String.format("%06x", px & 0xFFFFFF);
	}

	/** Counts of dark and of red pixels in the rows top..bottom. */
	static int[] ink(Bitmap shot, int top, int bottom) {
		// One row buffer, reused for every line.
		int[] n = new int[2], row = new int[shot.getWidth()];
		// Bands running past the bitmap's bottom are cut off there.
		for (int y = top; y < bottom && y < shot.getHeight(); y++) {
			shot.getPixels(row, 0, row.length, 0, y, row.length, 1);
			for (int px : row) {
				int r = (px >> 16) & 255, g = (px >> 8) & 255, b = px & 255;
				// Pixels that are neither dark nor red, such as the background, are counted
				// nowhere.
				if (r < 80 && g < 80 && b < 80)
					n[0]++;
				else if (r > 200 && g < 80 && b < 80)
					n[1]++;
			}
		}
		return n;
	}

	static VerticalScrollLayout scroller(AppDriver app) {
		return find(app.screen(), VerticalScrollLayout.class, null);
	}

	static float offset(VerticalScrollLayout v) {
		return (float)field(v, "scrollOffsetY");
	}

	/**
	 * Allocated once per test instance at the view's size, then redrawn for every frame.
	 */
	Bitmap frameBitmap;

	/** One frame on the device: the view drawn as the screen refreshes. */
	void frame(AppDriver app) {
		if (frameBitmap == null)
			frameBitmap = Bitmap.createBitmap(app.view.getWidth(), app.view.getHeight(), Bitmap.Config.ARGB_8888);
		app.view.draw(new android.graphics.Canvas(frameBitmap));
	}

	/** A finger from the middle of the view moving dy pixels per move, 16 ms apart, then lifted. */
	void flick(AppDriver app, float dy, int moves) {
		// Starts at 60% of the view height with 16 ms between moves and no rest before the lift.
		flick(app, 0.6f, dy, moves, 16, 0);
	}

	void flick(AppDriver app, float startAt, float dy, int moves, long ms, long restMs) {
		// startAt is a fraction of the view height; x stays at the middle.
		float x = app.view.getWidth() / 2f, y = app.view.getHeight() * startAt;
		app.touch(MotionEvent.ACTION_DOWN, x, y);
		frame(app);
		for (int i = 0; i < moves; i++) {
			AppDriver.advance(ms);
			y += dy;
			app.touch(MotionEvent.ACTION_MOVE, x, y);
			frame(app);
		}
		// restMs holds the finger still in 16 ms frames before the lift; with zero it lifts right
		// after the last move.
		for (long t = 0; t < restMs; t += 16) {
			AppDriver.advance(16);
			frame(app);
		}
		app.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Scroll offsets over the next frames, 16 ms apart. */
	List<Float> fling(AppDriver app, VerticalScrollLayout v, int frames) {
		// No touches are sent: only time advances and frames are drawn, so the offset moves by the
		// fling alone.
		List<Float> path = new ArrayList<>();
		for (int i = 0; i < frames; i++) {
			AppDriver.advance(16);
			frame(app);
			path.add(offset(v));
		}
		return path;
	}
}
