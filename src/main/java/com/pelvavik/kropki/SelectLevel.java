/*
 * Builds the level picker: six DiffItem tiles for board sizes 4 x 4 to 9 x 9 inside a centered
 * panel, a header, and a hidden rate dialog layered over the whole screen. On construction it
 * counts distinct calendar days in host local storage and, once the count reaches five, shows the
 * dialog a single time, recording flags so it is not shown again. Back hides a visible dialog
 * first and otherwise closes the activity.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.CenteredFixedDesignPanel;
import com.pelvavik.engine.FixedDesignPanel;
import com.pelvavik.engine.Image;
import com.pelvavik.engine.Images;
import com.pelvavik.engine.Panel;
import com.pelvavik.engine.RateDialog;
import com.pelvavik.engine.Screen;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.Strings;
import com.pelvavik.engine.uHost;

public class SelectLevel extends Screen{
  Image backButton;
  Panel headerPanel;
  /**
   * Kept as a field so onBackPressed can check whether the dialog is visible and hide it.
   */
  RateDialog rateDialog;
   
  public SelectLevel(ScreenView screenView, uHost host) {
	super(screenView, host);
	
	FixedDesignPanel panel = new FixedDesignPanel(480, 700, 700, 480);
	panel.setLeft(0);
	panel.setTop(0);
	panel.setRight(0);
	panel.setBottom(0);
	this.AddChild(panel);
	
	CenteredFixedDesignPanel panel1 = new CenteredFixedDesignPanel(480, 700, 700, 480);
	panel1.setLeft(0);
	panel1.setTop(0);
	panel1.setRight(0);
	panel1.setBottom(0);
	panel.AddChild(panel1);
	
	// Each item gets two rows of four numbers; the first rows form a two-column grid (x 58/260, y
	// 90/300/510), the second rows a three-column grid (x 35/270/510, y 80/280), so moving a tile
	// means editing both rows.
	DiffItem ditem = new DiffItem(host, "4 x 4", "4x4", Images.level4x4, new int [][]{
		  { 58 + 0,   90, 150, 180},	
		  { 35 + 0,   80, 150, 180},	
	});
	panel1.AddChild(ditem);
		
	DiffItem ditem1 = new DiffItem(host, "5 x 5", "5x5", Images.level5x5, new int [][]{
		  { 260 + 0,  90, 150, 180},	
		  { 270 + 0,  80, 150, 180},	
	});
	panel1.AddChild(ditem1);
	
	DiffItem ditem2 = new DiffItem(host, "6 x 6", "6x6", Images.level6x6, new int [][]{
		  { 58 + 0,   300, 150, 180},	
		  { 510 + 0,  80, 150, 180},
	});
	panel1.AddChild(ditem2);
	
	DiffItem ditem3 = new DiffItem(host, "7 x 7", "7x7", Images.level7x7, new int [][]{
		  { 260 + 0,  300, 150, 180},		  
		  { 35 + 0,  280, 150, 180},		  
	});	
	panel1.AddChild(ditem3);
	
	DiffItem ditem4 = new DiffItem(host, "8 x 8", "8x8", Images.level8x8, new int [][]{
		  { 58 + 0,   510, 150, 180},	
		  { 270 + 0,  280, 150, 180},	
	});
	panel1.AddChild(ditem4);
	
	DiffItem ditem5 = new DiffItem(host, "9 x 9", "9x9", Images.level9x9, new int [][]{
		  { 260 + 0,  510, 150, 180},	
		  { 510 + 0,  280, 150, 180},	
	});
	panel1.AddChild(ditem5);
	
	MenuHeader header = new MenuHeader(AppResources.getString(Strings.select_level_title));
	header.setLeft(0);
	header.setTop(0);
	header.setRight(0);
	header.setHeight(60);
	header.onBackPressed(()->{onBackPressed();});
	panel.AddChild(header);
	
	rateDialog = new RateDialog(400,520, 620, 420, AppResources.getString(Strings.ratebox_text), AppResources.getString(Strings.ratebox_cancel_button_text), AppResources.getString(Strings.ratebox_rate_button_text));
	rateDialog.setLeft(0);
	rateDialog.setTop(0);
	rateDialog.setRight(0);
	rateDialog.setBottom(0);
	rateDialog.setVisibility(false);
	rateDialog.setOnOkClick(()->{ 
	  host.RateButtonPressed();
	  // Clearing doShowRateButton undoes the true value set when the dialog is shown automatically
	  // further down.
	  host.localStorage_setBooleanItem("doShowRateButton", false);
	  rateDialog.setVisibility(false);	  
	});
	// Cancel only hides the dialog; isRateDialogShown is already true by then, so the dialog is
	// not opened again automatically.
	rateDialog.setOnCancelClick(()->{ rateDialog.setVisibility(false);  });
	
	AddChild(rateDialog);
	
	// Show the rate dialog once the app has been run on 5 different days
	String currentDate = host.localStorage_getStringItem("LAST_RUN_TIMESTAMP");
	String timeNowStr = host.GetCurrentTimeFormated("yyyy-MM-dd");
	// The date has day granularity, so any stored value other than today's date counts once as a
	// new day, and reopening on the same day changes nothing.
	if (!timeNowStr.equals(currentDate)) { // already a next day
	  host.localStorage_setStringItem("LAST_RUN_TIMESTAMP", timeNowStr);
       int appDaysRunCounter = host.localStorage_getIntItem("APP_RUN_DAYS_COUNTER") + 1;
       host.localStorage_setIntItem("APP_RUN_DAYS_COUNTER", appDaysRunCounter);
       // Example: if the counter stood at 4, the next new day makes it 5 and, unless
       // isRateDialogShown is already set, the dialog opens.
       if (appDaysRunCounter >= 5 &&
           !host.localStorage_getBooleanItem("isRateDialogShown")) {
		 
		 host.localStorage_setBooleanItem("isRateDialogShown",true);
		 host.localStorage_setBooleanItem("doShowRateButton",true);
		 rateDialog.setVisibility(true);
	   } 
     }
	
	host.KeepScreenOn(false); //screen_keep_awake_OFF
  }

  @Override public void onBackPressed() { 
    if(rateDialog.isVisible())
      rateDialog.setVisibility(false);
    else
      host.CloseActivity();
  }

}
