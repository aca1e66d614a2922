/*
 * Keeps a device's puzzle progress in step with a remote sync service, and fetches bonus level
 * sections and rating positions from it. Each entry point posts JSON through host.httpPost. Sync
 * and bonus work runs on a BackgroundWorker, guarded by two static name sets so that only one job
 * per game name, or per the shared "puzzler" key, runs at a time. Outgoing progress is read
 * through PuzzleHelpers and compressed by PackStateArray; answers are expanded by UnpackStateArray
 * and UnpackTimes and merged back so that a level stays won once either side has won it, and the
 * smaller nonzero time is kept. WipeProgress and MergeProfiles rewrite stored progress locally
 * with the same helpers.
 */
package com.pelvavik.engine.puzzles;

import CS.System.ActionVoid;
import CS.System.Array;
import CS.System.Collections.Generic.Dictionary;
import CS.System.Collections.Generic.HashSet;
import CS.System.Collections.Generic.KeyValuePair;
import CS.System.Collections.Generic.List;
import CS.System.Collections.Generic.ListOfInt;
import CS.System.Guid;
import CS.System.Linq;
import CS.System.Math;
import CS.System.Text.Encoding;

import com.pelvavik.engine.AndroidUtils;
import com.pelvavik.engine.BackgroundWorker;
import com.pelvavik.engine.JsonConverter;
import com.pelvavik.engine.Log;
import com.pelvavik.engine.iHost;
import com.pelvavik.engine.uHelpers;

import java.lang.reflect.Type;

/**
 * All members are static, and the only shared state is the two in-flight name sets at the bottom;
 * each guarded method locks a set before reading or changing it.
 */
