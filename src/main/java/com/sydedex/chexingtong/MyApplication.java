/*
 * Application subclass that loads the native TrafficUtil library and, in onCreate, starts a worker
 * thread that deletes the cached traffic_info.xml and traffic_pic.png under Util.getSDPath and
 * downloads fresh traffic data. getTrafficInfo parses that XML with SAX into a TrafficInfo, which
 * takeTraffinInfo then returns; callers must parse first, and the field stays null until a parse
 * succeeds. The instance is published through a static field for global access, and also carries a
 * string-keyed attribute map and an EditText input-filter helper.
 */
package com.sydedex.chexingtong;

import android.app.Application;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.parers.TrafficInfoHandler;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.naviapi.traffic.TrafficUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MyApplication extends Application {
	public static final String TAG = MyApplication.class.getSimpleName();
	
	private TrafficInfoHandler mTraffHandler;
	private SAXParserFactory factory;

	/**
	 * Set in onCreate, so getIntance returns null before the application has been created.
	 */
	public static MyApplication mMyApp;
	public static MyApplication getIntance(){
		return mMyApp;
	}
	
	private TrafficInfo mTrafficInfo;
	
	static {
		// Runs once when the class is initialized, before any native TrafficUtil method is called.
		System.loadLibrary("TrafficUtil");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMyApp = this;
		// Nothing signals when the download finishes, so a parse started earlier finds no file;
		// the resulting FileNotFoundException is an IOException and is caught in getTrafficInfo.
		new Thread(new GetDateRunnble()).start();
	}

	
	private HashMap<String, Object> attribute = new HashMap<String, Object>();
	
	public Object getAttribute(String attributeName) {
		return attribute.get(attributeName);
	}
	
	public void setAttribute(String attributeName, Object attributeValue) {
		attribute.put(attributeName, attributeValue);
	}
	
	public void removeAttribute(String attributeName) {
		attribute.remove(attributeName);
	}
	
	
	
	/**
	 * Re-reads the file on every call with a new factory and handler; on a caught parser or IO
	 * error the exception is printed and mTrafficInfo keeps its previous value.
	 */
	public void getTrafficInfo(){
		try {
			factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			String path = Util.getSDPath(mMyApp) + "/traffic_info.xml";
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			mTraffHandler = new TrafficInfoHandler();
			try {
				// The finally block closes the stream even when parsing throws.
				parser.parse(fis, mTraffHandler);
			} finally {
				fis.close();
			}
			mTrafficInfo = mTraffHandler.getTrafficInfo();
			Log.e("trafficlog", mTrafficInfo.toString());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public TrafficInfo takeTraffinInfo(){
		return mTrafficInfo;
	}

	public InputFilter[] getInputFilter(final EditText et){
		// Two filters: a cap of 20 characters, then one that discards any inserted chunk
		// containing non-ASCII text; typing "a" is kept, while typing or pasting "ab路" drops the
		// whole chunk.
		InputFilter[] inputFilter = {new InputFilter.LengthFilter(20),new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if(isCN(source.toString())){
					return "";
				}
				return source;
			}
		}};
		return inputFilter;
	}

	/**
	 * A non-ASCII character takes at least two UTF-8 bytes, so any such character makes the byte
	 * count exceed the char count; "路" gives 3 bytes against 1 char and returns true, and an empty
	 * string gives 0 and 0 and returns false.
	 */
	public boolean isCN(String contrent){
		boolean flag = false;
		try {
			byte[] bs = contrent.getBytes("UTF-8");
			if(bs.length != contrent.length()){
				flag = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private class GetDateRunnble implements Runnable{
		@Override
		public void run() {
			//删除之前缓存的文件
			Util.deleteFile(new File(Util.getSDPath(MyApplication.getIntance())+"/traffic_info.xml"));
			Util.deleteFile(new File(Util.getSDPath(MyApplication.getIntance())+"/traffic_pic.png"));
			//下载最新的文件
			TrafficUtil.initTrafficOtion(Const.TRAFFIC_USER_NAME, Const.TRAFFIC_PASSWORD);
			// Uses the fixed adcode 110000, whereas HotBusinessActivity passes the one it received
			// in its intent.
			TrafficUtil.downHotData(Util.getSDPath(MyApplication.getIntance())+"/traffic_info.xml", "110000");
		}
	}
}
