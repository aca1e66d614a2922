/*
 * Checks that a fresh launch at a fixed portrait phone size lands on the main menu, and saves a
 * picture of that menu for a person to look at.
 */
package com.pelvavik;

import static org.junit.Assert.assertTrue;

import com.pelvavik.engine.AppDriver;
import com.pelvavik.kropki.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainActivityTest {
	@Test
	public void startShowsMainMenu() throws Exception {
		AppDriver app = new AppDriver();
		assertTrue(app.screen() instanceof MainMenu);
		// Written to target/screens/main-menu.png as well as returned.
		app.shot("main-menu");
	}
}
