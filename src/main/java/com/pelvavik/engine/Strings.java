/*
 * Names the string resources the screens show. Each constant holds the Android resource id
 * generated for the string of the same name, so callers pass an enum value instead of a raw id.
 */
package com.pelvavik.engine;

import com.pelvavik.android.kropki.puzzle.R;

public enum Strings {
	app_name(R.string.app_name),
	main_menu_play(R.string.main_menu_play),
	main_menu_rules(R.string.main_menu_rules),
	main_menu_sign_in(R.string.main_menu_sign_in),
	main_menu_rate(R.string.main_menu_rate),
	main_menu_sign_in_failed(R.string.main_menu_sign_in_failed),
	select_level_title(R.string.select_level_title),
	levels_title(R.string.levels_title),
	ratebox_text(R.string.ratebox_text),
	ratebox_cancel_button_text(R.string.ratebox_cancel_button_text),
	ratebox_rate_button_text(R.string.ratebox_rate_button_text),
	rules_title(R.string.rules_title),
	rules_text0(R.string.rules_text0),
	rules_text1(R.string.rules_text1),
	rules_text2(R.string.rules_text2),
	rules_text3(R.string.rules_text3),
	rules_text4(R.string.rules_text4),
	game_title(R.string.game_title),
	game_cb_dialog_text(R.string.game_cb_dialog_text),
	game_cb_restart_button_text(R.string.game_cb_restart_button_text),
	game_cb_cancel_button_text(R.string.game_cb_cancel_button_text),
	game_won_title(R.string.game_won_title),
	game_won_text(R.string.game_won_text),
	game_won_ok_button_text(R.string.game_won_ok_button_text);

	private Strings(int resourceId) {
		this.resourceId = resourceId;
	}

	public final int resourceId;
}
