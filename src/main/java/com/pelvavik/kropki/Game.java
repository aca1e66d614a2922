/*
 * Runs one puzzle board in which each cell holds a bitmask of candidate digits and every adjacent
 * pair of cells carries a white marker, a black marker or no marker. The constructor loads the
 * board from a level table or from a saved game, splits the marker string into white, black and
 * unmarked pairs, and builds the field, header, number buttons and two dialogs. A number-button
 * press toggles one candidate in the selected cell, pushes a packed undo entry, saves the game and
 * checks for a win. The win check requires one digit per cell, each digit once per row and column,
 * a difference of one across white pairs, a factor of two across black pairs, and neither across
 * unmarked pairs. A minute timer drops the keep-screen-on request after a stretch with no input.
 */
package com.pelvavik.kropki;

import System.Collections.Generic.List;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.FixedDesignPanel;
import com.pelvavik.engine.GameMenuDialog;
import com.pelvavik.engine.IntervalTimer;
import com.pelvavik.engine.Math;
import com.pelvavik.engine.MessageFormat;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.Strings;
import com.pelvavik.engine.WonDialog;
import com.pelvavik.engine.uHost;

import java.util.Stack;

/**
 * Shared board state lives in instance fields that both the input handlers and the win check read,
 * so every change to the posibilities array has to go through processUP or undoPressed to stay
 * persisted and undoable.
 */
public class Game extends Screen
{

	/**
	 * Ticks once a minute from the constructor until onDestroy stops it; each tick advances
	 * lastClickMinAgo.
	 */
	IntervalTimer screenTimer = new IntervalTimer();
	/**
	 * -1 in either selectedX or selectedY means no cell is selected; processUP then does nothing
	 * and UpdateButtonsStatus switches every button off.
	 */
	public int selectedX = -1;
	public int selectedY = -1;
	/**
	 * Marker string of 2 * N * (N - 1) characters: '1' marks a white pair, '2' a black pair, any
	 * other character no marker.
	 */
	String _gameFieldRaw = "";
	/**
	 * Tracks whether keep-screen-on is currently requested, so the timer and
	 * EnableScreenIfRequired call the host only when the state actually changes.
	 */
	boolean screenIsOn = true;
	/**
	 * Counts timer ticks since the last reset by EnableScreenIfRequired, so roughly minutes
	 * without input.
	 */
	int lastClickMinAgo = 0;

	/**
	 * Default only; the constructor overwrites it from the stored difficulty and again from a
	 * saved field's length.
	 */
	public int FIELDSIZE = 4;
	String _currentLevel;
	String _currentLevelIdx;
	int _gameID;
	/**
	 * Per-game flag array for the current difficulty, indexed by _gameID; 1 means a game has moves
	 * saved, 0 means it does not.
	 */
	public int[] inProgressGames;
	/**
	 * One entry per cell at index FIELDSIZE * x + y; bit k set means digit k + 1 is a candidate,
	 * so 0 is an empty cell and a single set bit is a placed digit.
	 */
	public int[] posibilities;
	/**
	 * Each entry packs the cell and its mask before a change: old mask in bits 0 to 8, x in bits 9
	 * to 12, y in bits 13 and up.
	 */
	public Stack<Long> undoStack;
	/**
	 * Each pair is {x1, y1, x2, y2} for two adjacent cells, using the same x and y as the
	 * posibilities index.
	 */
	public List<int[]> whites;
	public List<int[]> blacks;
	/**
	 * Every adjacent pair that is in neither whites nor blacks; the win check requires these to
	 * satisfy neither marker rule.
	 */
	public List<int[]> empties;
	
	FixedDesignPanel containerT;

	GameHeader header;

	GameButton[] gameButtons;
	GameMenuDialog gameMenuDialog;
	WonDialog wonDialog;
	
