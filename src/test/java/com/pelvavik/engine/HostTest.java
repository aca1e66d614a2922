/*
 * Exercises the host that engine screens call into, on a started MainActivity, one area per test:
 * typed local storage, the screen history, language, store links and small system calls, the
 * player id and sign-in callbacks, HTTP posts, the busy overlay, digit extraction in BigInteger,
 * button font fitting and cached resources. Most checks read Android state through Robolectric
 * shadows after idling the main looper, because UI changes from the host reach the views there.
 * Tests that change the default Locale have it put back afterwards, so later tests start from the
 * same language.
 */
package com.pelvavik.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvavik.MainActivity;
import com.pelvavik.android.kropki.puzzle.R;
import com.pelvavik.kropki.MainMenu;
import com.pelvavik.kropki.Rules;
import com.pelvavik.kropki.SelectLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The public calls of uHost and MainActivity, on the running app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HostTest {
	/**
	 * Captured when the test instance is created, before the test body runs, so that restoreLocale
	 * can put it back.
	 */
	final Locale savedLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private static boolean keepsScreenOn(Activity a) {
		// True when the keep-screen-on bit is set in the window's flags.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void storageRoundTripsEachKindAndDefaultsForMissingKeys() {
		uHost host = new AppDriver().host();
		host.localStorage_setStringItem("s", "a \"b\"");
		assertEquals("a \"b\"", host.localStorage_getStringItem("s"));
		// getItem gives the stored text wrapped in one more pair of quotes, with the inner quotes
		// left as they are.
		assertEquals("\"a \"b\"\"", host.localStorage_getItem("s"));
		host.localStorage_setIntItem("i", -7);
		host.localStorage_setFloatItem("f", 1.5f);
		host.localStorage_setBooleanItem("b", true);
		host.localStorage_setStringItem("n", "12");
		assertEquals(-7, host.localStorage_getIntItem("i"));
		assertEquals(1.5f, host.localStorage_getFloatItem("f"), 0f);
		assertTrue(host.localStorage_getBooleanItem("b"));
		// A number stored as text is read back as an int.
		assertEquals(12, host.localStorage_getIntItem("n"));
		host.localStorage_setBooleanItem("b", false);
		// With an explicit default, the stored false still wins.
		assertFalse(host.localStorage_getBooleanItem("b", true));

		assertNull(host.localStorage_getStringItem("x"));
		// Missing keys give null for text, 0 for numbers, and false or the given default for
		// booleans.
		assertEquals(0, host.localStorage_getIntItem("x"));
		assertEquals(0f, host.localStorage_getFloatItem("x"), 0f);
		assertFalse(host.localStorage_getBooleanItem("x"));
		assertTrue(host.localStorage_getBooleanItem("x", true));

		host.localStorage_removeItem("i");
		assertEquals(0, host.localStorage_getIntItem("i"));
		// Removing one key leaves the others in place; clear then removes them all.
		assertEquals("12", host.localStorage_getStringItem("n"));
		host.localStorage_clear();
		assertNull(host.localStorage_getItem("n"));
	}

	@Test
	public void navigationKeepsHistoryGoesBackToNewScreensAndFinishesAtTheStart() {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		Screen menu = app.screen();
		host.OpenActivity(SelectLevel.class);
		Screen select = app.screen();
		host.OpenActivity(Rules.class);
		// Each opened screen is laid out to the full width of the view.
		assertEquals(app.view.getWidth(), app.screen().getComputedWidth(true));
		host.CloseActivity();
		// Going back builds a new instance of the previous screen's class rather than reusing the
		// old object.
		assertTrue(app.screen() instanceof SelectLevel && app.screen() != select);
		host.CloseActivity();
		assertTrue(app.screen() instanceof MainMenu && app.screen() != menu);
		// ReloadActivity replaces the current screen with a fresh one of the same class, laid out
		// to the full height of the view.
		host.ReloadActivity();
		assertTrue(app.screen() instanceof MainMenu);
		assertEquals(app.view.getHeight(), app.screen().getComputedHeight(true));
		host.OpenActivity(SelectLevel.class);
		// With true the history before Rules is dropped, so closing it has nowhere to go: the
		// activity finishes while Rules stays shown.
		host.OpenActivity(Rules.class, true);
		assertFalse(app.activity.isFinishing());
		host.CloseActivity();
		assertTrue(app.screen() instanceof Rules);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void languageSettersChangeLocaleAndStoreIt() {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("en", host.getCurrentLanguage());

		// setCurrent sets the default Locale, the locale in the activity's resource configuration
		// and the languagePref preference.
		MainActivity.setCurrent("de", app.activity);
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", app.activity.getResources().getConfiguration().locale.getLanguage());
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app.activity).getString("languagePref", null));
		// Without an activity the call changes nothing.
		MainActivity.setCurrent("fr", null);
		assertEquals("de", Locale.getDefault().getLanguage());

		// A configuration change re-applies the stored language.
		Locale.setDefault(Locale.ENGLISH);
		// With the default reset to English, the configuration change reads languagePref and
		// applies German again.
		app.activity.onConfigurationChanged(new Configuration(app.activity.getResources().getConfiguration()));
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", host.getCurrentLanguage());

		// The host's setter has the same effects as setCurrent with its activity.
		host.setCurrentLanguage("fr");
		assertEquals("fr", Locale.getDefault().getLanguage());
		assertEquals("fr", app.activity.getResources().getConfiguration().locale.getLanguage());
		Locale.setDefault(Locale.ENGLISH);
		// getCurrentLanguage reports the stored language, not the default Locale that was just
		// reset.
		assertEquals("fr", host.getCurrentLanguage());
	}

	@Test
	public void storeLinksAndAppCalls() {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		// Rating opens the store app's details page for this app's package.
		host.RateButtonPressed();
		Intent market = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelvavik.android.kropki.puzzle", market.getDataString());

		// Without a store app the web page opens instead.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// From here startActivity fails for any intent that nothing can handle; the only filter
		// added is for https views, so the page the host starts is the https one.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		host.OpenMarketApp("org.example.other", null);
		assertEquals("https://play.google.com/store/apps/details?id=org.example.other",
				shadowOf(app.activity).getNextStartedActivity().getDataString());

		assertEquals("2.0", host.getAppVersionName());
		assertEquals("AUTO", host.GetAppScreenOrientation());
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		String now = host.GetCurrentTimeFormated("yyyy-MM-dd HH:mm");
		// The minute may roll over during the call, so the minute before or after it is accepted.
		assertTrue(now, now.equals(before) || now.equals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		host.ShowToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());

		// On, off, on again: each change is posted, hence the idle before the window flag is read.
		for (boolean on : new boolean[]{true, false, true}) {
			host.KeepScreenOn(on);
			AppDriver.idle();
			assertEquals(on, keepsScreenOn(app.activity));
		}
		host.Exit();
		assertTrue(app.activity.isFinishing());
		// Destroying the activity clears the flag although it was last set on.
		app.controller.pause().stop().destroy();
		assertFalse(keepsScreenOn(app.activity));
	}

	@Test
	public void playerIdIsStoredAndReadOnce() {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		host.SetUserUID("P1");
		assertEquals("P1", host.GetUserUID());
		assertEquals("P1", host.localStorage_getStringItem("PLAYER_UID"));

		uHost other = new AppDriver().host();
		assertEquals("P1", other.GetUserUID());
		other.localStorage_setStringItem("PLAYER_UID", "P2");
		// GetUserUID keeps the value it read first, so a later write to PLAYER_UID in storage is
		// not picked up.
		assertEquals("P1", other.GetUserUID());

		// md5 gives the digest as 32 uppercase hexadecimal digits.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", MainActivity.md5(""));
		assertEquals("0CC175B9C0F1B6A831C399E269772661", MainActivity.md5("a"));
		// Reported as not available in this environment.
		assertFalse(host.isGoogleAuthAvailable());
	}

	@Test
	public void emailCallbacksRunOnceInOrderOnlyForAnOkResultWithAName() {
		AppDriver app = new AppDriver();
		MainActivity a = app.activity;
		List<String> calls = new ArrayList<String>();
		a.addEmailCallback(e -> calls.add("1:" + e));
		// A callback that throws does not stop the ones after it.
		a.addEmailCallback(e -> { throw new IllegalStateException(); });
		a.addEmailCallback(e -> calls.add("3:" + e));
		Intent named = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "a@b.c");
		// Request code 2, a cancel, and an OK without an account name must each be ignored.
		shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, named);
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_CANCELED, named);
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		assertTrue(calls.isEmpty());
		// Callbacks run in the order they were added, each with the account name.
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, named);
		assertEquals("[1:a@b.c, 3:a@b.c]", calls.toString());
		// A second matching result runs nothing, so callbacks are removed once they have run.
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, named);
		assertEquals(2, calls.size());
	}

	@Test
	public void httpPostCallsSuccessWithTheReplyAndFailWithTheErrorStatus() throws Exception {
		uHost host = new AppDriver().host();
		String url = "https://sync-host.example/apps/kropki/sync";
		Object[] ok = new Object[2], bad = new Object[2], down = new Object[2];
		String body = "{\"player\":\"h" + System.nanoTime() + "\",\"won\":[[0,1],[],[],[],[],[1]]}";
		// Three posts run at once; each one records its code and body so the loop below can wait
		// for all of them.
		host.httpPost(url, body.getBytes(StandardCharsets.UTF_8), "application/json",
				(c, b) -> { ok[0] = c; ok[1] = b == null ? null : new String(b, StandardCharsets.UTF_8); },
				(c, b) -> ok[0] = "fail " + c);
		host.httpPost(url, "nope".getBytes(StandardCharsets.UTF_8), "application/json",
				(c, b) -> bad[0] = "success " + c,
				(c, b) -> { bad[0] = c; bad[1] = b == null ? null : new String(b, StandardCharsets.UTF_8); });
		// Nothing listens there: a failure without a status or body.
		host.httpPost("https://127.0.0.3:9/", new byte[0], "application/json",
				(c, b) -> down[0] = "success " + c, (c, b) -> { down[0] = c; down[1] = b; });
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for all three outcomes, idling so that callbacks delivered to
		// the main looper run.
		while ((ok[0] == null || bad[0] == null || down[0] == null) && System.currentTimeMillis() < end) {
			AppDriver.idle();
			Thread.sleep(20);
		}
		assertEquals(200, ok[0]);
		// The reply body is the won array the server holds for this new player, the same as the
		// one that was sent.
		assertEquals("[[0,1],[],[],[],[],[1]]", ok[1]);
		assertEquals(400, bad[0]);
		// A body that is not JSON is refused with 400 and an error text in the body.
		assertTrue(String.valueOf(bad[1]), String.valueOf(bad[1]).contains("error"));
		// A connection failure reports code 0 and no body.
		assertEquals(0, down[0]);
		assertNull(down[1]);
	}

	@Test
	public void busyIndicatorShowsTextFromAnyThreadAndHides() throws Exception {
		AppDriver app = new AppDriver();
		View busy = app.activity.findViewById(R.id.busy_indicator);
		assertEquals(View.INVISIBLE, busy.getVisibility());
		// Called from a worker thread; the change reaches the views only after the main looper
		// runs.
		Thread t = new Thread(() -> app.activity.ShowBusyIndicator("Loading"));
		t.start();
		t.join();
		AppDriver.idle();
		assertEquals(View.VISIBLE, busy.getVisibility());
		assertEquals("Loading", ((TextView)app.activity.findViewById(R.id.busy_indicator_text)).getText().toString());
		app.activity.HideBusyIndicator();
		AppDriver.idle();
		assertEquals(View.INVISIBLE, busy.getVisibility());
	}

	@Test
	public void bigIntegerPopsDigitsOfALittleEndianNumber() {
		// Bytes are least significant first, so 0x2C, 0x01 is 300. ExtractValue(7) divides in
		// place and returns the remainder: 300 gives 6 and leaves 42, 42 gives 0 and leaves 6,
		// then come 6 and 0.
		BigInteger n = new BigInteger(new byte[]{0x2C, 0x01});
		assertEquals("6060", "" + n.ExtractValue(7) + n.ExtractValue(7) + n.ExtractValue(7) + n.ExtractValue(7));
		// 0xFF plus a 1 in the ninth byte is 2^64 + 255; the trailing zero byte adds nothing.
		BigInteger big = new BigInteger(new byte[]{(byte)0xFF, 0, 0, 0, 0, 0, 0, 0, 1, 0});
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 20; i++)
			digits.insert(0, big.ExtractValue(10));
		assertEquals("18446744073709551871", digits.toString());
		BigInteger highBit = new BigInteger(new byte[]{0, (byte)0x80}); // unsigned: 32768
		// The top bit of a byte is not a sign here: 32768 pops as 8, 6, 7, 2, 3.
		assertEquals("86723", "" + highBit.ExtractValue(10) + highBit.ExtractValue(10) + highBit.ExtractValue(10) + highBit.ExtractValue(10) + highBit.ExtractValue(10));
	}

	@Test
	public void buttonFontShrinksUntilTheTextFitsNinetyPercent() {
		new AppDriver();
		Canvas g = new Canvas(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 100, android.graphics.Bitmap.Config.ARGB_8888)));
		Button wide = new Button("Sign in", 0, 0, 300, 80, null);
		wide.Draw(g, true);
		// A label that fits keeps the largest size, 28.
		assertEquals(28f, wide.computedFontSize, 0f);
		Button narrow = new Button("A rather long label", 0, 0, 100, 80, null);
		narrow.Draw(g, true);
		// The size is the largest whole size at which the text fits in 90 of the 100 pixels; the
		// next line shows that one size more no longer fits.
		assertTrue(narrow.computedFontSize < 28 && g.measureText("A rather long label", narrow.font) <= 90);
		narrow.font.setSize(narrow.computedFontSize + 1);
		assertTrue(g.measureText("A rather long label", narrow.font) > 90);
		Button none = new Button("Text", 0, 0, 0, 80, null);
		none.Draw(g, true);
		// With zero width nothing can fit, and the size is reported as -1.
		assertEquals(-1f, none.computedFontSize, 0f);
	}

	@Test
	public void resourcesLoadEachFontAndImageOnce() {
		new AppDriver();
		Font a = AppResources.getFont(AppResources.Fonts.russo), b = AppResources.getFont(AppResources.Fonts.russo);
		// Each call returns a new Font, but the typeface behind it is loaded once and shared.
		assertNotSame(a, b);
		assertSame(a.textpaint.getTypeface(), b.textpaint.getTypeface());
		assertNotSame(a.textpaint.getTypeface(), AppResources.getDefaultFont().textpaint.getTypeface());
		Bitmap img = AppResources.getImage(Images.back);
		assertNotNull(img);
		// Images are cached, so the same Bitmap object comes back.
		assertSame(img, AppResources.getImage(Images.back));
	}
}
