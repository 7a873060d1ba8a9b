/*
 * Turns JSON reply strings into response beans, with one static method per reply type. Each method
 * first reads the status object's code and msg into the bean. It reads the data object only when
 * code is exactly "0", so a non-zero code yields a bean holding just code and msg. Each bean is
 * created before parsing starts, and a JSONException is caught and printed, so a method returns a
 * bean that may be only partly filled instead of throwing. Replies that carry a list attach that
 * list to the bean before filling it, so rows read before a failure stay in the result.
 */
package com.sydedex.chexingtong.net.sax;

import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.net.response.LocationResponseBean;
import com.sydedex.chexingtong.net.response.LoginResponseBean;
import com.sydedex.chexingtong.net.response.QueryViolationResponseBean;
import com.sydedex.chexingtong.net.response.RegisterResponseBean;
import com.sydedex.chexingtong.net.response.TrackDateResponseBean;
import com.sydedex.chexingtong.net.response.TrackInfoResponseBean;
import com.sydedex.chexingtong.net.response.TrackTimeNodeResponseBean;
import com.sydedex.chexingtong.net.response.UserInfoResponseBean;
import com.sydedex.chexingtong.net.response.VersionResponseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 解析工厂类
 */
public class JsonFactory {

	/**
	 * On code "0", copies data.password into the bean; for example
	 * {"status":{"code":"0","msg":"ok"},"data":{"password":"x"}} gives code "0", msg "ok" and
	 * password "x".
	 */
	public static RegisterResponseBean saxRegister(String json) {
		RegisterResponseBean result = null;
		try {
			// Created inside the try but before any JSON access, so the initial null is not what
			// comes back when parsing fails.
			result = new RegisterResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			// Exact string match: only "0" reads data, and a missing data object or key then
			// throws, leaving code and msg already set.
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				String password = dataObject.getString("password");
				result.setPassword(password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * On code "0", reads imei and sim from data; if sim is missing, imei is already set on the
	 * returned bean.
	 */
	public static LoginResponseBean saxLogin(String json) {
		LoginResponseBean result = null;
		try {
			result = new LoginResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				String imei = dataObject.getString("imei");
				result.setImei(imei);
				String sim = dataObject.getString("sim");
				result.setSim(sim);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads a single position from data.rows, which here must be an object rather than an array,
	 * and copies its six string fields.
	 */
	public static LocationResponseBean saxLocation(String json) {
		LocationResponseBean result = null;
		try {
			result = new LocationResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				JSONObject rowObject = dataObject.getJSONObject("rows");
				String longitude = rowObject.getString("longitude");
				result.setLongitude(longitude);
				String latitude = rowObject.getString("latitude");
				result.setLatitude(latitude);
				String gpstime = rowObject.getString("gpstime");
				result.setGpstime(gpstime);
				String speed = rowObject.getString("speed");
				result.setSpeed(speed);
				String direction = rowObject.getString("direction");
				result.setDirection(direction);
				String desc = rowObject.getString("desc");
				result.setDesc(desc);
				// state comes from the top-level object, beside status and data, not from rows; it
				// is read last, so if it is absent all row fields are still set.
				String state = jsonObj.getString("state");
				result.setState(state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Collects the time value of each element of data.rows into a list of strings, in array order.
	 */
	public static TrackDateResponseBean saxTrackDate(String json) {
		TrackDateResponseBean result = null;
		try {
			result = new TrackDateResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				JSONArray timeArray = dataObject.getJSONArray("rows");
				ArrayList<String> timeList = new ArrayList<String>();
				// The list is attached before the loop, so a row failing part-way leaves the bean
				// with the times read so far; with zero rows the bean holds an empty list, not
				// null.
				result.setTimeList(timeList);
				for (int i=0; i < timeArray.length(); i++) {
					// The cast expects every row to be an object; a non-object row raises
					// ClassCastException, which this catch does not handle, so it reaches the
					// caller.
					JSONObject timeObj = (JSONObject) timeArray.get(i);
					String time = timeObj.getString("time");
					timeList.add(time);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	/**
	 * Builds one TimeNode per element of data.rows, each holding a traveId, start and end times,
	 * and start and end descriptions.
	 */
	public static TrackTimeNodeResponseBean saxTrackTimeNode(String json) {
		TrackTimeNodeResponseBean result = null;
		try {
			result = new TrackTimeNodeResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				JSONArray timeArray = dataObject.getJSONArray("rows");
				ArrayList<TrackTimeNodeResponseBean.TimeNode> timeNodeList = new ArrayList<TrackTimeNodeResponseBean.TimeNode>();
				result.setNodeList(timeNodeList);
				for (int i=0; i < timeArray.length(); i++) {
					TrackTimeNodeResponseBean.TimeNode timeNode = new TrackTimeNodeResponseBean.TimeNode();
					// The node joins the list before its fields are read, and all five reads come
					// before any setter; so if there are three rows and the second lacks endDesc,
					// the list ends with two nodes, the second with no fields set.
					timeNodeList.add(timeNode);
					JSONObject timeObj = (JSONObject) timeArray.get(i);
					String traveId = timeObj.getString("traveId");
					String startTime = timeObj.getString("startTime");
					String endTime = timeObj.getString("endTime");
					String startDesc = timeObj.getString("startDesc");
					String endDesc = timeObj.getString("endDesc");
					timeNode.setTraveId(traveId);
					timeNode.setStartTime(startTime);
					timeNode.setEndTime(endTime);
					timeNode.setStartDesc(startDesc);
					timeNode.setEndDesc(endDesc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	

	
	
	/**
	 * Builds one TrackNode per element of data.rows with longitude, latitude, gpstime, speed and
	 * direction, in array order.
	 */
	public static TrackInfoResponseBean saxTrackInfo(String json) {
		TrackInfoResponseBean result = null;
		try {
			result = new TrackInfoResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				JSONArray timeArray = dataObject.getJSONArray("rows");
				ArrayList<TrackInfoResponseBean.TrackNode> nodeList = new ArrayList<TrackInfoResponseBean.TrackNode>();
				result.setTrackNodeList(nodeList);
				for (int i=0; i < timeArray.length(); i++) {
					JSONObject timeObj = (JSONObject) timeArray.get(i);
					TrackInfoResponseBean.TrackNode trackNode = new TrackInfoResponseBean.TrackNode();
					// The node is added first and each setter follows its own read, so a row
					// missing direction leaves a last node with the other four fields set.
					nodeList.add(trackNode);
					String longitude = timeObj.getString("longitude");
					trackNode.setLongitude(longitude);
					String latitude = timeObj.getString("latitude");
					trackNode.setLatitude(latitude);
					String gpstime = timeObj.getString("gpstime");
					trackNode.setGpstime(gpstime);
					String speed = timeObj.getString("speed");
					trackNode.setSpeed(speed);
					String direction = timeObj.getString("direction");
					trackNode.setDirection(direction);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	/**
	 * Reads only status.code and status.msg, for replies with no data part; if the msg read fails,
	 * code is set and msg is not.
	 */
	public static CommonResponseBean saxCommon(String json) {
		CommonResponseBean result = null;
		try {
			result = new CommonResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * On code "0", reads version and upload from data as strings.
	 */
	public static VersionResponseBean saxVersion(String json) {
		VersionResponseBean result = null;
		try {
			result = new VersionResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				String version = dataObject.getString("version");
				result.setVersion(version);
				String upload = dataObject.getString("upload");
				result.setUpload(upload);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * All nine data keys are read before any setter runs, so if any key is missing none of the
	 * user fields are set, only code and msg.
	 */
	public static UserInfoResponseBean saxUserInfo(String json) {
		UserInfoResponseBean result = null;
		try {
			result = new UserInfoResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				String username = dataObject.getString("username");
				String password = dataObject.getString("password");
				String login_name = dataObject.getString("loginName");
				
				String imei = dataObject.getString("imei");
				String sim = dataObject.getString("sim");
				String tremNum = dataObject.getString("termNum");
				
				String sex = dataObject.getString("sex");
				String email = dataObject.getString("email");
				String birthday = dataObject.getString("birthday");
				String telephone = dataObject.getString("telephone");
				result.setUsername(username);
				result.setPassword(password);
				
				// loginName goes to setUserName, which is separate from setUsername that took
				// username above; termNum goes to setTremNumber.
				result.setUserName(login_name);				
				result.setSex(sex);
				result.setBirthday(birthday);
				result.setEmail(email);
				result.setImei(imei);				
				result.setTelephone(telephone);
				result.setTremNumber(tremNum);
				result.setSim(sim);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * On code "0", copies the three totals from data, then builds one ViolationBean per element of
	 * rows.
	 */
	public static QueryViolationResponseBean saxQueryViolation(String json) {
		QueryViolationResponseBean result = null;
		try {
			result = new QueryViolationResponseBean();
			JSONObject jsonObj = new JSONObject(json);
			JSONObject statusObject = jsonObj.getJSONObject("status");
			String code = statusObject.getString("code");
			result.setCode(code);
			String msg = statusObject.getString("msg");
			result.setMsg(msg);
			if ("0".equals(code)) {
				JSONObject dataObject = jsonObj.getJSONObject("data");
				result.setTotalTimes(dataObject.getString("totalTimes"));
				result.setTotalPoints(dataObject.getString("totalPoints"));
				result.setTotalFee(dataObject.getString("totalFee"));
				JSONArray rowArray = dataObject.getJSONArray("rows");
				ArrayList<QueryViolationResponseBean.ViolationBean> beans = new ArrayList<QueryViolationResponseBean.ViolationBean>();
				result.setBeans(beans);
				for (int i=0; i < rowArray.length(); i++) {
					// getJSONObject throws JSONException for a non-object row, so unlike the casts
					// in the other methods the failure is caught and the rows read so far are
					// kept.
					JSONObject rowObj = rowArray.getJSONObject(i);
					QueryViolationResponseBean.ViolationBean bean = new QueryViolationResponseBean.ViolationBean();
					bean.setIllegalAddress(rowObj.getString("illegalAddress"));
					bean.setFee(rowObj.getString("fee"));
					bean.setIllegalTime(rowObj.getString("illegalTime"));
					bean.setPoints(rowObj.getString("points"));
					bean.setIllegalActivities(rowObj.getString("illegalActivities"));
					// Each bean is added only after all five fields are read, so a failing row
					// adds nothing, unlike the node lists in saxTrackTimeNode and saxTrackInfo.
					beans.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