	/**
	 * Builds the whole screen from host local storage, so currentDiff, currentGameIdx and
	 * currentGameId must be stored before this screen is created.
	 */
	public Game(ScreenView screenview, uHost host) 
	{
		super(screenview, host);
		
		// The first character of the difficulty string must be a digit; it becomes the board size
		// and picks the level table below.
		_currentLevel = host.localStorage_getStringItem("currentDiff");
		FIELDSIZE = Integer.parseInt(_currentLevel.substring(0, 1));
		_currentLevelIdx = host.localStorage_getStringItem("currentGameIdx");
		// Index both into the level table and into the in-progress and won arrays.
		_gameID = host.localStorage_getIntItem("currentGameId");
		
		String userUid = host.GetUserUID();

		inProgressGames = Helpers.GetInProgressGames(host, userUid, _currentLevel);

		// Sizes 4 to 9 each have their own level table; the chosen string is replaced below if a
		// saved game exists.
		switch (FIELDSIZE)
		{
			case 4:
				_gameFieldRaw = Levels4x4.levels[_gameID];
				break;
			case 5:
				_gameFieldRaw = Levels5x5.levels[_gameID];
				break;
			case 6:
				_gameFieldRaw = Levels6x6.levels[_gameID];
				break;
			case 7:
				_gameFieldRaw = Levels7x7.levels[_gameID];
				break;
			case 8:
				_gameFieldRaw = Levels8x8.levels[_gameID];
				break;
			case 9:
				_gameFieldRaw = Levels9x9.levels[_gameID];
				break;
		}
		// A saved game, when present, replaces the level string, the cell masks and the undo
		// history, so a resumed game keeps its markers and moves.
		SavedGame savedGame = Helpers.GetSavedGame(host, userUid, _currentLevel, _gameID);
		if (savedGame == null)
		{
			// Fresh game: every cell starts with no candidates and the undo history is empty.
			posibilities = new int[FIELDSIZE * FIELDSIZE]; //0 is EMPTY
			for (int i = 0; i < FIELDSIZE * FIELDSIZE; i++)
			{
				posibilities[i] = 0;
			}
			undoStack = new Stack<Long>();
		}
		else
		{
			posibilities = savedGame.posibilities;
			_gameFieldRaw = savedGame.field;
			// The size is recomputed from the saved string, e.g. a saved field of 40 characters
			// gives 5, so it matches the saved data rather than the difficulty prefix.
			FIELDSIZE = GetFieldSizeFromFieldLength(_gameFieldRaw.length());
			undoStack = savedGame.undo;
			// An older or partial save may carry no undo history; an empty stack keeps undoPressed
			// and the size checks below working.
			if (undoStack == null)
			{
				undoStack = new Stack<Long>();
			}
		}
		whites = new List<int[]>();
		blacks = new List<int[]>();
		// One counter runs through both loops: the first N * (N - 1) characters describe pairs
		// along x, the rest pairs along y.
		int counter = 0;
		// Pairs that differ in x: for N = 4, character 0 is cells (0,0)-(1,0) and character 3 is
		// (0,1)-(1,1).
		for (int i = 0; i < FIELDSIZE; i++)
		{
			for (int j = 0; j < FIELDSIZE - 1; j++)
			{
				if (_gameFieldRaw.charAt(counter) == '1')
				{
					whites.Add(new int[]{ j, i, j + 1, i });
				}
				else if (_gameFieldRaw.charAt(counter) == '2')
				{
					blacks.Add(new int[]{ j, i, j + 1, i });
				}
				counter++;
			}
		}
		// Pairs that differ in y: for N = 4, character 12 is cells (0,0)-(0,1), the first one
		// after the 12 x-direction pairs.
		for (int i = 0; i < FIELDSIZE; i++)
		{
			for (int j = 0; j < FIELDSIZE - 1; j++)
			{
				if (_gameFieldRaw.charAt(counter) == '1')
				{
					whites.Add(new int[]{ i, j, i, j + 1 });
				}
				else if (_gameFieldRaw.charAt(counter) == '2')
				{
					blacks.Add(new int[]{ i, j, i, j + 1 });
				}
				counter++;
			}
		}
		// Walks every x-direction pair in the same {x, y, x + 1, y} form used above and keeps
		// those with no marker, so the later match must compare all four coordinates exactly.
		empties = new List<int[]>();
		for (int i = 0; i < FIELDSIZE - 1; i++)
		{
			for (int j = 0; j < FIELDSIZE; j++)
			{
				boolean isWhiteOrBlack = false;
				for (int[] w : whites)
				{
					if (w[0] == i && w[1] == j && w[2] == i + 1 && w[3] == j)
					{
						isWhiteOrBlack = true;
					}
				}
				for (int[] b : blacks)
				{
					if (b[0] == i && b[1] == j && b[2] == i + 1 && b[3] == j)
					{
						isWhiteOrBlack = true;
					}
				}
				if (!isWhiteOrBlack)
				{
					empties.Add(new int[]{ i, j, i + 1, j });
				}
			}
		}
		// Same scan for y-direction pairs; together the two loops give whites + blacks + empties =
		// 2 * N * (N - 1) pairs.
		for (int i = 0; i < FIELDSIZE - 1; i++)
		{
			for (int j = 0; j < FIELDSIZE; j++)
			{
				boolean isWhiteOrBlack = false;
				for (int[] w : whites)
				{
					if (w[0] == j && w[1] == i && w[2] == j && w[3] == i + 1)
					{
						isWhiteOrBlack = true;
					}
				}
				for (int[] b : blacks)
				{
					if (b[0] == j && b[1] == i && b[2] == j && b[3] == i + 1)
					{
						isWhiteOrBlack = true;
					}
				}
				if (!isWhiteOrBlack)
				{
					empties.Add(new int[]{ j, i, j, i + 1 });
				}
			}
		}
		
		// Full-screen white container that holds the field, header, buttons and both dialogs; the
		// dialogs are added last.
		containerT = new FixedDesignPanel(480, 630, 630, 630);
		containerT.setLeft(0);
		containerT.setTop(0);
		containerT.setRight(0);
		containerT.setBottom(0);
		containerT.setBackgroundColor(0xFFFFFFFF);
		AddChild(containerT);

		// Bottom margin under the field per size; for size 4 the portrait button row needs 86 + 5
		// = 91 units, within the 100 reserved here.
		int fieldMarginBottom = 0;
		switch (FIELDSIZE)
		{
			case 4:
				fieldMarginBottom = 100;
				break;
			case 5:
				fieldMarginBottom = 77;
				break;
			case 6:
				fieldMarginBottom = 73;
				break;
			case 7:
				fieldMarginBottom = 64;
				break;
			case 8:
				fieldMarginBottom = 58;
				break;
			case 9:
				fieldMarginBottom = 55;
				break;
		}

		// Right margin per size, the bottom margin plus a little more; for size 4 the landscape
		// button column needs 103 + 7 = 110 units, within 120.
		int fieldMarginRight = 0;
		switch (FIELDSIZE)
		{
			case 4:
				fieldMarginRight = 100 + 20;
				break;
			case 5:
				fieldMarginRight = 77 + 13;
				break;
			case 6:
				fieldMarginRight = 73 + 13;
				break;
			case 7:
				fieldMarginRight = 64 + 13;
				break;
			case 8:
				fieldMarginRight = 58 + 12;
				break;
			case 9:
				fieldMarginRight = 55 + 10;
				break;
		}

		// The field starts at 60, just below the 60-high header.
		GameField field = new GameField(this);
		field.setTop(60);
		field.setLeft(0);
		field.setRight(0, fieldMarginRight);
		field.setBottom(fieldMarginBottom, 0);
		containerT.AddChild(field);

		// The title is filled in with the stored level index, not with _gameID.
		header = new GameHeader(MessageFormat.Format(AppResources.getString(Strings.game_title), _currentLevelIdx));
		header.setLeft(0);
		header.setTop(0);
		header.setRight(0);
		header.setHeight(60);
		header.onBackPressed(this::onBackPressed);
		// The menu button only shows the dialog; its OK and Cancel handlers are set up below.
		header.onMenuPressed(() -> { gameMenuDialog.setVisibility(true); });
		header.onUndoPressed(this::undoPressed);
		containerT.AddChild(header);

		// One button per digit, labelled and numbered 1 to N; processUP receives this number and
		// turns it into bit number - 1.
		gameButtons = new GameButton[FIELDSIZE];
		for (int i = 0; i < FIELDSIZE; i++)
		{
			gameButtons[i] = new GameButton(this, "" + (i + 1));
			gameButtons[i].setButtonId(i + 1);
			containerT.AddChild(gameButtons[i]);
		}

		gameMenuDialog = new GameMenuDialog(480, 630, 630, 630, 
			AppResources.getString(Strings.game_cb_dialog_text),
			AppResources.getString(Strings.game_cb_restart_button_text),
			AppResources.getString(Strings.game_cb_cancel_button_text),
			AppResources.Fonts.russo);
		gameMenuDialog.setLeft(0);
		gameMenuDialog.setTop(0);
		gameMenuDialog.setRight(0);
		gameMenuDialog.setBottom(0);
		gameMenuDialog.setVisibility(false);
		// Restart: drops the saved game and in-progress flag, then reloads the screen so the
		// constructor starts again from the level table with empty masks.
		gameMenuDialog.setOnOkClick(() -> {
			String useruid = host.GetUserUID();
			Helpers.DeleteSavedGame(host, useruid, _currentLevel, _gameID);
			inProgressGames[_gameID] = 0;
			Helpers.SetInProgressGames(host, useruid, _currentLevel, inProgressGames);
			this.header.hideUndo();
			gameMenuDialog.setVisibility(false);
			host.ReloadActivity();
		});
		gameMenuDialog.setOnCancelClick(() -> { gameMenuDialog.setVisibility(false); });
		containerT.AddChild(gameMenuDialog);

		// Shown by CheckForVictory; its OK button leaves the screen.
		wonDialog = new WonDialog(480, 630, 630, 630,
			AppResources.getString(Strings.game_won_title),
			AppResources.getString(Strings.game_won_text),
			AppResources.getString(Strings.game_won_ok_button_text));
		wonDialog.setLeft(0);
		wonDialog.setTop(0);
		wonDialog.setRight(0);
		wonDialog.setBottom(0);
		wonDialog.setVisibility(false);
		wonDialog.setOnOkClick(() -> { wonDialog.setVisibility(false); host.CloseActivity(); });
		containerT.AddChild(wonDialog);

		// A resumed game with history offers undo right away.
		if (undoStack.size() > 0)
		{
			header.showUndo();
		}
		host.KeepScreenOn(true);
		// Fires every 60000 ms; the check runs before the increment, so after a reset the keep-on
		// request is dropped on the 17th tick, when the count reaches 16.
		screenTimer.Start(1000 * 60, () -> {
			if (lastClickMinAgo > 15 && screenIsOn)
			{
				host.KeepScreenOn(false);
				screenIsOn = false;
			}
			lastClickMinAgo++;
		});
	}

