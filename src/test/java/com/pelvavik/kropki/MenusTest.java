/*
 * Tests the main menu, the board size choice and the rate prompt by tapping and pressing back
 * through AppDriver, then checking the shown screen, values in the host's local storage and the
 * intents Robolectric records. The static helpers at the end are shared with LevelsAndRulesTest:
 * all walks the component tree through the private _components list, find takes the first match by
 * its private text field, and field climbs superclasses to read a private field by reflection.
 * installStoreFor makes a view intent for one URI resolvable so starting it is recorded.
 */
package com.pelvavik.kropki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.pelvavik.engine.AppDriver;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Main menu, board size choice and the rate dialog, used through touches and the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MenusTest {
	/**
	 * Tree order of the size tiles: tile i opens SIZES[i].
	 */
	static final String[] SIZES = {"4x4", "5x5", "6x6", "7x7", "8x8", "9x9"};

	@Test
	public void mainMenuOpensSizeChoiceAndRulesAndBackLeavesTheApp() {
		AppDriver app = new AppDriver();
		app.tap(button(app, "Play"));
		assertTrue(app.screen() instanceof SelectLevel);
		app.tap(find(app.screen(), MenuHeader.class, null).backButton);
		assertTrue(app.screen() instanceof MainMenu);
		app.tap(button(app, "Rules"));
		assertTrue(app.screen() instanceof Rules);
		app.back();
		assertTrue(app.screen() instanceof MainMenu);
		assertFalse(app.activity.isFinishing());
		// A back press on the main menu finishes the activity.
		app.back();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void deviceBackKeyGoesToTheShownScreen() {
		AppDriver app = new AppDriver();
		app.tap(button(app, "Play"));
		// A key other than back is not consumed and leaves the screen unchanged.
		assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(app.screen() instanceof SelectLevel);
		// A whole press as the window delivers it: down then up moves back one screen only.
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs the work posted by the key events before the screen is checked.
		AppDriver.idle();
		assertTrue(app.screen() instanceof MainMenu);
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void rateButtonShowsWhileAskedForAndOpensTheStoreApp() {
		AppDriver app = new AppDriver();
		MainMenu menu = (MainMenu)app.screen();
		assertFalse(menu.rateButton.isVisible());
		app.host().localStorage_setBooleanItem("doShowRateButton", true);
		// The flag is read when the activity reloads, so it is set first and the screen fetched
		// again afterwards.
		app.host().ReloadActivity();
		menu = (MainMenu)app.screen();
		assertTrue(menu.rateButton.isVisible());

		String market = "market://details?id=" + app.activity.getPackageName();
		// With checkActivities on, an intent nothing resolves would fail to start, so the URI is
		// made resolvable first.
		installStoreFor(market);
		app.tap(menu.rateButton);
		Intent started = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(market, String.valueOf(started.getData()));
		assertFalse(menu.rateButton.isVisible());
		// The tap hides the button and clears the stored flag; the reload below shows it stays
		// hidden.
		assertFalse(app.host().localStorage_getBooleanItem("doShowRateButton"));

		app.host().ReloadActivity();
		menu = (MainMenu)app.screen();
		assertFalse(menu.rateButton.isVisible());
		app.tap(menu.rateButton);
		// A hidden button ignores the tap, so no intent is started.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
	}

	@Test
	public void sizeTilesSitTwoByThreeAndOpenTheLevelsOfTheirSize() {
		AppDriver app = new AppDriver();
		app.tap(button(app, "Play"));
		List<DiffItem> tiles = all(app.screen(), DiffItem.class);
		assertGrid(app, tiles, 2);
		for (int i = 0; i < 6; i++) {
			// Tiles are fetched again each pass because the screen shown after back may be a new
			// instance.
			app.tap(all(app.screen(), DiffItem.class).get(i));
			assertTrue(app.screen() instanceof Levels);
			assertEquals(SIZES[i], app.host().localStorage_getStringItem("currentDiff"));
			assertEquals(SIZES[i], find(app.screen(), KropkiLevelsLayout.class, null).currentLevel);
			app.back();
			assertTrue(app.screen() instanceof SelectLevel);
		}
		app.back();
		assertTrue(app.screen() instanceof MainMenu);
	}

	@Test
	@Config(qualifiers = "w731dp-h411dp-xhdpi")
	public void sizeTilesSitThreeByTwoInLandscape() {
		AppDriver app = new AppDriver();
		app.tap(button(app, "Play"));
		List<DiffItem> tiles = all(app.screen(), DiffItem.class);
		assertGrid(app, tiles, 3);
		app.tap(tiles.get(5));
		assertEquals("9x9", app.host().localStorage_getStringItem("currentDiff"));
		assertTrue(app.screen() instanceof Levels);
	}

	@Test
	public void rateDialogShowsOnTheFifthDayOfUseOnlyOnce() {
		AppDriver app = new AppDriver();
		for (int day = 1; day <= 4; day++) {
			// Each later pass stores a different last-run day, so opening the size choice counts
			// one more day of use.
			openSizeChoice(app, day == 1 ? null : "2000-01-0" + day);
			if (day == 1) { // the same day again does not count
				app.back();
				openSizeChoice(app, null);
			}
			// The counter equals the number of distinct days so far.
			assertEquals(day, app.host().localStorage_getIntItem("APP_RUN_DAYS_COUNTER"));
			assertFalse(dialog(app).isVisible());
			app.back();
		}
		openSizeChoice(app, "2000-01-05");
		assertEquals(5, app.host().localStorage_getIntItem("APP_RUN_DAYS_COUNTER"));
		assertTrue(dialog(app).isVisible());
		assertTrue(app.host().localStorage_getBooleanItem("isRateDialogShown"));
		assertTrue(app.host().localStorage_getBooleanItem("doShowRateButton"));
		// The shade takes touches outside the box: the header's back arrow under it does nothing.
		app.tap(find(app.screen(), MenuHeader.class, null).backButton);
		assertTrue(app.screen() instanceof SelectLevel);
		// A tile tap is taken by the shade too.
		app.tap(all(app.screen(), DiffItem.class).get(0));
		assertTrue(app.screen() instanceof SelectLevel);
		// Back first closes the dialog, staying on the size choice.
		app.back();
		assertFalse(dialog(app).isVisible());
		assertTrue(app.screen() instanceof SelectLevel);
		app.back();
		assertTrue(app.screen() instanceof MainMenu);
		assertTrue(((MainMenu)app.screen()).rateButton.isVisible());

		// A sixth day keeps the dialog hidden because isRateDialogShown is already set.
		openSizeChoice(app, "2000-01-06");
		assertEquals(6, app.host().localStorage_getIntItem("APP_RUN_DAYS_COUNTER"));
		assertFalse(dialog(app).isVisible());
	}

	@Test
	public void rateDialogRateOpensTheStorePageAndLaterOnlyHidesIt() {
		AppDriver app = new AppDriver();
		// With four days counted, the next new day is the fifth.
		app.host().localStorage_setIntItem("APP_RUN_DAYS_COUNTER", 4);
		openSizeChoice(app, "2000-01-01");
		assertTrue(dialog(app).isVisible());
		// No store app on this device: the store's web page opens instead.
		String web = "https://play.google.com/store/apps/details?id=" + app.activity.getPackageName();
		installStoreFor(web);
		app.tap(find(dialog(app), Button.class, "Rate"));
		Intent started = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(web, String.valueOf(started.getData()));
		assertFalse(dialog(app).isVisible());
		assertFalse(app.host().localStorage_getBooleanItem("doShowRateButton"));
		assertTrue(app.screen() instanceof SelectLevel);

		// Clearing the shown flag and storing another last-run day makes the reload count a new
		// day and show the dialog again.
		app.host().localStorage_setBooleanItem("isRateDialogShown", false);
		app.host().localStorage_setStringItem("LAST_RUN_TIMESTAMP", "2000-01-02");
		app.host().ReloadActivity();
		assertTrue(dialog(app).isVisible());
		app.tap(find(dialog(app), Button.class, "Later"));
		assertFalse(dialog(app).isVisible());
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertTrue(app.screen() instanceof SelectLevel);
		app.back();
		assertTrue(app.screen() instanceof MainMenu);
	}

	/** Tiles in reading order form a grid of the given number of columns, none overlapping. */
	static void assertGrid(AppDriver app, List<DiffItem> tiles, int columns) {
		assertEquals(6, tiles.size());
		for (int i = 0; i < 6; i++) {
			float[] b = app.bounds(tiles.get(i));
			assertTrue(b[0] >= 0 && b[1] >= 0 && b[0] + b[2] <= app.view.getWidth() && b[1] + b[3] <= app.view.getHeight());
			// The first tile of i's row and of i's column; with 2 columns and i 5 these are tiles
			// 4 and 1.
			float[] sameRow = app.bounds(tiles.get(i / columns * columns)), sameCol = app.bounds(tiles.get(i % columns));
			assertEquals(sameRow[1], b[1], 0.5f);
			assertEquals(sameCol[0], b[0], 0.5f);
			// Each tile must start at least one width right of its left neighbour and one height
			// below the tile above it.
			if (i % columns > 0)
				assertTrue(b[0] >= app.bounds(tiles.get(i - 1))[0] + b[2]);
			if (i >= columns)
				assertTrue(b[1] >= app.bounds(tiles.get(i - columns))[1] + b[3]);
		}
	}

	static void openSizeChoice(AppDriver app, String lastRunDay) {
		if (lastRunDay != null)
			app.host().localStorage_setStringItem("LAST_RUN_TIMESTAMP", lastRunDay);
		app.tap(button(app, "Play"));
		assertTrue(app.screen() instanceof SelectLevel);
	}

	static RateDialog dialog(AppDriver app) {
		return ((SelectLevel)app.screen()).rateDialog;
	}

	static void installStoreFor(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// The same placeholder serves as package and activity name.
		info.activityInfo.packageName = info.activityInfo.name = "test.store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
		// Robolectric then throws when an activity is started for an intent that nothing resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	static Button button(AppDriver app, String text) {
		return find(app.screen(), Button.class, text);
	}

	static Object field(Object o, String name) {
		// Walks up from the runtime class; lookup failures are swallowed, and null comes back when
		// no class in the chain declares the name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first and root first, which gives the reading order the tests index by.
		if (type.isInstance(root))
			found.add((T)root);
		// Every component reached must hold a _components list.
		for (Component c : (List<Component>)field(root, "_components"))
			found.addAll(all(c, type));
		return found;
	}

	/** The first component of the type whose text is text (any text when null). */
	static <T> T find(Component root, Class<T> type, String text) {
		for (T c : all(root, type))
			if (text == null || text.equals(field(c, "text")))
				return c;
		// Thrown as an AssertionError so a missing component fails the test.
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}
}
