/*
 * Runs whole app instances against the sync server and checks the stored progress afterwards. Won
 * levels are kept per player and size as flag arrays, read and written through Helpers;
 * App.SyncGame sends them and merges the reply back, and each request's outcome is read from the
 * app's log lines. AppDriver instances in one test share the same local storage, so a second
 * device is imitated by clearing that storage and storing the player again before starting it.
 * Player ids carry System.nanoTime so that each run begins with a player the server has not seen.
 */
package com.pelvavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.pelvavik.android.kropki.puzzle.R;
import com.pelvavik.engine.AppDriver;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.uHost;
import com.pelvavik.kropki.App;
import com.pelvavik.kropki.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.function.BooleanSupplier;

/**
 * Sign in, progress sync against the HTTPS sync stand-in (stubs/sync), and the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncAndSignInTest {
	/**
	 * Intent action the sign-in button starts for the account chooser; the tests compare the
	 * started intent with it.
	 */
	static final String PICKER = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	/**
	 * Polls for up to ten seconds and runs the main looper's queued work before every check so
	 * that replies delivered there are processed. It returns false instead of failing so that each
	 * caller can assert with its own message.
	 */
	private static boolean await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			AppDriver.idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Counts log lines under the Kropki tag that begin with the HTTP prefix followed by what. With
	 * an empty what every HTTP line counts, which is how a test proves that no request went out at
	 * all.
	 */
	private static long replies(String what) {
		return ShadowLog.getLogsForTag("Kropki").stream().filter(l -> l.msg.startsWith("HTTP : " + what)).count();
	}

	/**
	 * Sets the flags of the given levels and writes the whole array back, so flags that are
	 * already set stay set; the tests pass null as the player for guest progress.
	 */
	private static void win(uHost host, String player, String size, int... levels) {
		int[] won = Helpers.GetWonGames(host, player, size);
		for (int l : levels)
			won[l] = 1;
		Helpers.SetWonGames(host, player, size, won);
	}

	private static int won(uHost host, String player, String size, int level) {
		return Helpers.GetWonGames(host, player, size)[level];
	}

	/**
	 * Each flag is 0 or 1 here, so the sum is the number of won levels of that size.
	 */
	private static int wonCount(uHost host, String player, String size) {
		return java.util.Arrays.stream(Helpers.GetWonGames(host, player, size)).sum();
	}

	/**
	 * Reads the current screen's private signInButton field by reflection; it throws
	 * NoSuchFieldException when the screen has no such field, so it is only called while the main
	 * menu shows.
	 */
	private static Component signInButton(AppDriver app) throws Exception {
		java.lang.reflect.Field f = app.screen().getClass().getDeclaredField("signInButton");
		f.setAccessible(true);
		return (Component)f.get(app.screen());
	}

	/**
	 * Which of two saves counts as further follows the number of moves on this stack: at level 3
	 * of the merge test both sides hold one move with different values, and the player's save is
	 * kept.
	 */
	private static Stack<Long> undo(long... moves) {
		Stack<Long> s = new Stack<Long>();
		for (long m : moves)
			s.push(m);
		return s;
	}

	@Test
	public void twoDevicesOfOnePlayerEndWithTheUnionOfWonLevels() throws Exception {
		// A fresh player id, so no earlier state on the server can leak into the union checked
		// below.
		String id = "sync" + System.nanoTime();
		AppDriver one = new AppDriver();
		uHost h1 = one.host();
		h1.SetUserUID(id);
		win(h1, id, "4x4", 0);
		win(h1, id, "9x9", 999);
		App.SyncGame(h1);
		// Exactly one 200 reply, after which device 1's flags (4x4 level 0 and 9x9 level 999) are
		// on the server.
		assertTrue("device 1 got no reply", await(() -> replies("onSuccess = 200") == 1));

		// Device 2: its own storage with the player stored; the start of the app syncs.
		h1.localStorage_clear();
		// The shared storage now holds only the player and a 5x5 win, which is what a second
		// device would start with.
		h1.localStorage_setStringItem("PLAYER_UID", id);
		win(h1, id, "5x5", 3);
		AppDriver two = new AppDriver();
		uHost h2 = two.host();
		// Constructing the driver starts the app, and the sync at start must bring in 4x4 level 0
		// without any call from here.
		assertTrue("start did not sync", await(() -> won(h2, id, "4x4", 0) == 1));
		assertEquals(1, won(h2, id, "9x9", 999));
		assertEquals(1, won(h2, id, "5x5", 3));
		// Three wins in total: exactly the union of both devices, with no extra flags.
		assertEquals(3, wonCount(h2, id, "4x4") + wonCount(h2, id, "5x5") + wonCount(h2, id, "9x9"));

		// Device 1 again with its own flags: it gets device 2's level too.
		h1.localStorage_clear();
		win(h1, id, "4x4", 0);
		win(h1, id, "9x9", 999);
		// Device 1's storage is rebuilt without the 5x5 win, so that level can only come from the
		// server's copy.
		App.SyncGame(h1);
		assertTrue("device 1 did not get device 2's level", await(() -> won(h1, id, "5x5", 3) == 1));
		assertEquals(3, wonCount(h1, id, "4x4") + wonCount(h1, id, "5x5") + wonCount(h1, id, "9x9"));
		// Sizes that neither device touched stay empty.
		assertEquals(0, wonCount(h1, id, "6x6") + wonCount(h1, id, "7x7") + wonCount(h1, id, "8x8"));
	}

	@Test
	public void syncSendsNothingWithoutPlayerKeepsLocalWinsAndOnlyLogsErrors() throws Exception {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		// A guest win with no player id stored; the sync must send nothing.
		win(host, null, "4x4", 1);
		App.SyncGame(host);
		// No reply can be awaited here, so the test waits a fixed time and then runs queued work
		// once before counting.
		Thread.sleep(1500);
		AppDriver.idle();
		assertEquals("sent without a player", 0, replies(""));

		// A level won while the request is under way stays won whatever the reply says.
		String id = "keep" + System.nanoTime();
		host.SetUserUID(id);
		win(host, id, "6x6", 2);
		App.SyncGame(host);
		// Set after SyncGame returned but before its reply arrived. The reply knows only level 2,
		// yet level 7 must survive the merge.
		win(host, id, "6x6", 7);
		assertTrue(await(() -> replies("onSuccess = 200") == 1));
		assertEquals(1, won(host, id, "6x6", 7));
		// Two wins: the level 2 that was sent and the late level 7.
		assertEquals(2, wonCount(host, id, "6x6"));

		// An empty player id is refused by the server: the error is only logged.
		host.SetUserUID("");
		App.SyncGame(host);
		// The server answers 400 and only the failure is recorded; the guest's 4x4 flag set at the
		// start is untouched.
		assertTrue(await(() -> replies("onFailure = 400") == 1));
		assertEquals(1, wonCount(host, null, "4x4"));
		assertEquals(1, won(host, null, "4x4", 1));
	}

	@Test
	public void signInMakesTheAccountThePlayerMergesGuestProgressAndSyncs() throws Exception {
		String email = "p" + System.nanoTime() + "@b.c";
		// The player id is the md5 of the account name, so the test can predict it before signing
		// in.
		String id = MainActivity.md5(email);
		AppDriver app = new AppDriver();
		uHost host = app.host();
		// The server already knows 4x4 level 7 of this player from another device.
		int[] seeded = new int[1];
		// Posts straight to the server to seed 4x4 level 7 for this player, as another device
		// would have done; both callbacks write their code into the same slot.
		host.httpPost("https://sync-host.example/apps/kropki/sync",
				("{\"player\":\"" + id + "\",\"won\":[[0,7,1],[],[],[],[],[]]}").getBytes(StandardCharsets.UTF_8),
				"application/json", (c, b) -> seeded[0] = c, (c, b) -> seeded[0] = c);
		assertTrue(await(() -> seeded[0] == 200));
		// A guest win made before signing in, which must be carried over to the account.
		win(host, null, "4x4", 1);

		Component signIn = signInButton(app);
		app.tap(signIn);
		ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
		assertNotNull("no account picker", picker);
		assertEquals(PICKER, picker.intent.getAction());
		// The chooser is started for a result under request code 1; results under other codes are
		// ignored, as HostTest shows.
		assertEquals(1, picker.requestCode);

		// Cancelled, or OK without a name: nothing changes.
		shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		// A cancel and an OK without an account name both leave the guest in place and the button
		// shown.
		shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		assertNull(host.GetUserUID());
		assertTrue(signIn.isVisible());

		shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
		// An OK that carries the name signs in: its md5 becomes the player id, is stored, and the
		// button hides.
		assertEquals(id, host.GetUserUID());
		assertEquals(id, host.localStorage_getStringItem("PLAYER_UID"));
		assertFalse(signIn.isVisible());
		// The guest win is merged at once; level 7 arrives only with the sync reply, so it is
		// awaited.
		assertEquals(1, won(host, id, "4x4", 1));
		assertTrue("the sync reply did not arrive", await(() -> won(host, id, "4x4", 7) == 1));
		assertEquals(2, wonCount(host, id, "4x4"));
		// A new driver starts the app again from the same storage, where the stored player keeps
		// the button hidden.
		assertFalse("a restart offers Sign in again", signInButton(new AppDriver()).isVisible());
	}

	@Test
	public void mergeProfilesJoinsWinsAndCopiesTheFurtherGuestSaves() throws Exception {
		AppDriver app = new AppDriver();
		uHost host = app.host();
		String p = "merge";
		win(host, null, "7x7", 1);
		win(host, p, "7x7", 2);
		// Per-level flags for levels 0..5 of each profile; all other levels stay 0.
		int[] guest = new int[Helpers.TotalLevels], player = new int[Helpers.TotalLevels];
		// Level 0: only the guest has a save. 1: guest further. 2: player further. 3: tie.
		// 4: player flagged in progress without a save. 5: guest flagged without a save.
		Helpers.SaveGame(host, null, "7x7", 0, null, "g0", undo(1));
		Helpers.SaveGame(host, null, "7x7", 1, null, "g1", undo(1, 2, 3));
		Helpers.SaveGame(host, p, "7x7", 1, null, "p1", undo(1));
		Helpers.SaveGame(host, null, "7x7", 2, null, "g2", undo(1));
		Helpers.SaveGame(host, p, "7x7", 2, null, "p2", undo(1, 2));
		Helpers.SaveGame(host, null, "7x7", 3, null, "g3", undo(1));
		Helpers.SaveGame(host, p, "7x7", 3, null, "p3", undo(2));
		Helpers.SaveGame(host, null, "7x7", 4, null, "g4", undo(1));
		guest[0] = guest[1] = guest[2] = guest[3] = guest[4] = guest[5] = 1;
		player[1] = player[2] = player[3] = player[4] = 1;
		Helpers.SetInProgressGames(host, null, "7x7", guest);
		Helpers.SetInProgressGames(host, p, "7x7", player);

		// Merges the guest (null) into player p. Won flags are joined, each save goes to whichever
		// side holds more undo moves (a tie keeps the player's), and a level flagged in progress
		// with no save on either side is dropped.
		App.MergeProfiles(host, null, p);
		assertEquals(1, won(host, p, "7x7", 1));
		assertEquals(1, won(host, p, "7x7", 2));
		assertEquals(2, wonCount(host, p, "7x7"));
		String[] fields = {"g0", "g1", "p2", "p3", "g4"};
		for (int k = 0; k < 5; k++)
			assertEquals(fields[k], Helpers.GetSavedGame(host, p, "7x7", k).field);
		int[] inp = Helpers.GetInProgressGames(host, p, "7x7");
		// Level 5 reads 0 because the guest flagged it without a save; level 4 stays because the
		// guest's save g4 was copied over.
		assertEquals("1,1,1,1,1,0", inp[0] + "," + inp[1] + "," + inp[2] + "," + inp[3] + "," + inp[4] + "," + inp[5]);
		assertNull(Helpers.GetSavedGame(host, p, "7x7", 5));
	}

	@Test
	public void signInWithoutAPickerAppSaysSoInAToast() throws Exception {
		AppDriver app = new AppDriver();
		// From here startActivity fails for any intent that no installed activity can take, as on
		// a device without the chooser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.tap(signInButton(app));
		assertEquals(app.activity.getString(R.string.main_menu_sign_in_failed), ShadowToast.getTextOfLatestToast());
		// No chooser was started and nothing about the player changed.
		assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
		assertNull(app.host().GetUserUID());
		assertTrue(signInButton(app).isVisible());
	}

	@Test
	public void adBannerLoadsAfterInitializationAndFollowsPauseAndResume() throws Exception {
		AppDriver app = new AppDriver();
		AdView ad = app.activity.findViewById(R.id.adView3);
		// The banner stays hidden until initialization completes and an ad loads, which needs the
		// looper's clock moved forward.
		assertEquals(View.GONE, ad.getVisibility());
		AppDriver.advance(1000);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ad.getText().toString());
		// The request asks for ads rated G through the AdMob network extras.
		assertEquals("G", ad.lastRequest.networkExtras.get(AdMobAdapter.class).getString("max_ad_content_rating"));
		app.controller.pause();
		// Pause and resume of the activity are passed on to the banner.
		assertTrue(ad.paused);
		app.controller.resume();
		assertFalse(ad.paused);
	}
}