	/**
	 * Called on each move and undo; resets the idle count and asks the host to keep the screen on
	 * again only if the timer had turned it off.
	 */
	public void EnableScreenIfRequired()
	{
		lastClickMinAgo = 0;
		if (!screenIsOn)
		{
			host.KeepScreenOn(true);
			screenIsOn = true;
		}
	}

	/**
	 * Stops the minute timer so its callback no longer runs after the screen is gone.
	 */
	@Override
	public void onDestroy()
	{
		if (screenTimer != null)
		{
			screenTimer.Stop();
		}
	}

	/**
	 * Reverses the latest move by restoring one cell's full mask, not by toggling a bit, so the
	 * exact earlier candidate set returns.
	 */
	private void undoPressed()
	{
		if (undoStack.size() == 0) 
		{
			return;
		}
		long undoValue = undoStack.pop();
		// Decoding mirrors processUP: e.g. 25605 gives old mask 25605 % 512 = 5, key 50, x = 50 %
		// 16 = 2, y = 50 >> 4 = 3.
		int oldValue = (int)(undoValue % 512);
		long undoKey = undoValue >> 9;
		int x = (int)(undoKey % 16);
		int y = (int)((undoKey >> 4) % 16);
		// The restored cell also becomes the selection, so the buttons show its restored
		// candidates.
		posibilities[FIELDSIZE * x + y] = oldValue;
		selectedX = x;
		selectedY = y;
		String useruid = host.GetUserUID();
		// The in-progress flag is written only when it changes, avoiding a storage write on every
		// undo.
		if (inProgressGames[_gameID] != 1)
		{
			inProgressGames[_gameID] = 1;
			Helpers.SetInProgressGames(host, useruid, _currentLevel, inProgressGames);
		}
		// The shortened stack is saved together with the masks, so the popped entry is gone after
		// a reload as well.
		Helpers.SaveGame(host, useruid, _currentLevel, _gameID, posibilities, _gameFieldRaw, undoStack);
		if (undoStack.size() == 0)
		{
			this.header.hideUndo();
		}
		else
		{
			this.header.showUndo();
		}
		// No win check here; only processUP can end the game.
		UpdateButtonsStatus();
		EnableScreenIfRequired();
		invalidate();
	}
	
