/*
 * Connects the engine's screens to the Android activity that hosts them: preferences storage,
 * screen navigation, locale, store links, toasts, the account picker and HTTP posts. Every stored
 * value is a string in one private SharedPreferences file. String values are wrapped in double
 * quotes, and the typed getters strip one surrounding pair before parsing. Screens are built by
 * reflection through a public (ScreenView, uHost) constructor. OpenActivity pushes the class of
 * the outgoing screen onto history, and CloseActivity pops it to build a fresh instance. The user
 * UID is cached in memory behind a lock after its first read.
 */
package com.pelvavik.engine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvavik.MainActivity;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class uHost {

    MainActivity activity = null;

    SharedPreferences sharedPref = null;

    ScreenView screenView = null;
    Context context = null;
    /**
     * Asynchronous client from the android-async-http library, using port 80 for HTTP and 443 for
     * HTTPS.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
    /**
     * Classes of earlier screens; only classes are kept, so going back builds a new instance with
     * no saved state.
     */
    Stack<Class<?>> history = new Stack<Class<?>>();

    /**
     * Separates "not read yet" from "read and absent", so a missing UID is not looked up again on
     * every call.
     */
    boolean _userUIDLoaded = false;
    String _userUID = null;

    public uHost(Context context, MainActivity activity, ScreenView screenView){
        this.context = context;
        this.screenView = screenView;
        this.activity = activity;

        sharedPref = activity.getSharedPreferences("com.example.MainActivity", Context.MODE_PRIVATE);
    }

    public boolean isGoogleAuthAvailable(){

        boolean status = false;

        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            // Returns true only for a SUCCESS result; any other status or any exception gives
            // false.
            if (result == ConnectionResult.SUCCESS)
                status = true;
        } catch (Exception ex){
            status = false;
        }

        return status;
    }

    public void KeepScreenOn(final boolean val ){

        try {
            // Window flags are changed on the UI thread, so this can be called from other threads;
            // failures are swallowed.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(val)
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        else
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e){
                    }
                }
            });
        } catch (Exception e){
        }
    }

    public String localStorage_getItem(String key){
        // Returns the raw stored text, quotes included, or null if the key is absent.
        return sharedPref.getString(key, null);
    }

    public String localStorage_getStringItem(String key){
        String item = localStorage_getItem(key);
        if(item == null)
            return null;
        // Example: a value stored by localStorage_setStringItem("k", "hi") is the text "hi" in
        // quotes, and this returns hi.
        if(item.startsWith("\"") && item.endsWith("\""))
            item = item.substring(1, item.length() - 1);

        return item;
    }

    public float localStorage_getFloatItem(String key){

        String item = localStorage_getItem(key);
        if(item == null)
            return 0;
        if(item.startsWith("\"") && item.endsWith("\""))
            item = item.substring(1, item.length() - 1);

        // A missing key gives 0, but unparsable text throws NumberFormatException.
        return Float.parseFloat(item);
    }

    public boolean localStorage_getBooleanItem(String key){
        return localStorage_getBooleanItem(key, false);
    }

    public boolean localStorage_getBooleanItem(String key, boolean defVal){

        String item = localStorage_getItem(key);
        if(item == null)
            return defVal;
        if(item.startsWith("\"") && item.endsWith("\""))
            item = item.substring(1, item.length() - 1);

        // Boolean.parseBoolean is true only for "true" in any letter case, so other text reads as
        // false rather than defVal.
        return Boolean.parseBoolean(item);
    }

    public  int localStorage_getIntItem(String key){

        String item = localStorage_getItem(key);
        if(item == null)
            return 0;
        if(item.startsWith("\"") && item.endsWith("\""))
            item = item.substring(1, item.length() - 1);

        // A missing key gives 0; text that is not a valid int throws NumberFormatException.
        return Integer.parseInt(item);
    }

    public String GetAppScreenOrientation(){
        return sharedPref.getString("_FFFFFFFF_APP_SCREEN_ORIENT", "AUTO");
    }

    public void localStorage_setFloatItem( String key, float val){

        // The numeric and boolean setters use apply, which writes to disk in the background, while
        // the string, raw, remove and clear calls use commit, which blocks until written.
        sharedPref.edit().putString(key, Float.toString(val)).apply();
    }

    public void localStorage_setBooleanItem( String key, boolean val){

        sharedPref.edit().putString(key, val ? "true" : "false").apply();
    }

    public void localStorage_setIntItem( String key, int val){

        sharedPref.edit().putString(key, Integer.toString(val)).apply();
    }

    public void localStorage_setStringItem( String key, String val){

        // Adds the quotes that the typed getters strip.
        sharedPref.edit().putString(key, "\"" + val + "\"").commit();
    }

    public void localStorage_setItem(String key, String item){

        sharedPref.edit().putString(key, item).commit();
    }

    public void localStorage_removeItem(String key){

        sharedPref.edit().remove(key).commit();
    }

    public void localStorage_clear( ){
        sharedPref.edit().clear().commit();
    }

    public void setCurrentLanguage(String code){
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The locale is pushed into the base, application and activity resources so that resource
        // lookups through any of them use the new language.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        activity.getApplicationContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        activity.getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        // Persisted so that getCurrentLanguage returns it even after the default locale is reset.
        localStorage_setStringItem("languagePref", code);
    }

    public String getCurrentLanguage(){

        String res = Locale.getDefault().getLanguage();
        if(res == null)
            res = "en";

        String storedLang = localStorage_getStringItem("languagePref");

        // A stored preference takes precedence over the system default language.
        return storedLang == null ? res : storedLang;
    }

    public void OpenActivity( final Class<?> screenClass ){
        OpenActivity(screenClass, false);
    }

    public void OpenActivity( final Class<?> screenClass, boolean resetHistory ){
        try {
            // The outgoing screen's class is recorded and its onDestroy runs before the new screen
            // is built.
            if (screenView.currentScreen != null) {
                history.push(screenView.currentScreen.getClass());
                screenView.currentScreen.onDestroy();
            }

            // Clearing after the push leaves history empty, so the next CloseActivity finishes the
            // activity.
            if (resetHistory) {
                history.clear();
            }

            // getConstructor finds only public constructors, so each screen class needs a public
            // (ScreenView, uHost) constructor; reflection errors are printed rather than thrown.
            Constructor ctor = screenClass.getConstructor(new Class[]{ScreenView.class, uHost.class});
            ctor.setAccessible(true);
            screenView.currentScreen = (Screen) ctor.newInstance(screenView, this);
            screenView.initScreenSizes(screenView.getWidth(), screenView.getHeight());
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        screenView.invalidate();
    }

    public void ReloadActivity(){

        if(screenView.currentScreen == null)
            return;

        // Builds a fresh instance of the same screen class and leaves history unchanged.
        Class<?> screenClass = screenView.currentScreen.getClass();

        try {

            screenView.currentScreen.onDestroy();

            Constructor ctor = screenClass.getConstructor(new Class[]{ScreenView.class, uHost.class});
            ctor.setAccessible(true);
            screenView.currentScreen = (Screen) ctor.newInstance(screenView, this);
            screenView.initScreenSizes(screenView.getWidth(), screenView.getHeight());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void RateButtonPressed(){
        OpenMarketApp(activity.getPackageName(), null);
    }

    public void OpenMarketApp(String appId, String text){

        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getBaseContext().startActivity(in);
        } catch (Exception e){
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getBaseContext().startActivity(in);
            }catch (Exception ex){

            }
        }
    }

    public void Exit(){

        activity.finish();
    }

    public void LogMessage(String str){

        Log.DebugLine(str);
    }

    public void CloseActivity(){

        // With no earlier screen, closing the screen finishes the whole activity.
        if(history.empty()){
            activity.finish();
            return;
        }

        if(screenView.currentScreen != null){

            screenView.currentScreen.onDestroy();
        }

        Class<?> lastScreenClass = history.pop();

        if(lastScreenClass != null){

            try {

                Constructor ctor = lastScreenClass.getConstructor(new Class[]{ScreenView.class, uHost.class});
                ctor.setAccessible(true);
                screenView.currentScreen = (Screen) ctor.newInstance(screenView, this);
                screenView.initScreenSizes(screenView.getWidth(), screenView.getHeight());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        screenView.invalidate();
    }

    public String GetCurrentTimeFormated(String format){

        // The pattern uses the default locale; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleFormat
                = new SimpleDateFormat(format);

        return simpleFormat.format(new Date());
    }

    public void SetUserUID(String _uid){
        // Updates the cache and storage under the same lock that GetUserUID uses, so a reader
        // never sees a half-written value.
        synchronized (this){
            _userUID = _uid;
            _userUIDLoaded = true;
            localStorage_setStringItem("PLAYER_UID", _uid);
        }
    }

    public String GetUserUID(){
        synchronized (this){
            // Reads storage only once; later calls return the cached value, even if it is null.
            if(!_userUIDLoaded){
                _userUID = localStorage_getStringItem("PLAYER_UID");
                _userUIDLoaded = true;
            }

            return _userUID;
        }
    }

    public boolean RequestUserEmail(final Action<String> callback){

        try {

            // Only Google accounts are offered. The callback is registered before the picker
            // starts, and REQUEST_CODE_EMAIL identifies this result.
            Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null, null, null, null);
            activity.addEmailCallback(callback);
            activity.startActivityForResult(googlePicker, MainActivity.REQUEST_CODE_EMAIL);

        } catch (ActivityNotFoundException anfe) {

            return false;
        }

        return true;
    }

    public void ShowToast(String text){

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public String getAppVersionName(){
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback version text when the package manager cannot find this package.
            return "0.0";
        }
    }

    public void httpPost(String url, byte[] data, String contentType, final Action2<Integer, byte[]> onSuccess, final Action2<Integer, byte[]> onFail){

        // The whole body is sent from the given byte array with the caller's content type.
        ByteArrayEntity entity = new ByteArrayEntity(data);

        // Each response is routed to exactly one of the two callbacks, which receive the status
        // code and the body bytes.
        httpClient.post(context, url, entity, contentType, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                onSuccess.Invoke(statusCode, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] response, Throwable e) {

                onFail.Invoke(statusCode, response);
            }
        });
    }
}
