/*
 * Builds one GET request per gateway service, runs it through HttpConnection.getRequest and
 * returns that call's HttpData. Every method takes the same path: start from HOST_URL, append a
 * fixed sid with resType, encode and reqData parameters, put the arguments into a JSONObject,
 * URL-encode it onto the end, then hand the URL to getGETCTWap, which logs it and wraps it in an
 * HttpGet. The only shared state is the static HOST_URL and, for the user-info calls,
 * Constant.loginResponseBean. Network, protocol and JSON failures all pass to the caller
 * unhandled.
 */
package com.sydedex.chexingtong.net;

import android.text.TextUtils;
import android.util.Log;

import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.net.request.LoginRequestBean;
import com.sydedex.chexingtong.net.request.ModifyPasswordRequestBean;
import com.sydedex.chexingtong.net.request.RegisterRequestBean;
import com.sydedex.chexingtong.net.request.ReguestViolationRequestBean;
import com.sydedex.chexingtong.net.request.TrackInfoRequest;
import com.sydedex.chexingtong.net.request.TrackTimeNodeRequest;
import com.sydedex.chexingtong.net.request.UpdateUserInfoRequestBean;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataService {
	public static String TAG = "HttpDataService";
	/**
	 * Read once, when the class loads, from the gate.url system property, with the built-in
	 * address as the fallback. Every method appends "sid=..." straight onto it, so the value must
	 * end in "?" or "&".
	 */
	public static String HOST_URL = System.getProperty("gate.url", "http://203.0.113.10:8081/gate?");

	public static HttpGet getGETCTWap(String url) {
		// the request data may carry passwords, so it is left out of the log
		int dataIndex = url.indexOf("reqData=");
		// For ".../gate?sid=90002&...&reqData=%7B%22loginName%22..." the log ends at "reqData=". A
		// URL with no reqData, such as the one version builds, is logged whole.
		Log.e(TAG, dataIndex < 0 ? url : url.substring(0, dataIndex + "reqData=".length()));
		HttpGet getMethod = new HttpGet(url);
		return getMethod;
	}

	public static HttpPost getPOSTCTWap(String url) {
		// the request data may carry passwords, so it is left out of the log
		int dataIndex = url.indexOf("reqData=");
		Log.e(TAG, dataIndex < 0 ? url : url.substring(0, dataIndex + "reqData=".length()));
		HttpPost postMethod = new HttpPost(url);
		return postMethod;

	}

	/**
	 * 注册
	 * 
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData register(RegisterRequestBean bean) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		// reqData must stay the last parameter. The log cut drops everything after it, so any
		// parameter placed later would vanish from the log, and the encoded JSON is appended
		// directly after the "=".
		bodySB.append("sid=90001&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("sim", bean.getSim());
		json.put("imei", bean.getImei());
		json.put("loginName", bean.getLoginName());
		// putOpt leaves the key out when the password is null, whereas the required fields above
		// go through put.
		json.putOpt("password", bean.getPassword());
		// TextUtils.isEmpty is true for both null and "", so an empty optional field is left out
		// of the JSON rather than sent as an empty string.
		if(!TextUtils.isEmpty(bean.getUsername())
				){
			json.put("username", bean.getUsername());
		}
		if(!TextUtils.isEmpty(bean.getSex())
				){
			json.put("sex", bean.getSex());
		}
		if(!TextUtils.isEmpty(bean.getEmail())
				){
			json.put("email", bean.getEmail());
		}
		if(!TextUtils.isEmpty(bean.getBirthday())
				){
			json.put("birthday", bean.getBirthday());
		}
		if(!TextUtils.isEmpty(bean.getTelephone())
				){
			json.put("telephone", bean.getTelephone());
		}
		if(!TextUtils.isEmpty(bean.getTermNum())
				){
			json.put("termNum", bean.getTermNum());
		}
		// The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8 on
		// Android. For example, {"imei":"123"} becomes %7B%22imei%22%3A%22123%22%7D, and a space
		// becomes "+".
		bodySB.append(URLEncoder.encode(json.toString()));
		// Every service here is a GET, so all request data travels in the query string, and its
		// length grows with the number of fields.
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		// The returned HttpData comes straight from HttpConnection.getRequest; nothing in this
		// class checks its status code.
		return HttpConnection.getRequest(getMethod);
	}
	/**
	 * 登录
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData login(LoginRequestBean bean) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90002&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("loginName", bean.getLoginName());
		json.put("password", bean.getPassword());
		// The explicit "UTF-8" form can throw UnsupportedEncodingException, which the throws
		// IOException clause covers.
		bodySB.append(URLEncoder.encode(json.toString(),"UTF-8"));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	/**
	 * 定位数据获取
	 * @param imei
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData location(String imei) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90003&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", imei);
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	/**
	 * 轨迹回放可选日期获取
	 * @param imei
	 * @param type
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData trackDate(String imei,String type) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90004&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", imei);
		// type is sent as given, with no check on its value.
		json.put("type", type);
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	/**
	 * 
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData trackTimeNode(TrackTimeNodeRequest bean) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90005&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", bean.getImei());
		// queryTime goes into the JSON as whatever type getQueryTime returns, so its format is
		// whatever the bean holds.
		json.put("queryTime", bean.getQueryTime());
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	
	/**
	 * 
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData trackInfo(TrackInfoRequest bean) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90006&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", bean.getImei());
		json.put("startTime", bean.getStartTime());
		json.put("endTime", bean.getEndTime());
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}

	/**
	 * 修改登录用户密码
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
public static HttpData modifyPassword(ModifyPasswordRequestBean bean) throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90007&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("loginName", bean.getLoginName());
		// Both the old and the new password ride in reqData, which is the part getGETCTWap keeps
		// out of the log.
		json.put("newpassword", bean.getNewpassword());
		json.put("oldpassword", bean.getOldpassword());
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	
	/**
	 * 检查新版本
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws SocketException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData version() throws SocketTimeoutException, ClientProtocolException, SocketException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		// This URL has only sid: no resType, encode or reqData. The log therefore shows the full
		// URL, and the response format is left to the gateway's default.
		bodySB.append("sid=90008");
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	/**
	 * 获取用户信息
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData getUserInfo() throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90009&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		// Reads the imei from the static Constant.loginResponseBean; if that field is null when
		// this runs, the call throws NullPointerException before any request is sent.
		json.put("imei", Constant.loginResponseBean.getImei());
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	
	/**
	 * 更新用户信息
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData updateUserInfo(UpdateUserInfoRequestBean bean) throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90010&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", Constant.loginResponseBean.getImei());
		// termNum is URL-encoded here and then again with the whole JSON below, so it reaches the
		// server encoded twice. For example, "A B" becomes "A+B" inside the JSON and "A%2BB" in
		// the final URL.
		json.put("termNum", URLEncoder.encode(bean.getTremNumber(),"UTF-8"));
		json.put("sex", bean.getSex());
		json.put("email", bean.getEmail());
		json.put("telephone", bean.getTelephone());
		json.put("birthday", bean.getBirthday());
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	
	/**
	 * 重置密码
	 * @param userName
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData resetPassword(String userName) throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		// The sid values do not follow method order: resetPassword uses 90013, while unbind below
		// uses 90012.
		bodySB.append("sid=90013&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("loginName", userName);
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
	
	/**
	 * 解绑
	 * @param imei
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData unbind(String imei) throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90012&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		json.put("imei", imei);
		bodySB.append(URLEncoder.encode(json.toString()));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}

	/**
	 * 违章查询注册车辆
	 * @param bean
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData reguestViolation(ReguestViolationRequestBean bean) throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90014&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		// All seven vehicle and owner fields are put unconditionally, unlike the optional fields
		// in register.
		json.put("userId", bean.getUserId());
		json.put("vehicleColor", bean.getVehicleColor());
		json.put("vehicleNo", bean.getVehicleNo());
		json.put("enginNo", bean.getEnginNo());
		json.put("rackNo", bean.getRackNo());
		json.put("ownerName", bean.getOwnerName());
		json.put("mobileNo", bean.getMobileNo());
		bodySB.append(URLEncoder.encode(json.toString(),"UTF-8"));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}

	/**
	 * 查询违章
	 * @param userId
	 * @return
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HttpData queryViolation(String userId) throws SocketTimeoutException, SocketException, ClientProtocolException, IOException, JSONException {
		StringBuffer bodySB = new StringBuffer();
		bodySB.append(HOST_URL);
		bodySB.append("sid=90015&resType=json&encode=utf-8&reqData=");
		JSONObject json = new JSONObject();
		// Violations are looked up by userId, not by imei as in the tracking calls.
		json.put("userId", userId);
		bodySB.append(URLEncoder.encode(json.toString(),"UTF-8"));
		HttpGet getMethod = getGETCTWap(bodySB.toString());
		return HttpConnection.getRequest(getMethod);
	}
}
