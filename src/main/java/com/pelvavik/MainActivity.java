/*
 * Hosts the game's ScreenView full-screen, wires it to a uHost and the entry screen from App, and
 * runs an ads banner alongside it. onCreate builds the view and host, starts the Mobile Ads SDK,
 * and polls until the SDK reports ready before loading one banner request. The chosen language is
 * applied to every Resources object and stored under languagePref, which onConfigurationChanged
 * reads back and reapplies through the host. Other code can queue callbacks for an account-picker
 * result and show or hide a busy overlay from any thread.
 */
package com.pelvavik;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.android.kropki.puzzle.R;
import com.pelvavik.engine.Action;
import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Log;
import com.pelvavik.engine.ScreenView;
import com.pelvavik.engine.uHost;
import com.pelvavik.kropki.App;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

public class MainActivity extends Activity {

	boolean admobInitialized = false;
	public static final int REQUEST_CODE_EMAIL = 1;
	
	/**
	 * Builds a Configuration that carries only the new locale and applies it to the base,
	 * application and activity Resources. It then stores the code under languagePref with a
	 * synchronous commit, so onConfigurationChanged can find it. A null activity changes nothing,
	 * not even the process default locale.
	 */
	public static void setCurrent(String lang, Activity activity) {
		if (activity == null)
			return;

		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		activity.getApplicationContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		activity.getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		sp.putString("languagePref", lang);
		sp.commit();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the back key is consumed: it is forwarded to the ScreenView and reported as
	    // handled. If the lookup or the handler throws, false lets the system handle the key.
	    // Every other key returns false without calling super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	try {
	    	ScreenView v = ((ScreenView)this.findViewById(R.id.screenView));
	    	
	    	if (v != null)
	    		v.onBackPressed();
	    	} catch (Exception ex) {
	    		return false;
	    	}
	    	
	        return true;
	    }

	    return false;
	}
	
	AdView adView = null;
	uHost host = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The no-title feature has to be requested before the content view is set, so it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_top);
		// Stored before the entry screen is built, because the AppResources getters read this
		// field to load fonts, images and strings.
		AppResources.resources = getResources();
		ScreenView screenView = (ScreenView)findViewById(R.id.screenView);
		host = new uHost(this, this, screenView);
		screenView.currentScreen = App.GetEntry(screenView, host);

		try {
			RequestConfiguration.Builder requestConfiguration = new RequestConfiguration.Builder()
					.setMaxAdContentRating("G");
			MobileAds.setRequestConfiguration(requestConfiguration.build());
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					admobInitialized = true;
					Log.DebugLine("Ads : onInitializationComplete");
				}
			});
		} catch (Exception ex) {
			Log.DebugLine("Ads : Exception");
		}

		adView = (AdView)findViewById(R.id.adView3);
		// Poll every second until the ads SDK is initialized, then load the ad
		final Runnable updateAd = new Runnable() {
			@Override
			public void run() {
				if (admobInitialized) {
					try {
						adView.loadAd(buildAdRequest());
						Log.DebugLine("Ads : loadAd");
					} catch (Exception ex) {
						Log.DebugLine("Ads : Exception");
                        ex.printStackTrace();
					}
				} else {
					// The SDK is not ready yet, so this same runnable is rescheduled one second
					// later. Once the flag is true, exactly one load is made and polling stops.
					adView.postDelayed(this, 1000);
				}
			}};
		adView.postDelayed(updateAd, 1000);
    }
	
	AdRequest buildAdRequest() {
		// The G rating is passed both in the global request configuration and as an adapter extra
		// on each request.
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");

		return new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
	}
	
	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 upper-case hex
	 * digits, two per byte. For example, byte -1 gives 0xFF & b = 255, which is FF, and byte 10
	 * gives A, padded to 0A. If MD5 is unavailable, a fixed constant is returned.
	 */
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte b : messageDigest) {
	        	String h = Integer.toHexString(0xFF & b).toUpperCase();
	        	while (h.length() < 2)
	        		h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        return "00112233445566778899AABBCCDDEEFF";
	    }
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a successful account pick is delivered. Cancelled results and a null account name
		// return early and leave the queued callbacks in place for a later pick.
		if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
        	final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        	if (accountName == null)
        		return;

        	// Each callback runs under the queue lock. A null entry is skipped, and an exception
        	// from one callback does not stop the rest. The queue is emptied afterwards, so each
        	// callback fires once.
        	synchronized(emailCallbacks) {
	        	for (final Action<String> cb : emailCallbacks) {
	        		if (cb == null)
	        			continue;
	        		try {
	        			cb.Invoke(accountName);
	        		} catch (Exception ex) {
	        			
	        		}
	        	}
        	
	        	emailCallbacks.clear();
        	}
        }
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (host == null)
				return;
		
			// Reapplies the language saved by setCurrent; with no saved value, the host language
			// is left alone.
			String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("languagePref", null);
			if (lang != null)
				host.setCurrentLanguage(lang);
		} catch (Exception ex) {
		}
	}
	
	public void onDestroy() {
		try {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception ex) {
			
		}
		super.onDestroy();
    }
	
	private boolean mAlternateTitle = false;
	
	public void recreateActivity(){
        finish(); //finish current activity
        startActivity(getIntent()); //create new one
    }
	
	public void ShowBusyIndicator(final String text) {
		// The text is copied and the view work is posted to the UI thread, so this may be called
		// from a worker thread. Views are looked up by resource name at runtime: an unknown name
		// resolves to id 0, and findViewById then returns null, hence the null checks.
		final String busyTextSave = new String(text);

		runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout busyIndicator = (RelativeLayout)MainActivity.this.findViewById(MainActivity.this.getBaseContext().getResources().getIdentifier("id/busy_indicator", null, MainActivity.this.getBaseContext().getPackageName()));
				if (busyIndicator != null)
					busyIndicator.setVisibility(View.VISIBLE);
				TextView busyIndicatorText = (TextView)MainActivity.this.findViewById(MainActivity.this.getBaseContext().getResources().getIdentifier("id/busy_indicator_text", null, MainActivity.this.getBaseContext().getPackageName()));
				if (busyIndicatorText != null)
					busyIndicatorText.setText(busyTextSave);
			}
		});
	}
	
	public void HideBusyIndicator() {
		runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout busyIndicator = (RelativeLayout)MainActivity.this.findViewById(MainActivity.this.getBaseContext().getResources().getIdentifier("id/busy_indicator", null, MainActivity.this.getBaseContext().getPackageName()));
				if (busyIndicator != null)
					busyIndicator.setVisibility(View.INVISIBLE);
			}});
	}

	/**
	 * Every access is synchronized on the queue itself, which addEmailCallback and
	 * onActivityResult share.
	 */
	Queue<Action<String>> emailCallbacks = new ArrayDeque<Action<String>>();//Invoke when result is Ok
    
	public void addEmailCallback(Action<String> ac) {
		synchronized(emailCallbacks) {
			emailCallbacks.add(ac);
		}
	}
}
