/*
 * Holds the colour and image choices for the Kropki screens as public fields, which are filled in
 * by one of two palette methods. WhiteTheme and DarkTheme each first run the ThemeBase version.
 * They then overwrite the inherited settings, banner, non-client and bonus-rating values, and
 * every field declared in this class. Both methods assign that same full set of fields declared
 * here, so switching palettes leaves no value behind from the previous one. Ints are packed
 * colours, given either as literals or as Color.rgb results, and image fields point at Images
 * constants.
 */
package com.pelvavik.kropki.core;

import com.pelvavik.engine.Color;
import com.pelvavik.engine.iHost;
import com.pelvavik.engine.puzzles.ThemeBase;

/**
 * Every field here is public and non-final, so any holder of the Theme reads or changes them
 * directly. Each int stays 0 and each Images stays null until WhiteTheme or DarkTheme runs.
 */
public class Theme extends ThemeBase {
    public int VERSION_TEXT_COLOR;

    public int MENU_BKG_COLOR;
    public Images MAINMENU_LOGO;
    public int MENUBUTTON_BKG_COLOR;
    public int MENUBUTTON_BORDER_COLOR;
    public int MENUBUTTON_TEXT_COLOR;
    public int MENU_TEXT_COLOR;
    public int MENU_HEADER_BKG;
    public int MENU_HEADER_BORDER;
    public int MENU_HEADER_TEXT;
    public Images MENU_IMAGE;

    public Images BACK_IMAGE;
    public int MOREPUZZLES_ITEM_BORDER;
    public int MORE_PUZZLE_ITEM_BORDER_COLOR;
    public int DIFFITEM_BORDER;
    public int DIFFITEM_TEXT;
    public int DIFFITEM_BKG;
    public int GAME_HEADER_BKG;
    public int GAME_HEADER_BORDER;
    public int GAME_HEADER_TEXT;

    public int GAME_BKG;
    public int GAMEBUTTON_BKG;
    public int GAMEBUTTON_BKG_SELECTED;
    public int GAMEBUTTON_BORDER;
    public int GAMEBUTTON_TEXT;
    public int GAMEBUTTON_TEXT_SELECTED;
    public Images UNDO_IMAGE;
    public Images HINT_IMAGE;
    public Images HEADER_HINT_DISABLED_IMAGE;
    public Images HEADER_HINT_LOADING_IMAGE;

    public int GAMEFIELD_BKG_SELECTED;
    public int GAMEFIELD_BORDER_OUTER;
    public int GAMEFIELD_CELL_NUMBER_COLOR;
    public int GAMEFIELD_BORDER_CELL;
    public int GAMEFIELD_BLACKDOT_BKG;
    public int GAMEFIELD_BLACKDOT_BORDER;
    public int GAMEFIELD_WHITEDOT_BKG;
    public int GAMEFIELD_WHITEDOT_BORDER;

    public Images YELLOW_LEVEL_BKG;
    public Images GREEN_LEVEL_BKG;
    public int GRAY_LEVEL_BKG;
    public int GRAY_LEVEL_PRESSED_BKG;
    public int LEVELS_ITEM_BORDER;
    public int LEVEL_ITEM_BORDER_BONUS_AVAILABLE_COLOR;
    public int LEVELS_ITEM_TEXT;
    public int LEVELS_ITEM_TIME;

    public int SIGNIN_BUTTON_BORDER_COLOR;
    public int BONUS_MENU_BUTTON_TEXT_COLOR;
    public int BONUS_MENU_BUTTON_BORDER_COLOR;

    public int ACTIVE_BONUS_MENU_BUTTON_BORDER_COLOR;
    public int GAME_DRAFTBUTTON_BLACK_ON;
    public int GAME_DRAFTBUTTON_BLACK_OFF;
    public int GAME_DRAFTBUTTON_ONGRAY;
    public int GAME_DRAFTBUTTON_OFFGRAY;
    public int GAME_DRAFTBUTTON_OFFBKG;
    public int GAME_DRAFTBUTTON_ONBKG;
    public int GAME_DRAFTBUTTON_BORDER_COLOR;