public class PuzzleServer {
    /**
     * Downloads the bonus level sections the device does not yet hold, one POST per missing
     * section, on a background worker. A second call for the same gameName while one is running
     * returns at once. A response is stored only if it parses as a non-empty array of string
     * arrays whose first row is non-empty, and SaveBonusSection receives the raw response bytes
     * rather than the parsed array.
     */
    public static void LoadBonusLevels(iHost host, PuzzleGameID gameId, String gameName) {
        boolean willExit = false;
        // The check and the add sit in one lock, so two callers cannot both find the name absent
        // and both start a download; the return itself happens after the lock is released.
        synchronized (isBonusLevelsLoading) {
            if (isBonusLevelsLoading.contains(gameName)) {
                willExit = true;
            } else {
                isBonusLevelsLoading.add(gameName);
            }
        }
        if (willExit) {
            return;
        }

        // The first lambda is the background body; the second argument is an empty lambda.
        BackgroundWorker worker = new BackgroundWorker(
                () -> {
                    try {
                        String playerUid = host.GetUserUID();
                        // The section count is the available bonus level count rounded to the
                        // nearest thousand, plus one: 0 levels gives (0+500)/1000+1 = 1 section,
                        // 1499 gives 1999/1000+1 = 2, and 1500 gives 2000/1000+1 = 3. Section
                        // indexes then run from 0 to bonusSections-1.
                        int bonusSections = (PuzzleHelpers.GetAvailableBonusLevelsCount(host, gameId, playerUid) + 500) / 1000 + 1;
                        for (int i = 0; i < bonusSections; i++) {
                            // Sections already stored are skipped, so repeated calls request only
                            // the sections still missing.
                            if (!PuzzleHelpers.IsBonusSectionExists(host, gameName, i)) {
                                Dictionary<String, Object> requestObj = new Dictionary<String, Object>();
                                requestObj.Add("player", playerUid);
                                requestObj.Add("game", gameName);
                                requestObj.Add("section", i);
                                byte[] request = JsonConverter.ToBytes(requestObj);
                                // The loop variable is copied into a final local so that the
                                // success lambda can capture the section index it saves under.
                                final int k = i;
                                host.httpPost("https://puzzle-sync.example/apps/" + gameName + "/getBonus",
                                        request, "application/json",
                                        (responseCode, response) -> {
                                            Log.DebugLine("getBonus HTTP : onSuccess (" + gameName + ") = " + responseCode);
                                            // A null body is ignored, and so is a body that fails
                                            // to parse; nothing is retried here, and nothing is
                                            // stored for that section.
                                            if (response != null) {
                                                try {
                                                    String responseString = Encoding.UTF8.GetString(response);
                                                    String[][] bonusLevels = JsonConverter.FromString(String[][].class, responseString);
                                                    // This shape check keeps empty or malformed answers
                                                    // out of storage. It parses the string only to check
                                                    // it, and the original bytes are what get saved.
                                                    if ((bonusLevels != null) && (bonusLevels.length > 0) && (bonusLevels[0].length > 0)) {
                                                        PuzzleHelpers.SaveBonusSection(host, gameName, k, response);
                                                    }
                                                } catch (Exception ei) {
                                                }

                                            }
                                        },
                                        (responseCode, response) -> {
                                            // Failures are only logged, and nothing is stored for
                                            // the section.
                                            Log.DebugLine("getBonus HTTP : onFailure (" + gameName + ") = " + responseCode);
                                        }
                                );
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not the body threw, because the catch above swallows every
                    // exception; without it the name would stay in the set and every later
                    // download for this game would return early. The name is cleared once the loop
                    // has issued its requests, and this step does not itself wait for their
                    // callbacks.
                    synchronized (isBonusLevelsLoading) {
                        isBonusLevelsLoading.Remove(gameName);
                    }
                },
                () -> {
                });
        worker.Start();
    }

    /**
     * Fetches the bonus rating position and total for the signed-in player, or for the stored
     * guest id when there is no user UID, and caches both in local storage under the game name.
     * onValidUser runs after the answer is stored, and also when there is neither a UID nor a
     * guest id, in which case no request is sent. onFailure runs for a null body, an unparsable
     * body, or an HTTP failure.
     */
    public static void RefreshRating(iHost host, String gameName, ActionVoid onValidUser, ActionVoid onFailure) {
        String playerUid = host.GetUserUID();
        if (playerUid == null) {
            // Falls back to the per-game guest id that SyncGameForGuest creates and stores under
            // gameName + "_guestId".
            playerUid = host.localStorage_getStringItem(gameName + "_guestId");
        }
        // With no identity at all there is nothing to look up, and the method reports success
        // rather than failure.
        if (playerUid == null) {
            onValidUser.Invoke();
            return;
        }
        Dictionary<String, Object> requestObj = new Dictionary<String, Object>();
        requestObj.Add("player", playerUid);
        requestObj.Add("game", gameName);
        byte[] request = JsonConverter.ToBytes(requestObj);
        host.httpPost("https://puzzle-sync.example/apps/" + gameName + "/getRating",
                request, "application/json",
                (responseCode, response) -> {
                    Log.DebugLine("getRating HTTP : onSuccess (" + gameName + ") = " + responseCode);
                    if (response != null) {
                        // An exception from parsing, from storing, or from onValidUser itself
                        // lands in the empty catch and then falls through to onFailure, so
                        // onFailure can follow onValidUser in that case.
                        try {
                            String responseString = uHelpers.BytesToString(response);
                            Log.DebugLine("HTTP : " + responseString);
                            UserRatingAnswer userRatingAnswer = JsonConverter.FromString(UserRatingAnswer.class, responseString);
                            host.localStorage_setIntItem(gameName + "_bonusRatingPosition", userRatingAnswer.bonusPosition);
                            host.localStorage_setIntItem(gameName + "_bonusRatingTotal", userRatingAnswer.bonusTotal);
                            onValidUser.Invoke();
                            // This return stops onFailure below from also running after a
                            // successful update.
                            return;
                        } catch (Exception e) {
                        }

                    }
                    onFailure.Invoke();
                },
                (responseCode, response) -> {
                    Log.DebugLine("getRating HTTP : onFailure (" + gameName + ") = " + responseCode);
                    onFailure.Invoke();
                }
        );
    }
    /**
     * Uploads this game's local progress and merges the server's answer back, on a background
     * worker. Paid games go through the multi-game puzzler endpoint; free games use a per-game
     * endpoint guarded by gameName in isGameSyncing. diffNames and totalLevels need at least six
     * entries, one per difficulty, because indexes 0 to 5 are read directly.
     */
    public static void SyncGame(iHost host, boolean isPaid, PuzzleGameID gameId, String gameName, int appRunDaysCounter,
                                String[] diffNames, int[] totalLevels, boolean doCreateAccount) {

        // The paid path wraps the single game in a one-entry dictionary and relies on
        // SyncGamePuzzler's own guard under "puzzler". A paid sync therefore shares one slot with
        // any puzzler sync of other games.
        if (isPaid) {
            Dictionary<PuzzleGameID, PuzzleGame> games = new Dictionary<PuzzleGameID, PuzzleGame>();
            games.Add(gameId, new PuzzleGame(null, null, gameName, diffNames, totalLevels));
            SyncGamePuzzler(host, games, doCreateAccount);
            return;
        }

        boolean willExit = false;
        // The same check-then-add under one lock as LoadBonusLevels, here on the sync set.
        synchronized (isGameSyncing) {
            if (isGameSyncing.contains(gameName)) {
                willExit = true;
            } else {
                isGameSyncing.add(gameName);
            }
        }
        if (willExit) {
            return;
        }

        BackgroundWorker worker = new BackgroundWorker(
                () -> {
                    try {

                        String playerUid = host.GetUserUID();
                        // With no user UID the guest sync runs inline on this worker thread. The
                        // name must be released here, because the return skips the release at the
                        // end of the lambda.
                        if (playerUid == null) {
                            SyncGameForGuest(host, isPaid, gameId, gameName, appRunDaysCounter, diffNames, totalLevels);
                            synchronized (isGameSyncing) {
                                isGameSyncing.Remove(gameName);
                            }
                            return;
                        }
                        // The request is a loose dictionary serialised by JsonConverter, so each
                        // key becomes a JSON field of the same name.
                        Dictionary<String, Object> requestObj = new Dictionary<String, Object>();

                        requestObj.Add("doCreateAccount", doCreateAccount);
                        requestObj.Add("player", playerUid);
                        requestObj.Add("game", gameName);
                        requestObj.Add("isPaid", isPaid);
                        // The store name and the app-run day count are sent as given. rpressed and
                        // showErrorOption come from storage keys that carry no game prefix, so
                        // every game sends the same values.
                        requestObj.Add("store", host.getCurrentStore().ToString());
                        requestObj.Add("days", appRunDaysCounter);
                        requestObj.Add("rpressed", host.localStorage_getBooleanItem("userPressedRateButton"));
                        requestObj.Add("showErrorOption", host.localStorage_getIntItem("showErrorOption"));
                        // A stored guest id for this game is added only when it is non-empty;
                        // otherwise the field is left out of the JSON.
                        String guestId = host.localStorage_getStringItem(gameName + "_guestId");
                        if (!AndroidUtils.IsNullOrEmpty(guestId)) {
                            requestObj.Add("guestid", guestId);
                        }
                        // The wipe field is sent on every sync until an answer reports wiped,
                        // because the flag is cleared only in the success handler below.
                        if (host.localStorage_getBooleanItem(gameName + "_isWipeRequested", false)) {
                            requestObj.Add("doWipeProgress", true);
                        }

                        // Won flags for the six difficulties are sent run-length packed, in
                        // difficulty order, using the encoding defined by PackStateArray at the
                        // end of this class.
                        List<ListOfInt> won = new List<ListOfInt>();
                        int[] won0 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[0], totalLevels[0]);
                        int[] won1 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[1], totalLevels[1]);
                        int[] won2 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[2], totalLevels[2]);
                        int[] won3 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[3], totalLevels[3]);
                        int[] won4 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[4], totalLevels[4]);
                        int[] won5 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[5], totalLevels[5]);
                        won.Add(PackStateArray(won0));
                        won.Add(PackStateArray(won1));
                        won.Add(PackStateArray(won2));
                        won.Add(PackStateArray(won3));
                        won.Add(PackStateArray(won4));
                        won.Add(PackStateArray(won5));
                        requestObj.Add("won", won);
                        // Bonus won flags come from their own store, whose length is not tied to
                        // totalLevels. bwon is kept unpacked because the bonus times loop further
                        // down uses it.
                        int[] bwon = PuzzleHelpers.GetBonusWonGames(gameId, host, playerUid);
                        requestObj.Add("bwon", PackStateArray(bwon));
                        List<ListOfInt> inp = new List<ListOfInt>();
                        // In-progress flags are packed the same way, one list per difficulty,
                        // followed by a separate packed bonus list.
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[0], totalLevels[0])));
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[1], totalLevels[1])));
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[2], totalLevels[2])));
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[3], totalLevels[3])));
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[4], totalLevels[4])));
                        inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[5], totalLevels[5])));
                        requestObj.Add("inp", inp);
                        requestObj.Add("binp", PackStateArray(PuzzleHelpers.GetBonusInProgressGames(gameId, host, playerUid)));

                        // Times are read for every level, but only those of won levels are sent,
                        // forming one flat list across all six difficulties. For example, won0 =
                        // [1,0,1] with times0 = [40,0,55], and won1 = [0,1] with times1 = [0,30],
                        // give times [40,55,30]. The success handler depends on this exact order
                        // when it walks answer.times with a single running index.
                        int[] times0 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[0], totalLevels[0]);
                        int[] times1 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[1], totalLevels[1]);
                        int[] times2 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[2], totalLevels[2]);
                        int[] times3 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[3], totalLevels[3]);
                        int[] times4 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[4], totalLevels[4]);
                        int[] times5 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[5], totalLevels[5]);
                        ListOfInt completedTimes = new ListOfInt();
                        // Each of these loops expects the times array to be at least as long as
                        // the won array for the same difficulty.
                        for (int i = 0; i < won0.length; i++) {
                            if (won0[i] == 1) {
                                completedTimes.Add(times0[i]);
                            }
                        }
                        for (int i = 0; i < won1.length; i++) {
                            if (won1[i] == 1) {
                                completedTimes.Add(times1[i]);
                            }
                        }
                        for (int i = 0; i < won2.length; i++) {
                            if (won2[i] == 1) {
                                completedTimes.Add(times2[i]);
                            }
                        }
                        for (int i = 0; i < won3.length; i++) {
                            if (won3[i] == 1) {
                                completedTimes.Add(times3[i]);
                            }
                        }
                        for (int i = 0; i < won4.length; i++) {
                            if (won4[i] == 1) {
                                completedTimes.Add(times4[i]);
                            }
                        }
                        for (int i = 0; i < won5.length; i++) {
                            if (won5[i] == 1) {
                                completedTimes.Add(times5[i]);
                            }
                        }
                        requestObj.Add("times", completedTimes);

                        // Bonus times can be shorter than the bonus won flags. A won level past
                        // the end of btimes is sent with time 0, which keeps exactly one entry per
                        // won bonus level.
                        int[] btimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, playerUid);
                        ListOfInt completedBonusTimes = new ListOfInt();
                        for (int i = 0; i < bwon.length; i++) {
                            if (bwon[i] == 1) {
                                if (i < btimes.length) {
                                    completedBonusTimes.Add(btimes[i]);
                                } else {
                                    completedBonusTimes.Add(0);
                                }
                            }
                        }
                        requestObj.Add("btimes", completedBonusTimes);

                        byte[] request = JsonConverter.ToBytes(requestObj);
                        final String fplayerUid = playerUid;
                        host.httpPost("https://puzzle-sync.example/apps/" + gameName + "/sync",
                                request, "application/json",
                                (responseCode, response) -> {
                                    Log.DebugLine("sync HTTP : onSuccess (" + gameName + ") = " + responseCode);
                                    // The whole merge sits in one try with an empty catch. A null
                                    // body, a parse failure, or an index past the end of a server
                                    // array stops the merge at that point and keeps whatever was
                                    // already written.
                                    try {

                                        String answerString = uHelpers.BytesToString(response);
                                        Log.DebugLine("HTTP : " + answerString);
                                        SyncAnswer answer = JsonConverter.FromString(SyncAnswer.class, answerString);
                                        // The wipe flag is cleared only when the server confirms
                                        // with wiped, so an answer without it leaves the wipe
                                        // request pending for the next sync.
                                        if (host.localStorage_getBooleanItem(gameName + "_isWipeRequested", false)) {
                                            if (answer.wiped) {
                                                host.localStorage_setBooleanItem(gameName + "_isWipeRequested", false);
                                            }
                                        }
                                        // timesIndex walks answer.times across all six
                                        // difficulties together. It advances once for each level
                                        // the server marks won, matching the flat order used in
                                        // the request.
                                        int timesIndex = 0;
                                        for (int i = 0; i < 6; i++) {
                                            // The inner loop runs over the local length, so the
                                            // unpacked server array must cover at least as many
                                            // levels as are stored locally.
                                            int[] answerWon = UnpackStateArray(answer.won[i]);
                                            int[] localWon = PuzzleHelpers.GetWonGames(gameId, host, fplayerUid, diffNames[i], totalLevels[i]);
                                            int[] localTimes = PuzzleHelpers.GetWonTimes(gameId, host, fplayerUid, diffNames[i], totalLevels[i]);
                                            // A level becomes won locally if the server has it
                                            // won, and local wins are never cleared here. A
                                            // nonzero server time replaces a local 0; otherwise
                                            // the smaller time is kept, so local 50 and server 42
                                            // give 42. A server time of 0 leaves the local time as
                                            // it was.
                                            for (int k = 0; k < localWon.length; k++) {
                                                if (answerWon[k] == 1) {
                                                    localWon[k] = 1;
                                                    if (answer.times[timesIndex] != 0) {
                                                        if (localTimes[k] == 0) {
                                                            localTimes[k] = answer.times[timesIndex];
                                                        } else {
                                                            localTimes[k] = Math.Min(answer.times[timesIndex], localTimes[k]);
                                                        }
                                                    }
                                                    timesIndex++;
                                                }
                                            }
                                            // Both arrays are written back for every difficulty,
                                            // even when nothing changed.
                                            PuzzleHelpers.SetWonGames(gameId, host, fplayerUid, diffNames[i], localWon);
                                            PuzzleHelpers.SetWonTimes(gameId, host, fplayerUid, diffNames[i], localTimes);
                                        }
                                        // Bonus data is optional in the answer; without bwon, the
                                        // bonus arrays and their times are left untouched.
                                        if (answer.bwon != null) {
                                            // arraysAreLongerLocal marks that the bonus won array
                                            // must be written, and arraysAreShorterLocal that the
                                            // bonus times must be written. Each is raised by
                                            // growth or by a change to its own array.
                                            boolean arraysAreLongerLocal = false;
                                            boolean arraysAreShorterLocal = false;
                                            int[] answerBonusWon = UnpackStateArray(answer.bwon);
                                            int[] answerBonusWonTimes = UnpackTimes(answer.btimes, answerBonusWon);
                                            int[] localBonusWon = PuzzleHelpers.GetBonusWonGames(gameId, host, fplayerUid);
                                            int[] localBonusWonTimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, fplayerUid);
                                            int[] localBonusInProgress = PuzzleHelpers.GetBonusInProgressGames(gameId, host, fplayerUid);
                                            // When the server knows more bonus levels than the
                                            // device, all three bonus arrays are grown to the
                                            // server length and padded with zeros. The grown
                                            // in-progress array is stored at once; the won and
                                            // times arrays are stored after the merge, through the
                                            // two flags.
                                            if (answerBonusWon.length > localBonusWon.length) {
                                                arraysAreLongerLocal = true;
                                                arraysAreShorterLocal = true;
                                                int[] grownBonusWon = new int[answerBonusWon.length];
                                                // Array.Copy copies each old array in full into the
                                                // front of the new one, so existing flags and times
                                                // keep their positions.
                                                Array.Copy(localBonusWon, grownBonusWon, localBonusWon.length);
                                                int[] grownBonusWonTimes = new int[answerBonusWon.length];
                                                Array.Copy(localBonusWonTimes, grownBonusWonTimes, localBonusWonTimes.length);
                                                int[] grownBonusInProgress = new int[answerBonusWon.length];
                                                Array.Copy(localBonusInProgress, grownBonusInProgress, localBonusInProgress.length);
                                                PuzzleHelpers.SetInProgressGames(gameId, host, fplayerUid, "bonus", grownBonusInProgress);
                                                localBonusWon = grownBonusWon;
                                                localBonusWonTimes = grownBonusWonTimes;
                                            }
                                            // Bonus times are stored separately from the won
                                            // flags, so they can still be shorter than the server
                                            // array even when the won array was long enough. They
                                            // are padded with zeros to the same length so that the
                                            // loop below can index them.
                                            if (localBonusWonTimes.length < answerBonusWon.length) {
                                                arraysAreShorterLocal = true;
                                                int[] testArray = new int[answerBonusWon.length];
                                                for (int q = 0; q < localBonusWonTimes.length; q++) {
                                                    testArray[q] = localBonusWonTimes[q];
                                                }
                                                localBonusWonTimes = testArray;
                                            }
                                            // Server wins are copied in and the best nonzero time
                                            // is kept, by the same rules as the difficulty merge.
                                            // UnpackTimes has already given answerBonusWonTimes
                                            // one slot per level, so k indexes both arrays
                                            // directly.
                                            for (int k = 0; k < answerBonusWon.length; k++) {
                                                if (answerBonusWon[k] == 1) {
                                                    if (localBonusWon[k] != 1) {
                                                        arraysAreLongerLocal = true;
                                                        localBonusWon[k] = 1;
                                                    }
                                                    if (answerBonusWonTimes[k] != 0) {
                                                        if (localBonusWonTimes[k] == 0) {
                                                            arraysAreShorterLocal = true;
                                                            localBonusWonTimes[k] = answerBonusWonTimes[k];
                                                        } else if (answerBonusWonTimes[k] < localBonusWonTimes[k]) {
                                                            arraysAreShorterLocal = true;
                                                            localBonusWonTimes[k] = answerBonusWonTimes[k];
                                                        }

                                                    }
                                                }

                                            }
                                            // Unlike the per-difficulty arrays above, these writes
                                            // are skipped when nothing changed.
                                            if (arraysAreLongerLocal) {
                                                PuzzleHelpers.SetWonGames(gameId, host, fplayerUid, "bonus", localBonusWon);
                                            }
                                            if (arraysAreShorterLocal) {
                                                PuzzleHelpers.SetWonTimes(gameId, host, fplayerUid, "bonus", localBonusWonTimes);
                                            }
                                        }
                                        // The rating fields are stored on every merge that reaches
                                        // this point, overwriting whatever RefreshRating cached
                                        // earlier.
                                        host.localStorage_setIntItem(gameName + "_bonusRatingPosition", answer.brpos);
                                        host.localStorage_setIntItem(gameName + "_bonusRatingTotal", answer.brtotal);
                                    } catch (Exception e) {
                                    }

                                },
                                (responseCode, response) -> {
                                    Log.DebugLine("sync HTTP : onFailure (" + gameName + ") = " + responseCode);
                                    // Only an HTTP 401 whose body parses to an error object with
                                    // this exact code logs the user off; every other failure is
                                    // only logged. This handler has no try of its own around the
                                    // parse.
                                    if (responseCode == 401) {
                                        if (response != null) {
                                            String answerString = uHelpers.BytesToString(response);
                                            if (answerString != null) {
                                                SyncErrorAnswer syncErrorAnswer = JsonConverter.FromString(SyncErrorAnswer.class, answerString);
                                                if ((syncErrorAnswer != null) && (syncErrorAnswer.code == -4573825)) {
                                                    // The log-off packet carries this game's difficulty
                                                    // names and level counts, so only this one game is
                                                    // passed to PuzzleHelpers.LogOffUser.
                                                    LogOffUserPacket[] packets = new LogOffUserPacket[]{
                                                            new LogOffUserPacket(gameId, diffNames, totalLevels)
                                                    };
                                                    PuzzleHelpers.LogOffUser(host, packets);
                                                    host.localStorage_setIntItem("DAYS_LAST_SIGNIN_SHOWN_COUNTER", 0);
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                    }
                    // Reached both after normal completion and after a swallowed exception, so the
                    // name is released in either case; the guest branch releases it itself before
                    // it returns.
                    synchronized (isGameSyncing) {
                        isGameSyncing.Remove(gameName);
                    }
                },
                () -> {
                });
        worker.Start();
    }

    /**
     * Syncs several games in one request to the shared puzzler endpoint, keyed by each game's
     * appName, and merges each game in the answer by the same rules SyncGame uses for a single
     * game. One guard key, "puzzler", covers every game in the batch, so a second call while one
     * is running returns early even if it names other games.
     */
    public static void SyncGamePuzzler(iHost host, Dictionary<PuzzleGameID, PuzzleGame> games, boolean doCreateAccount) {
        boolean willExit = false;
        synchronized (isGameSyncing) {
            if (isGameSyncing.contains("puzzler")) {
                willExit = true;
            } else {
                isGameSyncing.add("puzzler");
            }
        }
        if (willExit) {
            return;
        }

        BackgroundWorker worker = new BackgroundWorker(
                () -> {
                    try {
                        // The day counter is read from local storage here, rather than passed in
                        // as it is for SyncGame.
                        int appRunDaysCounter = host.localStorage_getIntItem("APP_RUN_DAYS_COUNTER");
                        String playerUid = host.GetUserUID();
                        // The guest sync runs inline and must release the key itself, because
                        // returning skips the release at the end of the lambda.
                        if (playerUid == null) {
                            SyncGamePuzzlerForGuest(host, games, appRunDaysCounter);
                            synchronized (isGameSyncing) {
                                isGameSyncing.Remove("puzzler");
                            }
                            return;
                        }
                        // A typed request object is used here; its per-game payload comes from
                        // GetSyncPuzzlerRequest.
                        SyncGamePuzzlerRequest syncGamePuzzlerRequest = new SyncGamePuzzlerRequest();
                        syncGamePuzzlerRequest.doCreateAccount = doCreateAccount;
                        syncGamePuzzlerRequest.player = playerUid;
                        syncGamePuzzlerRequest.store = host.getCurrentStore().ToString();
                        syncGamePuzzlerRequest.days = appRunDaysCounter;
                        syncGamePuzzlerRequest.rpressed = host.localStorage_getBooleanItem("userPressedRateButton");
                        syncGamePuzzlerRequest.showErrorOption = host.localStorage_getIntItem("showErrorOption");
                        // The guest id read here is the shared one created by
                        // SyncGamePuzzlerForGuest, not a per-game id.
                        String guestId = host.localStorage_getStringItem("puzzler_guestId");
                        if (!AndroidUtils.IsNullOrEmpty(guestId)) {
                            syncGamePuzzlerRequest.guestid = guestId;
                        }

                        syncGamePuzzlerRequest.games = GetSyncPuzzlerRequest(host, playerUid, games);
                        byte[] request = JsonConverter.ToBytes(syncGamePuzzlerRequest);
                        host.httpPost("https://puzzle-sync.example/apps/puzzler/sync",
                                request, "application/json",
                                (responseCode, response) -> {
                                    Log.DebugLine("sync HTTP : onSuccess (puzzler) = " + responseCode);
                                    try {
                                        String answerString = uHelpers.BytesToString(response);
                                        Log.DebugLine("HTTP : " + answerString);
                                        SyncPuzzlerAnswer answer = JsonConverter.FromString(SyncPuzzlerAnswer.class, answerString);
                                        if ((answer != null) && (answer.games != null)) {
                                            // Each answer entry is matched to a local game by
                                            // comparing its key with the game's appName. If the
                                            // lookup yields no game, the entry is skipped.
                                            for (KeyValuePair<String, SyncPuzzlerAnswerGame> answerGameEntry : answer.games) {
                                                KeyValuePair<PuzzleGameID, PuzzleGame> currentGameEntry =
                                                        Linq.FirstOrDefault(games, g -> AndroidUtils.objectEquals(g.Value.appName, answerGameEntry.Key));
                                                PuzzleGame puzzleGame = currentGameEntry.Value;
                                                if (puzzleGame == null) {
                                                    continue;
                                                }
                                                PuzzleGameID gameId = currentGameEntry.Key;
                                                String[] diffNames = puzzleGame.diffNames;
                                                int[] totalLevels = puzzleGame.totalLevels;

                                                // The wipe flag and the rating keys in this loop are
                                                // built from the answer's key, which is the matched
                                                // appName.
                                                if (host.localStorage_getBooleanItem(answerGameEntry.Key + "_isWipeRequested", false)) {
                                                    if (answerGameEntry.Value.wiped) {
                                                        host.localStorage_setBooleanItem(answerGameEntry.Key + "_isWipeRequested", false);
                                                    }
                                                }
                                                // timesIndex restarts at 0 for each game, because
                                                // each game's answer carries its own flat times
                                                // list.
                                                int timesIndex = 0;
                                                for (int i = 0; i < 6; i++) {
                                                    int[] answerWon = UnpackStateArray(answerGameEntry.Value.won[i]);
                                                    int[] localWon = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[i], totalLevels[i]);
                                                    int[] localTimes = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[i], totalLevels[i]);
                                                    for (int k = 0; k < localWon.length; k++) {
                                                        if (answerWon[k] == 1) {
                                                            localWon[k] = 1;
                                                            if (answerGameEntry.Value.times[timesIndex] != 0) {
                                                                if (localTimes[k] == 0) {
                                                                    localTimes[k] = answerGameEntry.Value.times[timesIndex];
                                                                } else {
                                                                    localTimes[k] = Math.Min(answerGameEntry.Value.times[timesIndex], localTimes[k]);
                                                                }
                                                            }
                                                            timesIndex++;
                                                        }
                                                    }
                                                    PuzzleHelpers.SetWonGames(gameId, host, playerUid, diffNames[i], localWon);
                                                    PuzzleHelpers.SetWonTimes(gameId, host, playerUid, diffNames[i], localTimes);
                                                }
                                                // The same bonus merge as in SyncGame, applied to
                                                // this game's answer entry; the two copies need to
                                                // stay in step so that both endpoints merge alike.
                                                if (answerGameEntry.Value.bwon != null) {
                                                    boolean arraysAreLongerLocal = false;
                                                    boolean arraysAreShorterLocal = false;
                                                    int[] answerBonusWon = UnpackStateArray(answerGameEntry.Value.bwon);
                                                    int[] answerBonusWonTimes = UnpackTimes(answerGameEntry.Value.btimes, answerBonusWon);
                                                    int[] localBonusWon = PuzzleHelpers.GetBonusWonGames(gameId, host, playerUid);
                                                    int[] localBonusWonTimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, playerUid);
                                                    int[] localBonusInProgress = PuzzleHelpers.GetBonusInProgressGames(gameId, host, playerUid);
                                                    if (answerBonusWon.length > localBonusWon.length) {
                                                        arraysAreLongerLocal = true;
                                                        arraysAreShorterLocal = true;
                                                        int[] grownBonusWon = new int[answerBonusWon.length];
                                                        Array.Copy(localBonusWon, grownBonusWon, localBonusWon.length);
                                                        int[] grownBonusWonTimes = new int[answerBonusWon.length];
                                                        Array.Copy(localBonusWonTimes, grownBonusWonTimes, localBonusWonTimes.length);
                                                        int[] grownBonusInProgress = new int[answerBonusWon.length];
                                                        Array.Copy(localBonusInProgress, grownBonusInProgress, localBonusInProgress.length);
                                                        PuzzleHelpers.SetInProgressGames(gameId, host, playerUid, "bonus", grownBonusInProgress);
                                                        localBonusWon = grownBonusWon;
                                                        localBonusWonTimes = grownBonusWonTimes;
                                                    }
                                                    if (localBonusWonTimes.length < answerBonusWon.length) {
                                                        arraysAreShorterLocal = true;
                                                        int[] testArray = new int[answerBonusWon.length];
                                                        for (int q = 0; q < localBonusWonTimes.length; q++) {
                                                            testArray[q] = localBonusWonTimes[q];
                                                        }
                                                        localBonusWonTimes = testArray;
                                                    }
                                                    for (int k = 0; k < answerBonusWon.length; k++) {
                                                        if (answerBonusWon[k] == 1) {
                                                            if (localBonusWon[k] != 1) {
                                                                arraysAreLongerLocal = true;
                                                                localBonusWon[k] = 1;
                                                            }
                                                            if (answerBonusWonTimes[k] != 0) {
                                                                if (localBonusWonTimes[k] == 0) {
                                                                    arraysAreShorterLocal = true;
                                                                    localBonusWonTimes[k] = answerBonusWonTimes[k];
                                                                } else if (answerBonusWonTimes[k] < localBonusWonTimes[k]) {
                                                                    arraysAreShorterLocal = true;
                                                                    localBonusWonTimes[k] = answerBonusWonTimes[k];
                                                                }

                                                            }
                                                        }

                                                    }
                                                    if (arraysAreLongerLocal) {
                                                        PuzzleHelpers.SetWonGames(gameId, host, playerUid, "bonus", localBonusWon);
                                                    }
                                                    if (arraysAreShorterLocal) {
                                                        PuzzleHelpers.SetWonTimes(gameId, host, playerUid, "bonus", localBonusWonTimes);
                                                    }
                                                }
                                                host.localStorage_setIntItem(answerGameEntry.Key + "_bonusRatingPosition", answerGameEntry.Value.brpos);
                                                host.localStorage_setIntItem(answerGameEntry.Key + "_bonusRatingTotal", answerGameEntry.Value.brtotal);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                },
                                (responseCode, response) -> {
                                    Log.DebugLine("sync HTTP : onFailure (puzzler) = " + responseCode);
                                    if (responseCode == 401) {
                                        if (response != null) {
                                            String answerString = uHelpers.BytesToString(response);
                                            if (answerString != null) {
                                                SyncErrorAnswer syncErrorAnswer = JsonConverter.FromString(SyncErrorAnswer.class, answerString);
                                                if ((syncErrorAnswer != null) && (syncErrorAnswer.code == -4573825)) {
                                                    // On the matching 401 error, every game in the batch
                                                    // is logged off together, one packet per dictionary
                                                    // entry.
                                                    List<LogOffUserPacket> packets = new List<>();
                                                    for (KeyValuePair<PuzzleGameID, PuzzleGame> entry : games) {
                                                        packets.Add(new LogOffUserPacket(entry.Key, entry.Value.diffNames, entry.Value.totalLevels));
                                                    }
                                                    PuzzleHelpers.LogOffUser(host, packets.ToArray(LogOffUserPacket.class));
                                                    host.localStorage_setIntItem("DAYS_LAST_SIGNIN_SHOWN_COUNTER", 0);
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                    }
                    // Releases the shared key after both normal completion and a swallowed
                    // exception.
                    synchronized (isGameSyncing) {
                        isGameSyncing.Remove("puzzler");
                    }
                },
                () -> {
                });
        worker.Start();
    }

    /**
     * Builds the per-game upload payload for both puzzler endpoints: one entry per game, keyed by
     * appName, with the same fields and packing that SyncGame sends for a single game. playerUid
     * is null for guest syncs, and every PuzzleHelpers read then uses that null identity. Each
     * entry is added to the dictionary before its fields are set, and the dictionary holds that
     * same object, which is then filled in.
     */
    private static Dictionary<String, SyncGamePuzzlerGameEntry> GetSyncPuzzlerRequest(iHost host, String playerUid, Dictionary<PuzzleGameID, PuzzleGame> games) {
        Dictionary<String, SyncGamePuzzlerGameEntry> puzzlerGamesDict = new Dictionary<>();

        for (KeyValuePair<PuzzleGameID, PuzzleGame> entry : games) {
            PuzzleGame puzzleGame = entry.Value;
            PuzzleGameID gameId = entry.Key;
            String[] diffNames = puzzleGame.diffNames;
            int[] totalLevels = puzzleGame.totalLevels;
            SyncGamePuzzlerGameEntry puzzlerGame = new SyncGamePuzzlerGameEntry();
            puzzlerGamesDict.Add(puzzleGame.appName, puzzlerGame);

            // doWipeProgress is set only when a wipe is pending; otherwise it keeps its default.
            if (host.localStorage_getBooleanItem(puzzleGame.appName + "_isWipeRequested", false)) {
                puzzlerGame.doWipeProgress = true;
            }

            List<ListOfInt> won = new List<ListOfInt>();
            int[] won0 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[0], totalLevels[0]);
            int[] won1 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[1], totalLevels[1]);
            int[] won2 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[2], totalLevels[2]);
            int[] won3 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[3], totalLevels[3]);
            int[] won4 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[4], totalLevels[4]);
            int[] won5 = PuzzleHelpers.GetWonGames(gameId, host, playerUid, diffNames[5], totalLevels[5]);
            won.Add(PackStateArray(won0));
            won.Add(PackStateArray(won1));
            won.Add(PackStateArray(won2));
            won.Add(PackStateArray(won3));
            won.Add(PackStateArray(won4));
            won.Add(PackStateArray(won5));
            puzzlerGame.won = won;
            int[] bwon = PuzzleHelpers.GetBonusWonGames(gameId, host, playerUid);
            puzzlerGame.bwon = (PackStateArray(bwon));
            List<ListOfInt> inp = new List<ListOfInt>();
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[0], totalLevels[0])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[1], totalLevels[1])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[2], totalLevels[2])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[3], totalLevels[3])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[4], totalLevels[4])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, playerUid, diffNames[5], totalLevels[5])));
            puzzlerGame.inp = inp;
            puzzlerGame.binp = (PackStateArray(PuzzleHelpers.GetBonusInProgressGames(gameId, host, playerUid)));

            int[] times0 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[0], totalLevels[0]);
            int[] times1 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[1], totalLevels[1]);
            int[] times2 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[2], totalLevels[2]);
            int[] times3 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[3], totalLevels[3]);
            int[] times4 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[4], totalLevels[4]);
            int[] times5 = PuzzleHelpers.GetWonTimes(gameId, host, playerUid, diffNames[5], totalLevels[5]);
            // Completed-level times are flattened across difficulties in order, the same layout
            // the puzzler sync handler reads back with its running times index.
            ListOfInt completedTimes = new ListOfInt();
            for (int i = 0; i < won0.length; i++) {
                if (won0[i] == 1) {
                    completedTimes.Add(times0[i]);
                }
            }
            for (int i = 0; i < won1.length; i++) {
                if (won1[i] == 1) {
                    completedTimes.Add(times1[i]);
                }
            }
            for (int i = 0; i < won2.length; i++) {
                if (won2[i] == 1) {
                    completedTimes.Add(times2[i]);
                }
            }
            for (int i = 0; i < won3.length; i++) {
                if (won3[i] == 1) {
                    completedTimes.Add(times3[i]);
                }
            }
            for (int i = 0; i < won4.length; i++) {
                if (won4[i] == 1) {
                    completedTimes.Add(times4[i]);
                }
            }
            for (int i = 0; i < won5.length; i++) {
                if (won5[i] == 1) {
                    completedTimes.Add(times5[i]);
                }
            }
            puzzlerGame.times = completedTimes;

            int[] btimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, playerUid);
            ListOfInt completedBonusTimes = new ListOfInt();
            // Won bonus levels past the end of btimes are sent with time 0, keeping one entry per
            // won bonus level.
            for (int i = 0; i < bwon.length; i++) {
                if (bwon[i] == 1) {
                    if (i < btimes.length) {
                        completedBonusTimes.Add(btimes[i]);
                    } else {
                        completedBonusTimes.Add(0);
                    }
                }
            }
            puzzlerGame.btimes = completedBonusTimes;
        }
        return puzzlerGamesDict;
    }

    /**
     * Guest variant of the puzzler sync, called inline from the SyncGamePuzzler worker when there
     * is no user UID. It uploads progress under a generated guest id and stores only the returned
     * rating fields; no progress is merged back.
     */
    private static void SyncGamePuzzlerForGuest(iHost host, Dictionary<PuzzleGameID, PuzzleGame> games, int appRunDaysCounter) {
        try {
            String guestId = host.localStorage_getStringItem("puzzler_guestId");
            // A random GUID is created once and persisted, so later guest syncs reuse the same id.
            if (AndroidUtils.IsNullOrEmpty(guestId)) {
                guestId = Guid.NewGuid().ToString();
                host.localStorage_setStringItem("puzzler_guestId", guestId);
            }
            Dictionary<String, Object> requestObj = new Dictionary<String, Object>();
            requestObj.Add("player", guestId);
            requestObj.Add("store", host.getCurrentStore().ToString());
            requestObj.Add("days", appRunDaysCounter);
            requestObj.Add("rpressed", host.localStorage_getBooleanItem("userPressedRateButton"));
            requestObj.Add("games", GetSyncPuzzlerRequest(host, null, games));
            requestObj.Add("showErrorOption", host.localStorage_getIntItem("showErrorOption"));

            byte[] request = JsonConverter.ToBytes(requestObj);
            host.httpPost("https://puzzle-sync.example/apps/puzzler/syncGuest",
                    request, "application/json",
                    (responseCode, response) -> {
                        Log.DebugLine("syncGuest HTTP : onSuccess (puzzler) = " + responseCode);
                        try {
                            String answerString = uHelpers.BytesToString(response);
                            Log.DebugLine("HTTP : " + answerString);
                            SyncGuestPuzzlerAnswer answer = JsonConverter.FromString(SyncGuestPuzzlerAnswer.class, answerString);
                            if ((answer != null) && (answer.games != null)) {
                                for (KeyValuePair<String, SyncGuestPuzzlerAnswerGame> answerGameEntry : answer.games) {
                                    host.localStorage_setIntItem(answerGameEntry.Key + "_bonusRatingPosition", answerGameEntry.Value.brpos);
                                    host.localStorage_setIntItem(answerGameEntry.Key + "_bonusRatingTotal", answerGameEntry.Value.brtotal);
                                }
                            }
                            // Every game's wipe flag is cleared once the answer has been read
                            // without an exception, with no check of a wiped field, so a pending
                            // wipe counts as done after one guest sync.
                            for (KeyValuePair<PuzzleGameID, PuzzleGame> entry : games) {
                                if (host.localStorage_getBooleanItem(entry.Value.appName + "_isWipeRequested", false)) {
                                    host.localStorage_setBooleanItem(entry.Value.appName + "_isWipeRequested", false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    },
                    (responseCode, response) -> {
                        Log.DebugLine("syncGuest HTTP : onFailure (puzzler) = " + responseCode);
                    }
            );
        } catch (Exception e) {
        }
    }

    /**
     * Guest variant of the single-game sync, run inline on SyncGame's worker. It uploads the same
     * packed progress, read with a null player identity, and from the answer it caches only the
     * rating position and total.
     */
    private static void SyncGameForGuest(iHost host, boolean isPaid, PuzzleGameID gameId, String gameName, int appRunDaysCounter,
                                         String[] diffNames, int[] totalLevels) {
        try {
            // The guest id is per game, stored under gameName + "_guestId", and it is the id
            // RefreshRating falls back to.
            String guestId = host.localStorage_getStringItem(gameName + "_guestId");
            if (AndroidUtils.IsNullOrEmpty(guestId)) {
                guestId = Guid.NewGuid().ToString();
                host.localStorage_setStringItem(gameName + "_guestId", guestId);
            }
            Dictionary<String, Object> requestObj = new Dictionary<String, Object>();
            requestObj.Add("player", guestId);
            requestObj.Add("game", gameName);
            requestObj.Add("isPaid", isPaid);
            requestObj.Add("store", host.getCurrentStore().ToString());
            requestObj.Add("days", appRunDaysCounter);
            requestObj.Add("rpressed", host.localStorage_getBooleanItem("userPressedRateButton"));

            requestObj.Add("showErrorOption", host.localStorage_getIntItem("showErrorOption"));
            List<ListOfInt> won = new List<ListOfInt>();
            // Progress is read with a null identity rather than the guest id; the guest id appears
            // only in the request's player field.
            int[] won0 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[0], totalLevels[0]);
            int[] won1 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[1], totalLevels[1]);
            int[] won2 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[2], totalLevels[2]);
            int[] won3 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[3], totalLevels[3]);
            int[] won4 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[4], totalLevels[4]);
            int[] won5 = PuzzleHelpers.GetWonGames(gameId, host, null, diffNames[5], totalLevels[5]);
            won.Add(PackStateArray(won0));
            won.Add(PackStateArray(won1));
            won.Add(PackStateArray(won2));
            won.Add(PackStateArray(won3));
            won.Add(PackStateArray(won4));
            won.Add(PackStateArray(won5));
            requestObj.Add("won", won);
            int[] bwon = PuzzleHelpers.GetBonusWonGames(gameId, host, null);
            requestObj.Add("bwon", PackStateArray(bwon));
            List<ListOfInt> inp = new List<ListOfInt>();
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[0], totalLevels[0])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[1], totalLevels[1])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[2], totalLevels[2])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[3], totalLevels[3])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[4], totalLevels[4])));
            inp.Add(PackStateArray(PuzzleHelpers.GetInProgressGames(gameId, host, null, diffNames[5], totalLevels[5])));
            requestObj.Add("inp", inp);
            requestObj.Add("binp", PackStateArray(PuzzleHelpers.GetBonusInProgressGames(gameId, host, null)));

            int[] times0 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[0], totalLevels[0]);
            int[] times1 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[1], totalLevels[1]);
            int[] times2 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[2], totalLevels[2]);
            int[] times3 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[3], totalLevels[3]);
            int[] times4 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[4], totalLevels[4]);
            int[] times5 = PuzzleHelpers.GetWonTimes(gameId, host, null, diffNames[5], totalLevels[5]);
            ListOfInt completedTimes = new ListOfInt();
            for (int i = 0; i < won0.length; i++) {
                if (won0[i] == 1) {
                    completedTimes.Add(times0[i]);
                }
            }
            for (int i = 0; i < won1.length; i++) {
                if (won1[i] == 1) {
                    completedTimes.Add(times1[i]);
                }
            }
            for (int i = 0; i < won2.length; i++) {
                if (won2[i] == 1) {
                    completedTimes.Add(times2[i]);
                }
            }
            for (int i = 0; i < won3.length; i++) {
                if (won3[i] == 1) {
                    completedTimes.Add(times3[i]);
                }
            }
            for (int i = 0; i < won4.length; i++) {
                if (won4[i] == 1) {
                    completedTimes.Add(times4[i]);
                }
            }
            for (int i = 0; i < won5.length; i++) {
                if (won5[i] == 1) {
                    completedTimes.Add(times5[i]);
                }
            }
            requestObj.Add("times", completedTimes);

            int[] btimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, null);
            ListOfInt completedBonusTimes = new ListOfInt();
            for (int i = 0; i < bwon.length; i++) {
                if (bwon[i] == 1) {
                    if (i < btimes.length) {
                        completedBonusTimes.Add(btimes[i]);
                    } else {
                        completedBonusTimes.Add(0);
                    }
                }
            }
            requestObj.Add("btimes", completedBonusTimes);

            byte[] request = JsonConverter.ToBytes(requestObj);
            host.httpPost("https://puzzle-sync.example/apps/" + gameName + "/syncGuest",
                    request, "application/json",
                    (responseCode, response) -> {
                        Log.DebugLine("syncGuest HTTP : onSuccess (" + gameName + ") = " + responseCode);
                        try {
                            String answerString = uHelpers.BytesToString(response);
                            Log.DebugLine("HTTP : " + answerString);
                            SyncGuestAnswer answer = JsonConverter.FromString(SyncGuestAnswer.class, answerString);
                            // Nothing else is taken from a guest answer; won flags and times stay
                            // as they are locally.
                            host.localStorage_setIntItem(gameName + "_bonusRatingPosition", answer.brpos);
                            host.localStorage_setIntItem(gameName + "_bonusRatingTotal", answer.brtotal);
                        } catch (Exception e) {
                        }
                    },
                    (responseCode, response) -> {
                        Log.DebugLine("syncGuest HTTP : onFailure (" + gameName + ") = " + responseCode);
                    }
            );
        } catch (Exception e) {
        }
    }

    /**
     * Expands a compact list of times, one per won level, into an array with one slot per level
     * and 0 wherever the level is not won. For won [0,1,1] and times [40,25], it returns
     * [0,40,25]. If either argument is null it returns null, and a times list with fewer entries
     * than won levels throws an index error.
     */
    private static int[] UnpackTimes(int[] answerBonusWonTimes, int[] answerBonusWon) {
        if ((answerBonusWonTimes == null) || (answerBonusWon == null)) {
            return null;
        }
        ListOfInt unpacked = new ListOfInt();
        int index = 0;
        for (int i = 0; i < answerBonusWon.length; i++) {
            if (answerBonusWon[i] == 1) {
                // index advances only on won levels, so it always points at the next unused entry
                // of the compact times list.
                unpacked.Add(answerBonusWonTimes[index]);
                index++;
            } else {
                unpacked.Add(0);
            }
        }
        return unpacked.ToArray(int.class);
    }

    /**
     * Clears all of the current user's local progress for one game, then starts a sync that asks
     * the server to wipe as well. The standard difficulties get fresh zero arrays of totalLevels
     * length, while the bonus arrays keep their current length and are zeroed in place.
     */
    public static void WipeProgress(iHost host, boolean isPaid, PuzzleGameID gameId, String gameName, int appRunDaysCounter,
                                    String[] diffNames, int[] totalLevels) {
        String playerUid = host.GetUserUID();
        for (int i = 0; i < 6; i++) {
            String diff = diffNames[i];
            int[] localInProgress = new int[totalLevels[i]];
            PuzzleHelpers.SetInProgressGames(gameId, host, playerUid, diff, localInProgress);
            int[] localWon = new int[totalLevels[i]];
            PuzzleHelpers.SetWonGames(gameId, host, playerUid, diff, localWon);
            int[] localTimes = new int[totalLevels[i]];
            PuzzleHelpers.SetWonTimes(gameId, host, playerUid, diff, localTimes);
        }

        // The bonus arrays are zeroed rather than replaced, so their lengths, which sync merges
        // can grow, stay as they are.
        int[] bonusWon = PuzzleHelpers.GetBonusWonGames(gameId, host, playerUid);
        for (int i = 0; i < bonusWon.length; i++) {
            bonusWon[i] = 0;
        }
        PuzzleHelpers.SetWonGames(gameId, host, playerUid, "bonus", bonusWon);

        int[] bonusInProgress = PuzzleHelpers.GetBonusInProgressGames(gameId, host, playerUid);
        for (int i = 0; i < bonusInProgress.length; i++) {
            bonusInProgress[i] = 0;
        }
        PuzzleHelpers.SetInProgressGames(gameId, host, playerUid, "bonus", bonusInProgress);

        int[] bonusWonTimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, playerUid);
        for (int i = 0; i < bonusWonTimes.length; i++) {
            bonusWonTimes[i] = 0;
        }
        PuzzleHelpers.SetWonTimes(gameId, host, playerUid, "bonus", bonusWonTimes);

        // The flag must be set before SyncGame runs, because its request builders read it to add
        // the wipe field. It stays set until a signed-in sync answer confirms the wipe, or a
        // puzzler guest sync clears it.
        host.localStorage_setBooleanItem(gameName + "_isWipeRequested", true);
        // doCreateAccount is false for the sync that carries the wipe.
        SyncGame(host, isPaid, gameId, gameName, appRunDaysCounter, diffNames, totalLevels, false);
    }

    // merges the progress stored for sourceUid into the progress of targetUid
    public static <T extends PuzzleSavedGame> void MergeProfiles(Type t, PuzzleGameID gameId, iHost host, String sourceUid, String targetUid,
                                                                 String[] diffNames, int[] totalLevels) {
        // The available bonus level count becomes the larger of the two profiles' counts.
        PuzzleHelpers.SetAvailableBonusLevelsCount(host, gameId, targetUid,
                Math.Max(PuzzleHelpers.GetAvailableBonusLevelsCount(host, gameId, sourceUid),
                        PuzzleHelpers.GetAvailableBonusLevelsCount(host, gameId, targetUid)), false);
        // For each difficulty, a level is won if either profile won it, and each time keeps the
        // smaller nonzero value: source 30 and target 45 give 30, source 30 and target 0 give 30,
        // and source 0 leaves the target value.
        for (int i = 0; i < 6; i++) {
            String diff = diffNames[i];
            int[] sourceWon = PuzzleHelpers.GetWonGames(gameId, host, sourceUid, diff, totalLevels[i]);
            int[] defaultWon = PuzzleHelpers.GetWonGames(gameId, host, targetUid, diff, totalLevels[i]);
            // The loop runs over the target length and reads the source at the same index; both
            // arrays are read with the same totalLevels size.
            for (int j = 0; j < defaultWon.length; j++) {
                if (sourceWon[j] == 1) {
                    defaultWon[j] = 1;
                }
            }
            PuzzleHelpers.SetWonGames(gameId, host, targetUid, diff, defaultWon);

            int[] sourceTimes = PuzzleHelpers.GetWonTimes(gameId, host, sourceUid, diff, totalLevels[i]);
            int[] defaultTimes = PuzzleHelpers.GetWonTimes(gameId, host, targetUid, diff, totalLevels[i]);
            for (int j = 0; j < defaultTimes.length; j++) {
                if (defaultTimes[j] != 0 || sourceTimes[j] != 0) {
                    if (sourceTimes[j] != 0) {
                        if (defaultTimes[j] == 0) {
                            defaultTimes[j] = sourceTimes[j];
                        } else {
                            defaultTimes[j] = Math.Min(sourceTimes[j], defaultTimes[j]);
                        }
                    }
                }
            }
            PuzzleHelpers.SetWonTimes(gameId, host, targetUid, diff, defaultTimes);

            int[] sourceInProgress = PuzzleHelpers.GetInProgressGames(gameId, host, sourceUid, diff, totalLevels[i]);
            int[] defaultInProgress = PuzzleHelpers.GetInProgressGames(gameId, host, targetUid, diff, totalLevels[i]);
            // For in-progress slots, a source save fills an empty target slot. When both hold a
            // save, the one with the longer undo list is kept, and a tie keeps the target. The
            // Type t passed in is handed to every saved-game read and write.
            for (int j = 0; j < sourceInProgress.length; j++) {
                if (sourceInProgress[j] != 0) {
                    if (defaultInProgress[j] == 0) {
                        PuzzleSavedGame sourceGame = PuzzleHelpers.GetSavedGame(t, gameId, host, sourceUid, diff, j);
                        if (sourceGame != null) {
                            PuzzleHelpers.SaveGame(t, gameId, host, targetUid, diff, j, sourceGame);
                            defaultInProgress[j] = 1;
                        }
                    } else if (defaultInProgress[j] == 1) {
                        PuzzleSavedGame sourceGame = PuzzleHelpers.GetSavedGame(t, gameId, host, sourceUid, diff, j);
                        PuzzleSavedGame defaultGame = PuzzleHelpers.GetSavedGame(t, gameId, host, targetUid, diff, j);
                        // A target slot marked in progress but with no stored save is cleared; it
                        // is set again only if the source save is copied in just below.
                        if (defaultGame == null) {
                            defaultInProgress[j] = 0;
                        }
                        int sourceUndosCount = (sourceGame != null && sourceGame.undo != null) ? sourceGame.undo.size() : 0;
                        int defaultUndosCount = (defaultGame != null && defaultGame.undo != null) ? defaultGame.undo.size() : 0;
                        if ((sourceGame != null) && (sourceUndosCount > defaultUndosCount)) {
                            PuzzleHelpers.SaveGame(t, gameId, host, targetUid, diff, j, sourceGame);
                            defaultInProgress[j] = 1;
                        }
                    }
                }
            }
            PuzzleHelpers.SetInProgressGames(gameId, host, targetUid, diff, defaultInProgress);
        }
        // Bonus arrays can differ in length between profiles, so the target copy is padded with
        // zeros to the source length before the source entries are merged in. A longer target
        // keeps its extra entries.
        int[] sourceBonusWon = PuzzleHelpers.GetBonusWonGames(gameId, host, sourceUid);
        int[] defaultBonusWon = PuzzleHelpers.GetBonusWonGames(gameId, host, targetUid);
        if (sourceBonusWon.length > defaultBonusWon.length) {
            int[] t1 = new int[sourceBonusWon.length];
            Array.Copy(defaultBonusWon, t1, defaultBonusWon.length);
            defaultBonusWon = t1;
        }
        for (int i = 0; i < sourceBonusWon.length; i++) {
            if (sourceBonusWon[i] == 1) {
                defaultBonusWon[i] = 1;
            }
        }
        PuzzleHelpers.SetWonGames(gameId, host, targetUid, "bonus", defaultBonusWon);

        int[] sourceBonusWonTimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, sourceUid);
        int[] defaultBonusWonTimes = PuzzleHelpers.GetBonusWonTimes(gameId, host, targetUid);
        if (sourceBonusWonTimes.length > defaultBonusWonTimes.length) {
            int[] t1 = new int[sourceBonusWonTimes.length];
            Array.Copy(defaultBonusWonTimes, t1, defaultBonusWonTimes.length);
            defaultBonusWonTimes = t1;
        }
        // The loop runs over the target length and skips the positions the source does not have.
        for (int i = 0; i < defaultBonusWonTimes.length; i++) {
            if (i < sourceBonusWonTimes.length) {
                if (defaultBonusWonTimes[i] != 0 || sourceBonusWonTimes[i] != 0) {
                    if (sourceBonusWonTimes[i] != 0) {
                        if (defaultBonusWonTimes[i] == 0) {
                            defaultBonusWonTimes[i] = sourceBonusWonTimes[i];
                        } else {
                            defaultBonusWonTimes[i] = Math.Min(sourceBonusWonTimes[i], defaultBonusWonTimes[i]);
                        }
                    }
                }
            }
        }
        PuzzleHelpers.SetWonTimes(gameId, host, targetUid, "bonus", defaultBonusWonTimes);

        // Bonus in-progress saves are merged by the same rule, fill an empty slot or keep the save
        // with more undos, under the "bonus" difficulty name.
        int[] sourceBonusInProgress = PuzzleHelpers.GetBonusInProgressGames(gameId, host, sourceUid);
        int[] defaultBonusInProgress = PuzzleHelpers.GetBonusInProgressGames(gameId, host, targetUid);
        if (sourceBonusInProgress.length > defaultBonusInProgress.length) {
            int[] t1 = new int[sourceBonusInProgress.length];
            Array.Copy(defaultBonusInProgress, t1, defaultBonusInProgress.length);
            defaultBonusInProgress = t1;
        }
        for (int i = 0; i < sourceBonusInProgress.length; i++) {
            if (sourceBonusInProgress[i] != 0) {
                if (defaultBonusInProgress[i] == 0) {
                    PuzzleSavedGame sourceGame = PuzzleHelpers.GetSavedGame(t, gameId, host, sourceUid, "bonus", i);
                    if (sourceGame != null) {
                        PuzzleHelpers.SaveGame(t, gameId, host, targetUid, "bonus", i, sourceGame);
                        defaultBonusInProgress[i] = 1;
                    }
                } else if (defaultBonusInProgress[i] == 1) {
                    PuzzleSavedGame sourceGame = PuzzleHelpers.GetSavedGame(t, gameId, host, sourceUid, "bonus", i);
                    PuzzleSavedGame defaultGame = PuzzleHelpers.GetSavedGame(t, gameId, host, targetUid, "bonus", i);
                    if (defaultGame == null) {
                        defaultBonusInProgress[i] = 0;
                    }
                    int sourceUndosCount = (sourceGame != null && sourceGame.undo != null) ? sourceGame.undo.size() : 0;
                    int defaultUndosCount = (defaultGame != null && defaultGame.undo != null) ? defaultGame.undo.size() : 0;
                    if ((sourceGame != null) && (sourceUndosCount > defaultUndosCount)) {
                        PuzzleHelpers.SaveGame(t, gameId, host, targetUid, "bonus", i, sourceGame);
                        defaultBonusInProgress[i] = 1;
                    }
                }
            }
        }
        PuzzleHelpers.SetInProgressGames(gameId, host, targetUid, "bonus", defaultBonusInProgress);
    }

    /**
     * Reverses PackStateArray. The entries are run lengths that alternate between state 1 and
     * state 0, starting with 1, and their sum is the length of the result. For [0,1,2,3] the sum
     * is 6 and the output is [0,1,1,0,0,0], because the first run of 1s is empty. A null input
     * gives an empty array.
     */
    public static int[] UnpackStateArray(int[] won) {
        if (won == null) {
            return new int[0];
        }
        int total = 0;
        for (int i = 0; i < won.length; i++) {
            total += won[i];
        }
        int[] unpacked = new int[total];
        int gameState = 1;
        int index = 0;
        for (int i = 0; i < won.length; i++) {
            int copies = won[i];
            for (int j = 0; j < copies; j++) {
                unpacked[index] = gameState;
                index++;
            }
            // XOR with 1 flips the state between 1 and 0 after each run, including empty ones.
            gameState ^= 1;
        }
        return unpacked;
    }

    // run-length encoding starting with state 1: 0 1 1 0 0 0 -> 0 1 2 3
    public static ListOfInt PackStateArray(int[] won) {
        // For a non-empty array, the first entry is the run of 1s at the start, recorded as 0 when
        // the array begins with 0, so that decoding can alternate from state 1; [1,1,0] packs to
        // [2,1]. A null or empty array gives an empty list. Only arrays of 0s and 1s come back
        // unchanged through UnpackStateArray, since any other value starts a run that the unpacker
        // reads as 0 or 1.
        ListOfInt packed = new ListOfInt();
        if (won == null) {
            return packed;
        }
        int copies = 0;
        int gameState = 1;
        for (int i = 0; i < won.length; i++) {
            if (won[i] == gameState) {
                copies++;
            } else {
                packed.Add(copies);
                copies = 1;
                gameState = won[i];
            }
        }
        // copies is 0 only for an empty array, so this adds the final run whenever there was
        // input.
        if (copies > 0) {
            packed.Add(copies);
        }
        return packed;
    }

    /**
     * Game names whose bonus download is running. LoadBonusLevels also uses the set as the lock
     * for its own check-and-add and removal.
     */
    private static HashSet<String> isBonusLevelsLoading = new HashSet<String>();
    /**
     * Game names whose sync is running, plus the shared key "puzzler". SyncGame and
     * SyncGamePuzzler lock the set around each check-and-add and each removal.
     */
    private static HashSet<String> isGameSyncing = new HashSet<String>();
}