	/**
	 * Toggles digit buttonNumber in the selected cell, records the undo entry, persists
	 * everything, then checks for a win.
	 */
	public void processUP(int buttonNumber)
	{
		if (selectedX == -1) return;
		if (selectedY == -1) return;

		int oldValue = posibilities[FIELDSIZE * selectedX + selectedY];
		// Button numbers run from 1, so button 3 maps to bit value 4.
		int newValue = 1 << (buttonNumber - 1);
		// Both branches flip the bit: with mask 5 (digits 1 and 3), button 3 clears to 1, while
		// button 2 sets to 7.
		if ((oldValue & newValue) == 0)
		{
			posibilities[FIELDSIZE * selectedX + selectedY] |= newValue;
		}
		else
		{
			posibilities[FIELDSIZE * selectedX + selectedY] ^= newValue;
		}
		// Packs x in bits 9 to 12 and y from bit 13 up; e.g. x = 2, y = 3, old mask 5 gives (50 <<
		// 9) + 5 = 25605. The mask fits below bit 9 because at most 9 digits exist.
		long undoKey = (((long)selectedY << 4) + selectedX) << 9;
		long undoValue = undoKey + oldValue;
		undoStack.push(undoValue);
		String useruid = host.GetUserUID();
		if (inProgressGames[_gameID] != 1)
		{
			inProgressGames[_gameID] = 1;
			Helpers.SetInProgressGames(host, useruid, _currentLevel, inProgressGames);
		}
		// Saved before the win check, so a win afterwards deletes this save.
		Helpers.SaveGame(host, useruid, _currentLevel, _gameID, posibilities, _gameFieldRaw, undoStack);
		this.header.showUndo();
		UpdateButtonsStatus();
		CheckForVictory();
		EnableScreenIfRequired();
	}
	
	/**
	 * On a win, records the game as won, clears its save and in-progress flag, shows the won
	 * dialog and clears the selection so the buttons switch off.
	 */
	private void CheckForVictory()
	{
		if (isPlayerWon()) 
		{
			this.header.hideUndo();
			String useruid = host.GetUserUID();
			int[] wonGames = Helpers.GetWonGames(host, useruid, _currentLevel);
			// The won array is read fresh from storage and only this game's slot is set before
			// writing it back.
			wonGames[_gameID] = 1;
			Helpers.SetWonGames(host, useruid, _currentLevel, wonGames);
			Helpers.DeleteSavedGame(host, useruid, _currentLevel, _gameID);
			inProgressGames[_gameID] = 0;
			Helpers.SetInProgressGames(host, useruid, _currentLevel, inProgressGames);
			this.wonDialog.setVisibility(true);
			// Syncs after all local records are updated.
			App.SyncGame(host);
			selectedX = -1;
			selectedY = -1;
			UpdateButtonsStatus();
			invalidate();
		}
	}

