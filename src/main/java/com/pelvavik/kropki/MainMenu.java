/*
 * Builds the menu from two nested design panels. The outer FixedDesignPanel stretches to the
 * screen, and the inner CenteredFixedDesignPanel keeps a 480 by 700 (or 700 by 480) area centred
 * inside it, holding the title and four buttons. The Sign in and Rate buttons take their
 * visibility from host state at construction and are hidden once their actions succeed. Back exits
 * the app.
 */
package com.pelvavik.kropki;

import com.pelvavik.MainActivity;
import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.CenteredFixedDesignPanel;
import com.pelvavik.engine.FixedDesignPanel;
import com.pelvavik.engine.Label;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.Strings;
import com.pelvavik.engine.uHost;

/**
 * First screen: Play, Rules, Sign in while no player is stored, Rate while doShowRateButton is set.
 */
public class MainMenu extends Screen {
	Button signInButton;
	Button rateButton;

	public MainMenu(ScreenView screenView, uHost host) {
		super(screenView, host);

		FixedDesignPanel panel = new FixedDesignPanel(480, 700, 700, 480);
		panel.setLeft(0);
		panel.setTop(0);
		panel.setRight(0);
		panel.setBottom(0);
		this.AddChild(panel);

		// Inside the outer client area, e.g. 480 by 853 units on a 1080 by 1920 screen, the inner
		// scale is min(1, 1.22) = 1 and the design sits 76.5 units down.
		CenteredFixedDesignPanel panel1 = new CenteredFixedDesignPanel(480, 700, 700, 480);
		panel1.setLeft(0);
		panel1.setTop(0);
		panel1.setRight(0);
		panel1.setBottom(0);
		panel.AddChild(panel1);

		Label title = new Label(AppResources.getString(Strings.app_name));
		title.font = AppResources.getFont(AppResources.Fonts.russo);
		title.setColor(-16777216);
		title.setFontSize(72f);
		title.setLeft(0);
		title.setRight(0);
		title.setTop(100, 20);
		title.setHeight(100);
		panel1.AddChild(title);

		// Each button gets {left, top, width, height} for portrait, then for landscape.
		panel1.AddChild(new Button(AppResources.getString(Strings.main_menu_play), new int[][]{
			{ 90, 260, 300, 80 },
			{ 200, 140, 300, 70 },
		}, () -> { host.OpenActivity(SelectLevel.class); }));

		panel1.AddChild(new Button(AppResources.getString(Strings.main_menu_rules), new int[][]{
			{ 90, 360, 300, 80 },
			{ 200, 225, 300, 70 },
		}, () -> { host.OpenActivity(Rules.class); }));

		signInButton = new Button(AppResources.getString(Strings.main_menu_sign_in), new int[][]{
			{ 90, 460, 300, 80 },
			{ 200, 310, 300, 70 },
		}, this::signIn);
		// Shown only while the host has no user id.
		signInButton.setVisibility(host.GetUserUID() == null);
		panel1.AddChild(signInButton);

		rateButton = new Button(AppResources.getString(Strings.main_menu_rate), new int[][]{
			{ 90, 560, 300, 80 },
			{ 200, 395, 300, 70 },
		}, () -> {
			host.RateButtonPressed();
			// Storing false keeps the button hidden on later launches as well as now.
			host.localStorage_setBooleanItem("doShowRateButton", false);
			rateButton.setVisibility(false);
		});
		rateButton.setVisibility(host.localStorage_getBooleanItem("doShowRateButton"));
		panel1.AddChild(rateButton);

		host.KeepScreenOn(false); //screen_keep_awake_OFF
	}

	/**
	 * The chosen account becomes the player: the guest's progress is merged into the player's,
	 * then synced.
	 */
	void signIn() {
		// RequestUserEmail reports whether the request could start. The callback receives the
		// email and uses MainActivity.md5 of it as the player id.
		boolean started = host.RequestUserEmail((email) -> {
			String playerId = MainActivity.md5(email);
			App.MergeProfiles(host, null, playerId);
			host.SetUserUID(playerId);
			App.SyncGame(host);
			signInButton.setVisibility(false);
		});
		if (!started)
			host.ShowToast(AppResources.getString(Strings.main_menu_sign_in_failed));
	}

	@Override
	public void onBackPressed() {
		host.Exit();
	}
}
