/*
 * Wraps one private SharedPreferences file named "sydedex" and exposes typed getters and setters
 * for login, location, device and version settings. getInstance lazily creates one shared
 * instance, and every named accessor delegates to the generic writeData/readData pairs, each of
 * which commits its change synchronously. When a key is absent, strings read as null, booleans as
 * false and floats as 0, except map type and login state, which have their own defaults.
 */
package com.sydedex.chexingtong.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	/**
	 * Holds the first instance made through getInstance; later calls ignore their context
	 * argument.
	 */
	private static SharedPreferencesUtil sharedPreferencesUtil = null;
	private SharedPreferences sharedPreferences;
	/**
	 * Key names under which each setting is stored; renaming one leaves values saved under the old
	 * key unreachable.
	 */
	private static String PASSWORD = "password";
	private static String USERNAME = "username";
	private static String CURRCITY = "currcity";
	private static String MAPTYPE = "maptype";
	private static String IMEI = "imei";
	private static String SIM = "sim";
	private static String ISFIRSTSTART = "isFirstStart";
	private static String VERSION = "version";
	private static String LOGINSTATE = "loginState";
	private Context _context;
	/**
	 * Public, so callers can also build separate instances over the same preferences file.
	 */
	public SharedPreferencesUtil(Context context) {
		this._context = context;
		sharedPreferences = _context.getSharedPreferences("sydedex",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		// The context passed by the first caller is the one kept for every later call.
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return sharedPreferencesUtil;
	}

	public void writeData(String key, String value) {
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putString(key, value);
		// commit writes synchronously and blocks until the change is stored.
		prefsPrivateEditor.commit();
	}

	public void writeData(String key, boolean value) {
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putBoolean(key, value);
		prefsPrivateEditor.commit();
	}

	public String readData(String key) {
		return sharedPreferences.getString(key, null);
	}

	public boolean readBooleanData(String key) {
		return sharedPreferences.getBoolean(key, false);
	}
	/**
	 * Same effect as the boolean writeData, with the arguments in the opposite order.
	 */
	public void saveFlag(boolean flag, String key) {
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putBoolean(key, flag);
		prefsPrivateEditor.commit();
	}
	/**
	 * Stores two floats under caller-supplied keys in one commit, so both values are written
	 * together; getValue reads either one back.
	 */
	public void savePOI(String lat, float lat_value, String lon, float lon_value) {
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putFloat(lat, lat_value);
		prefsPrivateEditor.putFloat(lon, lon_value);
		prefsPrivateEditor.commit();
	}
	public float getValue(String key) {
		// Returns 0 for a missing key, which cannot be told apart from a stored 0.
		return sharedPreferences.getFloat(key, 0);
	}
	
	public void savePassword(String password){
		writeData(PASSWORD, password);
	}
	
	public String readPassword(){
		return readData(PASSWORD);
	}
	
	public void saveUsername(String username){
		writeData(USERNAME, username);
	}
	
	public String readUsername(){
		return readData(USERNAME);
	}
	
	public void saveCurrCity(String currCity){
		writeData(CURRCITY, currCity);
	}
	
	public String readCurrCity(){
		return readData(CURRCITY);
	}
	
	public void saveMapType(String mapType){
		writeData(MAPTYPE, mapType);
	}
	
	public String readMapType(){
		// Falls back to "Normal" when no map type has been saved.
		return sharedPreferences.getString(MAPTYPE, "Normal");
	}
	public void saveImei(String imei){
		writeData(IMEI, imei);
	}
	
	public String readImei(){
		return readData(IMEI);
	}
	public void saveSim(String sim){
		writeData(SIM, sim);
	}
	
	public String readSim(){
		return readData(SIM);
	}
	public void clearCacheData() {
		// Removes every key in the file, including the username, password and first-start flag.
		sharedPreferences.edit().clear().commit();
	}
	
	public boolean readIsFirstStart(){
		// Reads false until saveIsFirstStart(true) has been called, since missing booleans default
		// to false.
		return readBooleanData(ISFIRSTSTART);
	}
	
	public void saveIsFirstStart(boolean isFirstStart){
		writeData(ISFIRSTSTART, isFirstStart);
	}
	
	public void saveVersion(String version){
		writeData(VERSION, version);
	}
	
	public String readVersion(){
		return readData(VERSION);
	}
	
	public void saveLoginState(String loginState){
		writeData(LOGINSTATE, loginState);
	}
	
	/**
	 * "0" until a login state has been stored.
	 */
	public String readLoginState(){
		return sharedPreferences.getString(LOGINSTATE, "0");
	}
	
	/**
	 * The account the server knows the user by: the saved login name.
	 */
	public String readUserId(){
		return readUsername();
	}
}
