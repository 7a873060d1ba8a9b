/*
 * Static helpers used by the forms and screens: regular-expression checks for email, cellphone and
 * plate number, network state queries through ConnectivityManager, the display size, and list
 * builders for cities and provinces. The PROVINCES table feeds both the plate check and the
 * province picker list, so the two always accept the same abbreviations.
 */
package com.sydedex.chexingtong.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sydedex.chexingtong.activity.main.BasicItemList;
import com.sydedex.chexingtong.parers.City;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 车牌号省份简称
	 */
	private static final String[] PROVINCES = { "京", "津", "沪", "渝", "冀", "豫",
			"云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘",
			"晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

	/**
	 * 存储卡根目录，下载的路况文件与图片保存在这里
	 */
	public static String getSDPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean CheckNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as no network.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为移动网络(GPRS)
	 */
	public static boolean isGPRS(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only the type of the active network is checked, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 屏幕宽高(像素)：{宽, 高}
	 */
	public static int[] getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isCellphone(String cellphone) {
		// Exactly eleven digits starting with 1; 2390000000 fails on both counts.
		return Pattern.matches("^1\\d{10}$", cellphone);
	}

	/**
	 * 车牌号：省份简称 + 一位字母 + 五位字母或数字，如 京A12345
	 */
	public static boolean isPlateNumber(String plateNumber) {
		// The province table is joined into one character class, so 京A12345 matches (province,
		// letter, five characters) while AA12345 fails on its first character; letters match in
		// either case.
		return Pattern.matches("^[" + TextUtils.join("", PROVINCES)
				+ "][A-Za-z][A-Za-z0-9]{5}$", plateNumber);
	}

	/**
	 * 可选城市：去掉没有行政区划代码的项和重名的城市，保持原顺序
	 */
	public static List<City> selectorCity(List<City> citys) {
		List<City> result = new ArrayList<City>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			City city = citys.get(i);
			// The first city with a given name wins; later duplicates and any city with an empty
			// code are dropped.
			if (TextUtils.isEmpty(city.getCode()) || names.contains(city.getName())) {
				continue;
			}
			names.add(city.getName());
			result.add(city);
		}
		return result;
	}

	/**
	 * 车牌号省份简称列表
	 */
	public static List<BasicItemList> fillProvinceData() {
		List<BasicItemList> items = new ArrayList<BasicItemList>();
		for (int i = 0; i < PROVINCES.length; i++) {
			BasicItemList item = new BasicItemList();
			// The id is the array index as text, so the first province gets 0.
			item.setId(String.valueOf(i));
			item.setName(PROVINCES[i]);
			items.add(item);
		}
		return items;
	}
}
