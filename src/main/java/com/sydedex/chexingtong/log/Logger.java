/*
 * Appends the timestamp, title and message, separated by two spaces and ended with CRLF, to
 * car.log on external storage; any exception from the write is caught and dropped.
 */
package com.sydedex.chexingtong.log;

import android.os.Environment;

import com.sydedex.chexingtong.utils.DateTimeUtil;
import com.sydedex.chexingtong.utils.FileManager;

public class Logger {
	static String logPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/car.log";

	public static void e(String title, String message){
		String systime = DateTimeUtil.dateTimeToStr(System.currentTimeMillis());
		String data = systime+"  " + title +"  "+message+"\r\n";
		 try {
			FileManager.writeFileData(logPath, data, true);
			
		} catch (Exception e) {

		}
	}
}
