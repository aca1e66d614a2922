/*
 * Synchronises a player's puzzle progress with a remote service and merges progress between two
 * local profiles. GetEntry builds the main menu and starts SyncGame. SyncGame reads won and
 * in-progress flags for every board size from 4x4 to 9x9 through Helpers and run-length packs them
 * with PackStateArray. It posts them as JSON and, on success, unpacks the server's won lists with
 * UnpackStateArray and ORs them into local storage. MergeProfiles works on the same Helpers
 * storage without the network.
 */
package com.pelvavik.kropki;

import System.Collections.Generic.List;
import System.Collections.Generic.ListOfInt;

import com.pelvavik.engine.Dictionary;
import com.pelvavik.engine.JsonConverter;
import com.pelvavik.engine.Log;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.uHelpers;
import com.pelvavik.engine.uHost;

public class App {
	public static String APP_NAME = "kropki";
	
	/**
	 * GetEntry - return first screen
	*/
	public static Screen GetEntry(ScreenView screen, uHost host) {
		MainMenu menu = new MainMenu(screen, host);
		// The sync starts after the menu exists, and its results arrive later through the httpPost
		// callbacks, so the returned menu does not wait for them.
		SyncGame(host);
		return menu;
	}
	
	/**
	 * Returns without sending when the host has no user ID. Any exception while building or
	 * posting the request is swallowed, so a failed sync leaves local data untouched.
	 */
	public static void SyncGame(uHost host) {
		try {
			String playerLogInID = host.GetUserUID();
			if(playerLogInID == null) return;
			Dictionary<String, Object> msg = new Dictionary<String, Object>();
			msg.Add("player", playerLogInID);
			msg.Add("game", APP_NAME);
			msg.Add("days", host.localStorage_getIntItem("APP_RUN_DAYS_COUNTER"));
			// Both lists hold one packed array per size in the fixed order 4x4 to 9x9, and the
			// response loop relies on index i meaning size i+4.
			List<ListOfInt> wonArrs = new List<ListOfInt>();
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "4x4")));
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "5x5")));
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "6x6")));
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "7x7")));
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "8x8")));
			wonArrs.Add(PackStateArray(Helpers.GetWonGames(host, playerLogInID, "9x9")));
			msg.Add("won", wonArrs);
			List<ListOfInt> inpArrs = new List<ListOfInt>();
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "4x4")));
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "5x5")));
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "6x6")));
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "7x7")));
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "8x8")));
			inpArrs.Add(PackStateArray(Helpers.GetInProgressGames(host, playerLogInID, "9x9")));
			msg.Add("inp", inpArrs);
			byte[] body = JsonConverter.ToBytes(msg);
			String url = "https://sync-host.example/apps/"+APP_NAME+"/sync";
			// Only the won lists from the response are merged, and in-progress flags are sent but
			// never written back. A level ends up won if either side has it won, so syncing never
			// clears a win.
			host.httpPost(url, body, "application/json", (rcode, rbody) -> {
				Log.DebugLine("HTTP : onSuccess = "+rcode);
				try {
					String response = uHelpers.BytesToString(rbody);
					Log.DebugLine("HTTP : "+response);
					// Expects a JSON array of six packed arrays. A malformed body, or a decoded
					// array shorter than the local one, throws and is silently ignored by the
					// catch below.
					int[][] recvArrs = JsonConverter.FromString(int[][].class, response);
					for(int i = 0; i<6; i++) {
						int size = i + 4;
						String difficulty = size+"x"+size;
						int[] wonDiff = UnpackStateArray(recvArrs[i]);
						int[] wonGms = Helpers.GetWonGames(host, playerLogInID, difficulty);
						for(int k = 0; k<wonGms.length; k++) {
							if(wonDiff[k] == 1) {
								wonGms[k] = 1;
							}
						}
						Helpers.SetWonGames(host, playerLogInID, difficulty, wonGms);
					}
				} catch(Exception ex) {
					
				}
			}, (rcode, rbody) -> {
				Log.DebugLine("HTTP : onFailure = "+rcode);
			});
		} catch(Exception ex) {}
	}
	
	/**
	 * Run-length encodes a 0/1 array as alternating run lengths that always begin with a run of
	 * 1s, which may have length 0. For example, [1,1,0,1] gives [2,1,1], and [0,0,1] gives [0,2,1]
	 * because the first 0 does not match the expected 1. Null or empty input yields an empty list.
	 */
	private static ListOfInt PackStateArray(int[] arr) {
		ListOfInt packed = new ListOfInt();
		if(arr == null) return packed;
		int counter = 0;
		int nextSeq = 1;
		for(int i = 0; i<arr.length; i++) {
			if(arr[i] == nextSeq) {
				counter++;
			} else {
				packed.Add(counter);
				nextSeq = arr[i];
				counter = 1;
			}
		}
		if(counter > 0) {
			packed.Add(counter);
		}
		return packed;
	}
	
	/**
	 * Inverts PackStateArray. The sum of the runs fixes the length, and the value written flips
	 * after each run, starting from 1, so [0,2,1] becomes [0,0,1]. Null gives an empty array.
	 */
	private static int[] UnpackStateArray(int[] packedArr) {
		if(packedArr == null) return new int[0];
		int size = 0;
		for(int i = 0; i<packedArr.length; i++) {
			size += packedArr[i];
		}
		int[] arr = new int[size];
		int state = 1;
		int idx = 0;
		for(int i = 0; i<packedArr.length; i++) {
			int sz = packedArr[i];
			for(int j = 0; j<sz; j++) {
				arr[idx] = state;
				idx++;
			}
			state = (state == 1) ? 0 : 1;
		}
		return arr;
	}
	
	
	/**
	 * Copies progress from sourceProfile into activeProfile for every size, and the source is only
	 * read. Wins are ORed. For each level in progress in the source, the source save is copied
	 * when the active profile has none. It replaces the active save when its undo stack is longer.
	 */
	public static void MergeProfiles(uHost host, String sourceProfile, String activeProfile) {
		for(int i = 4; i<=9; i++) {
			String difficulty = i+"x"+i;
			int[] wonSrc = Helpers.GetWonGames(host, sourceProfile, difficulty);
			int[] wonDst = Helpers.GetWonGames(host, activeProfile, difficulty);
			for(int k = 0; k<wonDst.length; k++) {
				if(wonSrc[k] == 1) {
					wonDst[k] = 1;
				}
			}
			Helpers.SetWonGames(host, activeProfile, difficulty, wonDst);
			int[] inProgSrc = Helpers.GetInProgressGames(host, sourceProfile, difficulty);
			int[] inProgDst = Helpers.GetInProgressGames(host, activeProfile, difficulty);
			for(int k = 0; k<inProgSrc.length; k++) {
				if(inProgSrc[k] == 0) {
					continue;
				}
				if(inProgDst[k] == 0) {
					SavedGame game = Helpers.GetSavedGame(host, sourceProfile, difficulty, k);
					if(game != null) {
						Helpers.SaveGame(host, activeProfile, difficulty, k, game.posibilities, game.field, game.undo);
						inProgDst[k] = 1;
					}
				} else if(inProgDst[k] == 1) {
					SavedGame gameSrc = Helpers.GetSavedGame(host, sourceProfile, difficulty, k);
					SavedGame gameDst = Helpers.GetSavedGame(host, activeProfile, difficulty, k);
					// A flag without a stored save is cleared first, so the slot ends up in
					// progress only if the source copy below is written.
					if(gameDst == null) {
						inProgDst[k] = 0;
					}
					// Undo stack length is the measure of progress. On a tie the active profile's
					// save is kept, if it has one.
					int srcUndo = (gameSrc != null && gameSrc.undo!=null) ? gameSrc.undo.size() : 0;
					int dstUndo = (gameDst != null && gameDst.undo!=null) ? gameDst.undo.size() : 0;
					if(gameSrc != null && (gameDst == null || srcUndo > dstUndo)) {
						Helpers.SaveGame(host, activeProfile, difficulty, k, gameSrc.posibilities, gameSrc.field, gameSrc.undo);
						inProgDst[k] = 1;
					}
				}
			}
			Helpers.SetInProgressGames(host, activeProfile, difficulty, inProgDst);
		}
	}
}
