package com.sydedex.naviapi.traffic;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library libTrafficUtil behind TrafficUtil, which is not here. Robolectric
 * runs these methods in place of TrafficUtil's natives. They download from the stand-in server
 * (stubs/server), whose traffic address is read from the system property "traffic.url" on every
 * call, e.g. "http://127.0.0.1:8081/traffic/". The arguments are taken as the callers pass them.
 * Return codes: 1 success (file written), -1 server can't be reached, -10 no data (404), -11
 * incomplete (fewer bytes than Content-Length).
 */
@Implements(TrafficUtil.class)
public class ShadowTrafficUtil {
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 10000;

	private static final int OK = 1;
	private static final int NET_FAILED = -1;
	private static final int NO_DATA = -10;
	private static final int NOT_ALL = -11;

	/** Shown as the site's content when the server has no detail for it. */
	private static final String NO_DETAIL = "暂无该热点的详细路况信息";

	@Implementation
	protected static int initTrafficOtion(String user, String password) {
		return OK;
	}

	/** Hot data (city list and hot spots) of the city adcode, saved as XML to savePath. */
	@Implementation
	protected static int downHotData(String savePath, String adcode) {
		return downToFile("hot?adcode=" + encode(adcode), savePath);
	}

	/** The detail text of one hot road or business district, or "-1" when it can't be had. */
	@Implementation
	protected static String downHotDetailData(String adcode, String siteId) {
		Download download = download("detail?adcode=" + encode(adcode) + "&id=" + encode(siteId));
		if (download.code == NO_DATA) {
			return NO_DETAIL;
		}
		if (download.code != OK) {
			return "-1";
		}
		try {
			return new String(download.data, "UTF-8");
		} catch (IOException e) {
			return "-1";
		}
	}

	/** The information board picture of the city cityCode, saved to savePath. */
	@Implementation
	protected static int downBoardPic(String savePath, String cityCode) {
		return downToFile("board?adcode=" + encode(cityCode), savePath);
	}

	@Implementation
	protected static int destroy() {
		return OK;
	}

	private static int downToFile(String query, String savePath) {
		Download download = download(query);
		if (download.code != OK) {
			return download.code;
		}
		try {
			OutputStream out = new FileOutputStream(savePath);
			try {
				out.write(download.data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return NET_FAILED;
		}
		return OK;
	}

	private static class Download {
		int code;
		byte[] data;
	}

	private static Download download(String query) {
		Download download = new Download();
		download.code = NET_FAILED;
		String base = System.getProperty("traffic.url");
		if (base == null) {
			return download;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + query).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				download.code = NO_DATA;
				return download;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return download;
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
			} catch (IOException e) {
				// the connection broke off: what came is kept and counted below
			} finally {
				in.close();
			}
			download.data = bytes.toByteArray();
			download.code = length >= 0 && download.data.length < length ? NOT_ALL : OK;
		} catch (IOException e) {
			download.code = NET_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return download;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