	/**
	 * Checks in order: every cell holds one digit, each digit is once per column and per row, then
	 * every marked and unmarked pair; the first failing rule returns false.
	 */
	private boolean isPlayerWon()
	{
		if (!isAllFilled()) 
		{
			return false;
		}

		// With y = i fixed, counts cells across x holding exactly digit j; any count other than 1,
		// missing or repeated, fails.
		for (int i = 0; i < FIELDSIZE; i++)
		{
			for (int j = 1; j <= FIELDSIZE; j++)
			{
				int cnt = 0;
				for (int k = 0; k < FIELDSIZE; k++)
				{
					if (posibilities[FIELDSIZE * k + i] == (1 << (j - 1))) 
					{
						cnt++;
					}
				}
				if (cnt != 1) 
				{
					return false;
				}
			}
		}

		// With x = i fixed, the same count across y.
		for (int i = 0; i < FIELDSIZE; i++)
		{
			for (int j = 1; j <= FIELDSIZE; j++)
			{
				int cnt = 0;
				for (int k = 0; k < FIELDSIZE; k++)
				{
					if (posibilities[FIELDSIZE * i + k] == (1 << (j - 1))) 
					{
						cnt++;
					}
				}
				if (cnt != 1) 
				{
					return false;
				}
			}
		}

		// A white pair needs a difference of exactly one, e.g. 2 and 3.
		for (int[] white : whites)
		{
			if (Math.Abs(ConvertToRealNumber(posibilities[white[1] + FIELDSIZE * white[0]]) - ConvertToRealNumber(posibilities[white[3] + FIELDSIZE * white[2]])) != 1)
			{
				return false;
			}
		}

		// A black pair needs one value twice the other, e.g. 3 and 6; a pair of 1 and 2 satisfies
		// both this and the white rule.
		for (int[] black : blacks)
		{
			int a = ConvertToRealNumber(posibilities[black[1] + FIELDSIZE * black[0]]);
			int b = ConvertToRealNumber(posibilities[black[3] + FIELDSIZE * black[2]]);
			if (Math.Min(a,b) * 2 != Math.Max(a,b))
			{
				return false;
			}
		}

		// An unmarked pair fails if it meets either rule, so 1 and 2 can never sit across an
		// unmarked pair, and 4 and 8 cannot either.
		for (int[] empty : empties)
		{
			int a = ConvertToRealNumber(posibilities[empty[1] + FIELDSIZE * empty[0]]);
			int b = ConvertToRealNumber(posibilities[empty[3] + FIELDSIZE * empty[2]]);
			if (Math.Min(a,b) * 2 == Math.Max(a,b) || Math.Abs(a - b) == 1)
			{
				return false;
			}
		}			

		return true;
	}
	
