/*
 * Builds a static rules screen: a full-size design panel holds a 60-unit header and, below it, a
 * vertical scroll list of five multi-line text blocks read from string resources. The header's
 * back button and the device back button both go through onBackPressed, which closes the activity
 * through the host. The constructor also turns keep-screen-on off, so the display may sleep while
 * the rules are read.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.FixedDesignPanel;
import com.pelvavik.engine.MultylineText;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.Strings;
import com.pelvavik.engine.VerticalScrollLayout;
import com.pelvavik.engine.uHost;

public class Rules extends Screen{

	public Rules(ScreenView screenView, uHost host) {
		super(screenView, host);
		
		FixedDesignPanel panel = new FixedDesignPanel(480, 700, 700, 480);
		// Zero on all four edges stretches the panel over the whole screen; the header and the
		// scroll list are then placed inside it.
		panel.setLeft(0);
		panel.setTop(0);
		panel.setRight(0);
		panel.setBottom(0);
		this.AddChild(panel);
		
		MenuHeader header = new MenuHeader(AppResources.getString(Strings.rules_title));
		header.setLeft(0);
		header.setTop(0);
		header.setRight(0);
		header.setHeight(60);
		// Routing the header button to onBackPressed keeps a single exit path, so changing what
		// back does only needs the override below.
		header.onBackPressed(()->{onBackPressed();});
		panel.AddChild(header);
		
		VerticalScrollLayout vscroll = new VerticalScrollLayout();
		vscroll.setLeft(0);
		vscroll.setRight(0);
		vscroll.setBottom(0);
		// A top offset of 60 equals the header height, so the list starts just below the header;
		// change both values together.
		vscroll.setTop(60);
		panel.AddChild(vscroll);
		
		MultylineText multyText0 = new MultylineText(AppResources.getString(Strings.rules_text0));
		multyText0.setMarginTop(30);
		multyText0.setFontSize(28);
		multyText0.setLeft(10);
		multyText0.setRight(10);
		vscroll.AddChild(multyText0);
		
		MultylineText multyText1 = new MultylineText(AppResources.getString(Strings.rules_text1));
		multyText1.setMarginTop(30);
		multyText1.setFontSize(28);
		multyText1.setLeft(10);
		multyText1.setRight(10);
		vscroll.AddChild(multyText1);
		
		MultylineText multyText2 = new MultylineText(AppResources.getString(Strings.rules_text2));
		// The first two blocks get a top margin of 30 and the remaining three get 10, which groups
		// the last three paragraphs closer together.
		multyText2.setMarginTop(10);
		multyText2.setFontSize(28);
		multyText2.setLeft(10);
		multyText2.setRight(10);
		vscroll.AddChild(multyText2);
		
		MultylineText multyText3 = new MultylineText(AppResources.getString(Strings.rules_text3));
		multyText3.setMarginTop(10);
		multyText3.setFontSize(28);
		multyText3.setLeft(10);
		multyText3.setRight(10);
		multyText3.setTextColor(0xFFFF0000);
		vscroll.AddChild(multyText3);
		
		MultylineText multyText4 = new MultylineText(AppResources.getString(Strings.rules_text4));
		multyText4.setMarginTop(10);
		multyText4.setFontSize(28);
		multyText4.setLeft(10);
		multyText4.setRight(10);
		vscroll.AddChild(multyText4);
		
		
		host.KeepScreenOn(false); //screen_keep_awake_OFF
	}
	
	 @Override public void onBackPressed() { 
		host.CloseActivity();
	 }
	
	
}
