/*
 * Reads and writes per-level saves and per-size progress flags in host local storage as JSON
 * strings. Every method builds its key the same way: a null or empty player UID selects the
 * unprefixed key, and otherwise the UID is inserted after the prefix, so anonymous and per-player
 * progress are stored apart. Progress arrays hold one flag per level and are capped at TotalLevels
 * entries.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.Dictionary;
import com.pelvavik.engine.JsonConverter;
import com.pelvavik.engine.uHost;

import java.util.Stack;

public class Helpers {
	/**
	 * The number of levels per size, used as the length of a fresh progress array and as the cap
	 * applied when reading one.
	 */
	public static final int TotalLevels = 1000;
	/**
	 * Returns null when no save exists or the stored JSON cannot be parsed into a SavedGame.
	 */
	public static SavedGame GetSavedGame(uHost host, String playerUID, String gameSize, int levelNumber) {
		String data = null;
		if(playerUID == null) {
			data = host.localStorage_getStringItem("_KRP19_GS_"+gameSize+"_"+levelNumber);
		} else if(playerUID.length() == 0) {
			data = host.localStorage_getStringItem("_KRP19_GS_"+gameSize+"_"+levelNumber);
		} else {
			data = host.localStorage_getStringItem("_KRP19_GS_"+playerUID+"_"+gameSize+"_"+levelNumber);
		}
		if(data == null) return null;
		SavedGame dataObj;
		try {
			dataObj = JsonConverter.FromString(SavedGame.class, data);
		} catch(Exception ex) {
			return null;
		}
		return dataObj;
	}

	public static void DeleteSavedGame(uHost host, String playerUID, String gameSize, int levelNumber) {
		if(playerUID == null) {
			host.localStorage_removeItem("_KRP19_GS_"+gameSize+"_"+levelNumber);
		} else if(playerUID.length() == 0) {
			host.localStorage_removeItem("_KRP19_GS_"+gameSize+"_"+levelNumber);
		} else {
			host.localStorage_removeItem("_KRP19_GS_"+playerUID+"_"+gameSize+"_"+levelNumber);
		}
	}
	
	/**
	 * Writes a JSON object with the keys posibilities, undo and field, leaving out any argument
	 * that is null. The undo stack is stored as an array. Serialisation or storage errors are
	 * swallowed.
	 */
	public static void SaveGame(uHost host, String playerUID, String gameSize, int levelNumber, int[] posibilities, String field, Stack<Long> undoStack) {
		try {
			Dictionary<String, Object> dt = new Dictionary<String, Object>();
			if(posibilities != null) dt.Add("posibilities", posibilities);
			if(undoStack != null) dt.Add("undo", undoStack.toArray());
			if(field != null) dt.Add("field", field);
			if(playerUID == null) {
				host.localStorage_setStringItem("_KRP19_GS_"+gameSize+"_"+levelNumber, JsonConverter.ToString(dt));
			} else if(playerUID.length() == 0) {
				host.localStorage_setStringItem("_KRP19_GS_"+gameSize+"_"+levelNumber, JsonConverter.ToString(dt));
			} else {
				host.localStorage_setStringItem("_KRP19_GS_"+playerUID+"_"+gameSize+"_"+levelNumber, JsonConverter.ToString(dt));
			}
		} catch(Exception ex) {}
	}

	/**
	 * Returns the stored flags, truncated to the first TotalLevels entries if longer, so 1200
	 * stored entries give 1000. It returns a new array of TotalLevels zeros when nothing is stored
	 * or parsing fails. Shorter stored arrays are returned at their stored length.
	 */
	public static int[] GetInProgressGames(uHost host, String playerUID, String gameSize) {
		String data = null;
		if(playerUID == null) {
			data = host.localStorage_getStringItem("_k2_inProgressGames_"+gameSize);
		} else if(playerUID.length() == 0) {
			data = host.localStorage_getStringItem("_k2_inProgressGames_"+gameSize);
		} else {
			data = host.localStorage_getStringItem("_k2_inProgressGames_"+playerUID+"_"+gameSize);
		}
		int[] dataObj = null;
		if(data != null) {
			try
			{
				dataObj = JsonConverter.FromString(int[].class, data);
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				// When parsing failed, dataObj is null, so this throws, and the catch leaves it
				// null for the default below.
				if(dataObj.length > TotalLevels) 
				{
					int[] arr = new int[TotalLevels];
					for(int i = 0; i<TotalLevels; i++) arr[i] = dataObj[i];
					dataObj = arr;
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		if(dataObj == null) {
			dataObj = new int[TotalLevels];
			for(int i = 0; i<TotalLevels; i++) {
				dataObj[i] = 0;
			}
		}
		return dataObj;
	}
	/**
	 * Overwrites the whole array for this player and size, so callers read it, modify it and write
	 * it back.
	 */
	public static void SetInProgressGames(uHost host, String playerUID, String gameSize, int[] data) {
		if(playerUID == null) {
			host.localStorage_setStringItem("_k2_inProgressGames_"+gameSize, JsonConverter.ToString(data));
		} else if(playerUID.length() == 0) {
			host.localStorage_setStringItem("_k2_inProgressGames_"+gameSize, JsonConverter.ToString(data));
		} else {
			host.localStorage_setStringItem("_k2_inProgressGames_"+playerUID+"_"+gameSize, JsonConverter.ToString(data));
		}
	}
	/**
	 * Applies the same reading, truncation and default rules as GetInProgressGames to the
	 * won-flags key.
	 */
	public static int[] GetWonGames(uHost host, String playerUID, String gameSize) {
		String data = null;
		if(playerUID == null) {
			data = host.localStorage_getStringItem("_k2_wonGames_"+gameSize);
		} else if(playerUID.length() == 0) {
			data = host.localStorage_getStringItem("_k2_wonGames_"+gameSize);
		} else {
			data = host.localStorage_getStringItem("_k2_wonGames_"+playerUID+"_"+gameSize);
		}
		int[] dataObj = null;
		if(data != null) {
			try
			{
				dataObj = JsonConverter.FromString(int[].class, data);
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				if(dataObj.length > TotalLevels) 
				{
					int[] arr = new int[TotalLevels];
					for(int i = 0; i<TotalLevels; i++) arr[i] = dataObj[i];
					dataObj = arr;
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		if(dataObj == null) {
			dataObj = new int[TotalLevels];
			for(int i = 0; i<TotalLevels; i++) {
				dataObj[i] = 0;
			}
		}
		return dataObj;
	}
	public static void SetWonGames(uHost host, String playerUID, String gameSize, int[] data) {
		if(playerUID == null) {
			host.localStorage_setStringItem("_k2_wonGames_"+gameSize, JsonConverter.ToString(data));
		} else if(playerUID.length() == 0) {
			host.localStorage_setStringItem("_k2_wonGames_"+gameSize, JsonConverter.ToString(data));
		} else {
			host.localStorage_setStringItem("_k2_wonGames_"+playerUID+"_"+gameSize, JsonConverter.ToString(data));
		}
	}
}
