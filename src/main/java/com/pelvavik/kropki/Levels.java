/*
 * Shows the level grid for the size stored under currentDiff. A FixedDesignPanel fills the screen,
 * a 60-unit MenuHeader sits on top and a KropkiLevelsLayout fills the rest. Choosing a level
 * writes currentGameIdx and currentGameId to local storage and opens the game activity. Back, from
 * either the header or the device, closes this activity.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.FixedDesignPanel;
import com.pelvavik.engine.MessageFormat;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.Strings;
import com.pelvavik.engine.uHost;

/**
 * The levels of the size stored as currentDiff. A tap stores the level and opens the game.
 */
public class Levels extends Screen {
	/**
	 * Indexed by board size minus 4, so index 0 holds the 4x4 levels.
	 */
	static String[][] levelsBySize = { Levels4x4.levels, Levels5x5.levels, Levels6x6.levels, Levels7x7.levels, Levels8x8.levels, Levels9x9.levels };

	public Levels(ScreenView screenView, uHost host) {
		super(screenView, host);
		String currentDiff = host.localStorage_getStringItem("currentDiff");
		String userUid = host.GetUserUID();

		FixedDesignPanel panel = new FixedDesignPanel(480, 700, 700, 480);
		panel.setLeft(0);
		panel.setTop(0);
		panel.setRight(0);
		panel.setBottom(0);
		this.AddChild(panel);

		MenuHeader header = new MenuHeader(MessageFormat.Format(AppResources.getString(Strings.levels_title), currentDiff));
		header.setLeft(0);
		header.setTop(0);
		header.setRight(0);
		header.setHeight(60);
		header.onBackPressed(this::onBackPressed);
		panel.AddChild(header);

		KropkiLevelsLayout grid = new KropkiLevelsLayout(currentDiff, Helpers.GetWonGames(host, userUid, currentDiff), Helpers.GetInProgressGames(host, userUid, currentDiff));
		grid.setLeft(0);
		grid.setTop(60);
		grid.setRight(0);
		grid.setBottom(0);
		// The first character of currentDiff is read as the board size, so '6' selects index 2. A
		// non-digit makes parseInt throw, and a digit outside 4 to 9 falls outside the array.
		grid.setItemsCount(levelsBySize[Integer.parseInt(currentDiff.substring(0, 1)) - 4].length);
		// The shown number is stored as text for the title, the index as an int for the data.
		grid.setOnItemClick((pos) -> {
			host.localStorage_setStringItem("currentGameIdx", "" + (pos + 1));
			host.localStorage_setIntItem("currentGameId", pos);
			host.OpenActivity(Game.class);
		});
		panel.AddChild(grid);

		host.KeepScreenOn(false); //screen_keep_awake_OFF
	}

	@Override
	public void onBackPressed() {
		host.CloseActivity();
	}
}