	/**
	 * True only when every cell holds exactly one candidate.
	 */
	private boolean isAllFilled()
	{
		for(int i = 0; i < FIELDSIZE; i++)
		{
			for(int j = 0; j < FIELDSIZE; j++)
			{
				// ConvertToRealNumber gives 0 for an empty cell and -1 for a mask with several
				// bits, so both count as not filled.
				if (ConvertToRealNumber(posibilities[FIELDSIZE * i + j]) <= 0)
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Mirrors the selected cell's mask onto the buttons: button i is on when bit i is set.
	 */
	public void UpdateButtonsStatus()
	{
		if (selectedX < 0 || selectedY < 0)
		{
			for (int i = 0; i < FIELDSIZE; i++)
			{
				gameButtons[i].setOff();
			}
			return;
		}

		// Same index as posibilities elsewhere, FIELDSIZE * x + y.
		int mask = posibilities[selectedY + FIELDSIZE * selectedX];
		for (int i = 0; i < FIELDSIZE; i++)
		{
			if ((mask & (1 << i)) != 0)
			{
				gameButtons[i].setOn();
			}
			else
			{
				gameButtons[i].setOff();
			}
		}
	}

	/**
	 * Places the digit buttons for the current orientation: a row along the bottom in portrait, a
	 * column on the right in landscape, with sizes and offsets tuned per board size.
	 */
	@Override
	public void onSizeChanged(int w, int h)
	{
		// A square screen counts as landscape.
		boolean isPortrait = h > w;

		// Offsets that centre the 480 by 630 design area, e.g. a client width of 600 gives
		// containerLeft 60.
		int containerLeft = (containerT.getClientWidth(isPortrait) - 480) / 2;
		int containerTop = (containerT.getClientHeight(isPortrait) - 630) / 2;
		switch (FIELDSIZE)
		{
			case 4:
				// In portrait left is set and the button sits 5 from the bottom with top cleared;
				// in landscape left is cleared, the button sits 7 from the right and top is offset
				// down the column.
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 26); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(7); }
				gameButtons[0].setWidth(isPortrait ? 86 : 103); gameButtons[0].setHeight(isPortrait ? 86 : 103);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 90); }
				gameButtons[0].setFontSize(isPortrait ? 58 : 70);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 140); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(7); }
				gameButtons[1].setWidth(isPortrait ? 86 : 103); gameButtons[1].setHeight(isPortrait ? 86 : 103);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 225); }
				gameButtons[1].setFontSize(isPortrait ? 58 : 70);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 253); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(7); }
				gameButtons[2].setWidth(isPortrait ? 86 : 103); gameButtons[2].setHeight(isPortrait ? 86 : 103);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 360); }
				gameButtons[2].setFontSize(isPortrait ? 58 : 70);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 367); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(7); }
				gameButtons[3].setWidth(isPortrait ? 86 : 103); gameButtons[3].setHeight(isPortrait ? 86 : 103);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 494); }
				gameButtons[3].setFontSize(isPortrait ? 58 : 70);
				break;
			case 5:
				// From size 5 on, the landscape column sits 6 from the right instead of 7.
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 26); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(6); }
				gameButtons[0].setWidth(isPortrait ? 64 : 76); gameButtons[0].setHeight(isPortrait ? 64 : 76);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 90); }
				gameButtons[0].setFontSize(isPortrait ? 55 : 51);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 117); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(6); }
				gameButtons[1].setWidth(isPortrait ? 64 : 76); gameButtons[1].setHeight(isPortrait ? 64 : 76);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 198); }
				gameButtons[1].setFontSize(isPortrait ? 55 : 51);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 207); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(6); }
				gameButtons[2].setWidth(isPortrait ? 64 : 76); gameButtons[2].setHeight(isPortrait ? 64 : 76);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 306); }
				gameButtons[2].setFontSize(isPortrait ? 55 : 51);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 298); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(6); }
				gameButtons[3].setWidth(isPortrait ? 64 : 76); gameButtons[3].setHeight(isPortrait ? 64 : 76);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 413); }
				gameButtons[3].setFontSize(isPortrait ? 55 : 51);

				if (isPortrait) { gameButtons[4].setLeft(containerLeft + 389); } else { gameButtons[4].setLeft(null); gameButtons[4].setRight(6); }
				gameButtons[4].setWidth(isPortrait ? 64 : 76); gameButtons[4].setHeight(isPortrait ? 64 : 76);
				if (isPortrait) { gameButtons[4].setBottom(5); gameButtons[4].setTop(null); } else { gameButtons[4].setTop(containerTop + 521); }
				gameButtons[4].setFontSize(isPortrait ? 55 : 51);
				break;
			case 6:
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 16); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(6); }
				gameButtons[0].setWidth(isPortrait ? 60 : 71); gameButtons[0].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 80); }
				gameButtons[0].setFontSize(isPortrait ? 55 : 47);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 93); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(6); }
				gameButtons[1].setWidth(isPortrait ? 60 : 71); gameButtons[1].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 171); }
				gameButtons[1].setFontSize(isPortrait ? 55 : 47);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 171); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(6); }
				gameButtons[2].setWidth(isPortrait ? 60 : 71); gameButtons[2].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 263); }
				gameButtons[2].setFontSize(isPortrait ? 55 : 47);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 248); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(6); }
				gameButtons[3].setWidth(isPortrait ? 60 : 71); gameButtons[3].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 354); }
				gameButtons[3].setFontSize(isPortrait ? 55 : 47);

				if (isPortrait) { gameButtons[4].setLeft(containerLeft + 325); } else { gameButtons[4].setLeft(null); gameButtons[4].setRight(6); }
				gameButtons[4].setWidth(isPortrait ? 60 : 71); gameButtons[4].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[4].setBottom(5); gameButtons[4].setTop(null); } else { gameButtons[4].setTop(containerTop + 446); }
				gameButtons[4].setFontSize(isPortrait ? 55 : 47);

				if (isPortrait) { gameButtons[5].setLeft(containerLeft + 402); } else { gameButtons[5].setLeft(null); gameButtons[5].setRight(6); }
				gameButtons[5].setWidth(isPortrait ? 60 : 71); gameButtons[5].setHeight(isPortrait ? 60 : 71);
				if (isPortrait) { gameButtons[5].setBottom(5); gameButtons[5].setTop(null); } else { gameButtons[5].setTop(containerTop + 538); }
				gameButtons[5].setFontSize(isPortrait ? 55 : 47);
				break;
			case 7:
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 13); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(6); }
				gameButtons[0].setWidth(isPortrait ? 52 : 62); gameButtons[0].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 75); }
				gameButtons[0].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 79); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(6); }
				gameButtons[1].setWidth(isPortrait ? 52 : 62); gameButtons[1].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 154); }
				gameButtons[1].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 146); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(6); }
				gameButtons[2].setWidth(isPortrait ? 52 : 62); gameButtons[2].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 233); }
				gameButtons[2].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 213); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(6); }
				gameButtons[3].setWidth(isPortrait ? 52 : 62); gameButtons[3].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 312); }
				gameButtons[3].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[4].setLeft(containerLeft + 280); } else { gameButtons[4].setLeft(null); gameButtons[4].setRight(6); }
				gameButtons[4].setWidth(isPortrait ? 52 : 62); gameButtons[4].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[4].setBottom(5); gameButtons[4].setTop(null); } else { gameButtons[4].setTop(containerTop + 391); }
				gameButtons[4].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[5].setLeft(containerLeft + 346); } else { gameButtons[5].setLeft(null); gameButtons[5].setRight(6); }
				gameButtons[5].setWidth(isPortrait ? 52 : 62); gameButtons[5].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[5].setBottom(5); gameButtons[5].setTop(null); } else { gameButtons[5].setTop(containerTop + 471); }
				gameButtons[5].setFontSize(isPortrait ? 55 : 43);

				if (isPortrait) { gameButtons[6].setLeft(containerLeft + 413); } else { gameButtons[6].setLeft(null); gameButtons[6].setRight(6); }
				gameButtons[6].setWidth(isPortrait ? 52 : 62); gameButtons[6].setHeight(isPortrait ? 52 : 62);
				if (isPortrait) { gameButtons[6].setBottom(5); gameButtons[6].setTop(null); } else { gameButtons[6].setTop(containerTop + 550); }
				gameButtons[6].setFontSize(isPortrait ? 55 : 43);
				break;
			case 8:
				// For sizes 8 and 9 the font size is the same in both orientations.
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 11); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(6); }
				gameButtons[0].setWidth(isPortrait ? 46 : 55); gameButtons[0].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 73); }
				gameButtons[0].setFontSize(46);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 70); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(6); }
				gameButtons[1].setWidth(isPortrait ? 46 : 55); gameButtons[1].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 143); }
				gameButtons[1].setFontSize(46);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 128); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(6); }
				gameButtons[2].setWidth(isPortrait ? 46 : 55); gameButtons[2].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 212); }
				gameButtons[2].setFontSize(46);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 187); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(6); }
				gameButtons[3].setWidth(isPortrait ? 46 : 55); gameButtons[3].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 282); }
				gameButtons[3].setFontSize(46);

				if (isPortrait) { gameButtons[4].setLeft(containerLeft + 245); } else { gameButtons[4].setLeft(null); gameButtons[4].setRight(6); }
				gameButtons[4].setWidth(isPortrait ? 46 : 55); gameButtons[4].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[4].setBottom(5); gameButtons[4].setTop(null); } else { gameButtons[4].setTop(containerTop + 351); }
				gameButtons[4].setFontSize(46);

				if (isPortrait) { gameButtons[5].setLeft(containerLeft + 304); } else { gameButtons[5].setLeft(null); gameButtons[5].setRight(6); }
				gameButtons[5].setWidth(isPortrait ? 46 : 55); gameButtons[5].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[5].setBottom(5); gameButtons[5].setTop(null); } else { gameButtons[5].setTop(containerTop + 421); }
				gameButtons[5].setFontSize(46);

				if (isPortrait) { gameButtons[6].setLeft(containerLeft + 362); } else { gameButtons[6].setLeft(null); gameButtons[6].setRight(6); }
				gameButtons[6].setWidth(isPortrait ? 46 : 55); gameButtons[6].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[6].setBottom(5); gameButtons[6].setTop(null); } else { gameButtons[6].setTop(containerTop + 490); }
				gameButtons[6].setFontSize(46);

				if (isPortrait) { gameButtons[7].setLeft(containerLeft + 421); } else { gameButtons[7].setLeft(null); gameButtons[7].setRight(6); }
				gameButtons[7].setWidth(isPortrait ? 46 : 55); gameButtons[7].setHeight(isPortrait ? 46 : 55);
				if (isPortrait) { gameButtons[7].setBottom(5); gameButtons[7].setTop(null); } else { gameButtons[7].setTop(containerTop + 560); }
				gameButtons[7].setFontSize(46);
				break;
			case 9:
				if (isPortrait) { gameButtons[0].setLeft(containerLeft + 8); } else { gameButtons[0].setLeft(null); gameButtons[0].setRight(6); }
				gameButtons[0].setWidth(isPortrait ? 43 : 51); gameButtons[0].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[0].setBottom(5); gameButtons[0].setTop(null); } else { gameButtons[0].setTop(containerTop + 69); }
				gameButtons[0].setFontSize(41);

				if (isPortrait) { gameButtons[1].setLeft(containerLeft + 60); } else { gameButtons[1].setLeft(null); gameButtons[1].setRight(6); }
				gameButtons[1].setWidth(isPortrait ? 43 : 51); gameButtons[1].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[1].setBottom(5); gameButtons[1].setTop(null); } else { gameButtons[1].setTop(containerTop + 131); }
				gameButtons[1].setFontSize(41);

				if (isPortrait) { gameButtons[2].setLeft(containerLeft + 113); } else { gameButtons[2].setLeft(null); gameButtons[2].setRight(6); }
				gameButtons[2].setWidth(isPortrait ? 43 : 51); gameButtons[2].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[2].setBottom(5); gameButtons[2].setTop(null); } else { gameButtons[2].setTop(containerTop + 194); }
				gameButtons[2].setFontSize(41);

				if (isPortrait) { gameButtons[3].setLeft(containerLeft + 165); } else { gameButtons[3].setLeft(null); gameButtons[3].setRight(6); }
				gameButtons[3].setWidth(isPortrait ? 43 : 51); gameButtons[3].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[3].setBottom(5); gameButtons[3].setTop(null); } else { gameButtons[3].setTop(containerTop + 256); }
				gameButtons[3].setFontSize(41);

				if (isPortrait) { gameButtons[4].setLeft(containerLeft + 218); } else { gameButtons[4].setLeft(null); gameButtons[4].setRight(6); }
				gameButtons[4].setWidth(isPortrait ? 43 : 51); gameButtons[4].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[4].setBottom(5); gameButtons[4].setTop(null); } else { gameButtons[4].setTop(containerTop + 319); }
				gameButtons[4].setFontSize(41);

				if (isPortrait) { gameButtons[5].setLeft(containerLeft + 270); } else { gameButtons[5].setLeft(null); gameButtons[5].setRight(6); }
				gameButtons[5].setWidth(isPortrait ? 43 : 51); gameButtons[5].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[5].setBottom(5); gameButtons[5].setTop(null); } else { gameButtons[5].setTop(containerTop + 381); }
				gameButtons[5].setFontSize(41);

				if (isPortrait) { gameButtons[6].setLeft(containerLeft + 322); } else { gameButtons[6].setLeft(null); gameButtons[6].setRight(6); }
				gameButtons[6].setWidth(isPortrait ? 43 : 51); gameButtons[6].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[6].setBottom(5); gameButtons[6].setTop(null); } else { gameButtons[6].setTop(containerTop + 443); }
				gameButtons[6].setFontSize(41);

				if (isPortrait) { gameButtons[7].setLeft(containerLeft + 375); } else { gameButtons[7].setLeft(null); gameButtons[7].setRight(6); }
				gameButtons[7].setWidth(isPortrait ? 43 : 51); gameButtons[7].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[7].setBottom(5); gameButtons[7].setTop(null); } else { gameButtons[7].setTop(containerTop + 505); }
				gameButtons[7].setFontSize(41);

				if (isPortrait) { gameButtons[8].setLeft(containerLeft + 427); } else { gameButtons[8].setLeft(null); gameButtons[8].setRight(6); }
				gameButtons[8].setWidth(isPortrait ? 43 : 51); gameButtons[8].setHeight(isPortrait ? 43 : 51);
				if (isPortrait) { gameButtons[8].setBottom(5); gameButtons[8].setTop(null); } else { gameButtons[8].setTop(containerTop + 567); }
				gameButtons[8].setFontSize(41);
				break;
		}
	}

	/**
	 * Back closes an open dialog first, the menu before the won dialog, and leaves the screen only
	 * when neither is showing.
	 */
	@Override
	public void onBackPressed()
    {
        if (gameMenuDialog.isVisible())
        {
            gameMenuDialog.setVisibility(false);
        }
        else if (wonDialog.isVisible())
        {
            wonDialog.setVisibility(false);
        }
        else
        {
            host.CloseActivity();
        }
    }

	/**
	 * Inverse of the marker-string length 2 * N * (N - 1): 24 gives 4, 144 gives 9; any other
	 * length gives 0.
	 */
	static int GetFieldSizeFromFieldLength(int length)
	{
		switch (length)
		{
			case 24:
				return 4;
			case 40:
				return 5;
			case 60:
				return 6;
			case 84:
				return 7;
			case 112:
				return 8;
			case 144:
				return 9;
			default:
				return 0;
		}
	}

	/**
	 * Maps a single-bit mask to its digit, 1 << (d - 1) to d, e.g. 16 gives 5.
	 */
	public int ConvertToRealNumber(int num)
	{
		switch (num)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 4:
				return 3;
			case 8:
				return 4;
			case 16:
				return 5;
			case 32:
				return 6;
			case 64:
				return 7;
			case 128:
				return 8;
			case 256:
				return 9;
		}
		// Masks with more than one bit, or bits beyond digit 9, give -1, which the win checks
		// treat as unfilled.
		return -1;
	}
}