    public int HIGHLIGHTED_CELL_BKG;

    /**
     * Only forwards host to ThemeBase; nothing declared in this class is assigned here.
     */
    public Theme(iHost host) {
        super(host);
    }

    /**
     * Light palette. super.WhiteTheme() comes first, so the assignments below to inherited fields
     * such as SETTINGS_ITEM_TEXT replace whatever the base palette put there; reversing the order
     * would let any base value for those fields win.
     */
    @Override
    public void WhiteTheme()   {
        super.WhiteTheme();

        MORE_PUZZLE_ITEM_BORDER_COLOR = -16777216;
        SETTINGS_ITEM_TEXT = -16777216;
        SETTINGS_ITEM_TEXT_CHECKED = Color.rgb(0, 190, 0);
        SETTINGS_ITEM_BKG = Color.rgb(247, 247, 247);
        SETTINGS_ITEM_SEPARATOR = Color.rgb(204, 204, 204);
        SETTINGS_ITEM_CHECKBOX_BORDER = -16777216;
        SETTINGS_ITEM_CHECKBOX_TICK = Color.rgb(0, 127, 14);

        MENU_BKG_COLOR = -1;
        MAINMENU_LOGO = Images.logo;
        MENUBUTTON_BKG_COLOR = -1;
        MENUBUTTON_BORDER_COLOR = -16777216;
        MENUBUTTON_TEXT_COLOR = -16777216;
        MENU_TEXT_COLOR = -16777216;
        MENU_HEADER_BKG = -1;
        MENU_HEADER_BORDER = -16777216;
        MENU_HEADER_TEXT = -16777216;
        BACK_IMAGE = Images.back;

        MOREPUZZLES_ITEM_BORDER = -16777216;
        DIFFITEM_BORDER = -16777216;
        DIFFITEM_TEXT = -16777216;
        DIFFITEM_BKG = -1;
        LEVELS_ITEM_BORDER = -16777216;
        // Bonus accent: Color.rgb(178, 0, 255) is also used for BONUS_MENU_BUTTON_TEXT_COLOR and
        // ACTIVE_BONUS_MENU_BUTTON_BORDER_COLOR. DarkTheme repeats this three-way sharing with
        // Color.rgb(255, 112, 235), so changing the accent needs three edits per palette.
        LEVEL_ITEM_BORDER_BONUS_AVAILABLE_COLOR = Color.rgb(178, 0, 255);
        GAME_HEADER_BKG = -1;
        MENU_IMAGE = Images.menu;
        GAME_HEADER_BORDER = -16777216;
        GAME_HEADER_TEXT = -16777216;
        GAME_BKG = -1;
        GAMEBUTTON_BKG = -1;
        // The same value marks selection in three places: the selected game button,
        // GAMEFIELD_BKG_SELECTED and GAME_DRAFTBUTTON_ONBKG. DarkTheme keeps all three equal too,
        // at Color.rgb(206, 206, 0), so a new highlight shade means editing all three in each
        // palette.
        GAMEBUTTON_BKG_SELECTED = -256;
        GAMEBUTTON_BORDER = -16777216;
        GAMEBUTTON_TEXT = -16777216;
        GAMEBUTTON_TEXT_SELECTED = -16777216;
        UNDO_IMAGE = Images.undo;
        HINT_IMAGE = Images.hint;
        HEADER_HINT_DISABLED_IMAGE = Images.hint_disabled;
        HEADER_HINT_LOADING_IMAGE = Images.hint_loading;

        GAMEFIELD_BKG_SELECTED = -256;
        GAMEFIELD_BORDER_OUTER = -16777216;
        GAMEFIELD_CELL_NUMBER_COLOR = -16777216;
        GAMEFIELD_BORDER_CELL = -16777216;
        // The black-dot and white-dot fills take the same values in DarkTheme. There only
        // GAMEFIELD_BLACKDOT_BORDER changes, to the same value as GAMEFIELD_WHITEDOT_BORDER.
        GAMEFIELD_BLACKDOT_BKG = -16777216;
        GAMEFIELD_BLACKDOT_BORDER = -16777216;
        GAMEFIELD_WHITEDOT_BKG = -1;
        GAMEFIELD_WHITEDOT_BORDER = -16777216;

        YELLOW_LEVEL_BKG = Images.yellow_level;
        GREEN_LEVEL_BKG = Images.green_level;
        // The unpressed tile is Color.rgb(238, 238, 238) and the pressed one Color.rgb(119, 119,
        // 119). DarkTheme uses 68 for unpressed and 238 for pressed, so there the pressed tile is
        // lighter than the unpressed one.
        GRAY_LEVEL_BKG = Color.rgb(238, 238, 238);
        GRAY_LEVEL_PRESSED_BKG = Color.rgb(119, 119, 119);
        LEVELS_ITEM_TEXT = -16777216;
        LEVELS_ITEM_TIME = -16777216;
        BANNER_SPLITTER_COLOR = -16777216;
        NONCLIENT_AREA_COLOR = -1;
        SIGNIN_BUTTON_BORDER_COLOR = Color.rgb(255, 106, 0);
        VERSION_TEXT_COLOR = -7829368;
        BONUS_MENU_BUTTON_TEXT_COLOR = Color.rgb(178, 0, 255);
        BONUS_MENU_BUTTON_BORDER_COLOR = -16777216;

        ACTIVE_BONUS_MENU_BUTTON_BORDER_COLOR = Color.rgb(178, 0, 255);

        BONUS_RATING_PANEL_BKG_COLOR = -1;
        BONUS_RATING_PANEL_TEXT1_COLOR = -16777216;

        GAME_DRAFTBUTTON_BLACK_ON = -16777216;
        GAME_DRAFTBUTTON_BLACK_OFF = -16777216;
        // ONGRAY and OFFGRAY share -3355444 in this palette and differ only in DarkTheme, where
        // ONGRAY is Color.rgb(175, 175, 0) and OFFGRAY is Color.rgb(80, 80, 80).
        GAME_DRAFTBUTTON_ONGRAY = -3355444;
        GAME_DRAFTBUTTON_OFFGRAY = -3355444;
        GAME_DRAFTBUTTON_OFFBKG = Color.rgb(221, 221, 221);
        GAME_DRAFTBUTTON_ONBKG = -256;
        GAME_DRAFTBUTTON_BORDER_COLOR = -16777216;

        HIGHLIGHTED_CELL_BKG = Color.rgb(200, 200, 255);

    }

    /**
     * Dark palette, in the same order as WhiteTheme: the base version first, then every field from
     * the light palette reassigned. Image fields move to the _dark asset constants, except the two
     * level backgrounds, which move to _night ones.
     */
    @Override
    public void DarkTheme() {
        super.DarkTheme();

        MORE_PUZZLE_ITEM_BORDER_COLOR = -1;
        SETTINGS_ITEM_TEXT = -1;
        SETTINGS_ITEM_TEXT_CHECKED = Color.rgb(0, 190, 0);
        SETTINGS_ITEM_BKG = Color.rgb(8, 8, 8);
        SETTINGS_ITEM_SEPARATOR = Color.rgb(51, 51, 51);
        SETTINGS_ITEM_CHECKBOX_BORDER = -1;
        SETTINGS_ITEM_CHECKBOX_TICK = Color.rgb(0, 127, 14);

        MENU_BKG_COLOR = -16777216;
        MAINMENU_LOGO = Images.logo_dark;
        MENUBUTTON_BKG_COLOR = -16777216;
        MENUBUTTON_BORDER_COLOR = -1;
        MENUBUTTON_TEXT_COLOR = -1;
        MENU_TEXT_COLOR = -1;
        MENU_HEADER_BKG = -16777216;
        MENU_HEADER_BORDER = -1;
        MENU_HEADER_TEXT = -1;
        BACK_IMAGE = Images.back_dark;
        MOREPUZZLES_ITEM_BORDER = -1;
        DIFFITEM_BORDER = -1;
        DIFFITEM_TEXT = -1;
        DIFFITEM_BKG = -16777216;
        LEVELS_ITEM_BORDER = -1;
        LEVEL_ITEM_BORDER_BONUS_AVAILABLE_COLOR = Color.rgb(255,112,235);
        GAME_HEADER_BKG = -16777216;
        MENU_IMAGE = Images.menu_dark;
        GAME_HEADER_BORDER = -1;
        GAME_HEADER_TEXT = -1;
        GAME_BKG = -16777216;
        GAMEBUTTON_BKG = -16777216;
        GAMEBUTTON_BKG_SELECTED = Color.rgb(206, 206, 0);
        GAMEBUTTON_BORDER = -1;
        GAMEBUTTON_TEXT = -1;
        GAMEBUTTON_TEXT_SELECTED = -16777216;
        UNDO_IMAGE = Images.undo_dark;
        HINT_IMAGE = Images.hint_dark;
        HEADER_HINT_DISABLED_IMAGE = Images.hint_disabled_dark;
        HEADER_HINT_LOADING_IMAGE = Images.hint_loading_dark;

        GAMEFIELD_BKG_SELECTED = Color.rgb(206, 206, 0);
        GAMEFIELD_BORDER_OUTER = -1;
        GAMEFIELD_CELL_NUMBER_COLOR = -1;
        GAMEFIELD_BORDER_CELL = -1;
        GAMEFIELD_BLACKDOT_BKG = -16777216;
        GAMEFIELD_BLACKDOT_BORDER = -1;
        GAMEFIELD_WHITEDOT_BKG = -1;
        GAMEFIELD_WHITEDOT_BORDER = -1;

        YELLOW_LEVEL_BKG = Images.yellow_level_night;
        GREEN_LEVEL_BKG = Images.green_level_night;
        GRAY_LEVEL_BKG = Color.rgb(68, 68, 68);
        GRAY_LEVEL_PRESSED_BKG = Color.rgb(238, 238, 238);
        LEVELS_ITEM_TEXT = -1;
        LEVELS_ITEM_TIME = -1;
        BANNER_SPLITTER_COLOR = -1;
        NONCLIENT_AREA_COLOR = -16777216;
        SIGNIN_BUTTON_BORDER_COLOR = -256;
        // VERSION_TEXT_COLOR, SETTINGS_ITEM_TEXT_CHECKED, SETTINGS_ITEM_CHECKBOX_TICK,
        // GAMEBUTTON_TEXT_SELECTED and GAME_DRAFTBUTTON_BLACK_ON keep their light-palette values.
        // They are still assigned here, so this method sets the full field set whatever ran before
        // it.
        VERSION_TEXT_COLOR = -7829368;
        BONUS_MENU_BUTTON_TEXT_COLOR = Color.rgb(255, 112, 235);
        BONUS_MENU_BUTTON_BORDER_COLOR = Color.rgb(150,150,150);

        ACTIVE_BONUS_MENU_BUTTON_BORDER_COLOR = Color.rgb(255,112,235);

        BONUS_RATING_PANEL_BKG_COLOR = -16777216;
        BONUS_RATING_PANEL_TEXT1_COLOR = -1;

        GAME_DRAFTBUTTON_BLACK_ON = -16777216;
        // BLACK_OFF differs from BLACK_ON only in this palette; in WhiteTheme both are -16777216.
        GAME_DRAFTBUTTON_BLACK_OFF = -1;
        GAME_DRAFTBUTTON_ONGRAY = Color.rgb(175, 175, 0);
        GAME_DRAFTBUTTON_OFFGRAY = Color.rgb(80, 80, 80);
        GAME_DRAFTBUTTON_OFFBKG = -16777216;
        GAME_DRAFTBUTTON_ONBKG = Color.rgb(206, 206, 0);
        GAME_DRAFTBUTTON_BORDER_COLOR = -1;

        // Color.rgb(70, 70, 155) here against Color.rgb(200, 200, 255) in WhiteTheme: in both, red
        // equals green and blue is the highest channel, and every channel is lower in this
        // palette.
        HIGHLIGHTED_CELL_BKG = Color.rgb(70, 70, 155);

    }

}
