/*
 * Performs each server request for a Command. It reads the request data from the command's
 * parameters, calls the matching HttpDataService method, decodes the returned bytes as UTF-8,
 * parses them with the matching JsonFactory method and wraps the result with getMessage. The
 * returned Message has what set to the command key and obj set to the command, whose _resData and
 * _isSuccess are filled in. Network and parse exceptions pass through to the caller, which decides
 * on retry or failure reporting.
 */
package com.sydedex.chexingtong.contorller;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.sydedex.chexingtong.net.HttpData;
import com.sydedex.chexingtong.net.HttpDataService;
import com.sydedex.chexingtong.net.request.LoginRequestBean;
import com.sydedex.chexingtong.net.request.ModifyPasswordRequestBean;
import com.sydedex.chexingtong.net.request.RegisterRequestBean;
import com.sydedex.chexingtong.net.request.ReguestViolationRequestBean;
import com.sydedex.chexingtong.net.request.TrackInfoRequest;
import com.sydedex.chexingtong.net.request.TrackTimeNodeRequest;
import com.sydedex.chexingtong.net.request.UpdateUserInfoRequestBean;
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
import com.sydedex.chexingtong.net.sax.JsonFactory;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Operation {

	private static Operation _operation = null;

	private Operation() {
	}

	/**
	 * Lazily creates one shared instance that holds no state; synchronized so concurrent workers
	 * get the same object.
	 */
	public static synchronized Operation getInstance() {
		if (_operation == null) {
			_operation = new Operation();
		}
		return _operation;
	}

	/**
	 * Stores the parsed response, even null, in _resData. Success needs a non-null bean whose
	 * getCode() equals "0": code "0" gives SUCCESS, while code "1" or a null bean gives FAILURE.
	 */
	private Message getMessage(Command cmd, CommonResponseBean responseBean) {
		Message msg = Message.obtain();
		cmd._resData = responseBean;
		if (responseBean == null) {
			cmd._isSuccess = Constant.FAILURE;
		} else {
			if (responseBean.getCode().equals("0")) {
				cmd._isSuccess = Constant.SUCCESS;
			} else {
				cmd._isSuccess = Constant.FAILURE;
			}
		}
		msg.what = cmd._cmdKey;
		msg.obj = cmd;
		return msg;
	}

	/**
	 * Expects a RegisterRequestBean in _param; any other type raises ClassCastException.
	 */
	public Message extcuteRegister(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		RegisterRequestBean bean = (RegisterRequestBean) cmd._param;
		HttpData data = HttpDataService.register(bean);
		RegisterResponseBean responseBean = JsonFactory
				.saxRegister(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects a LoginRequestBean in _param.
	 */
	public Message extcuteLogin(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		LoginRequestBean bean = (LoginRequestBean) cmd._param;
		HttpData data = HttpDataService.login(bean);
		LoginResponseBean responseBean = JsonFactory
				.saxLogin(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects the IMEI string in _param.
	 */
	public Message extcuteLocation(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		String imei = (String) cmd._param;
		HttpData data = HttpDataService.location(imei);
		LocationResponseBean responseBean = JsonFactory
				.saxLocation(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Uses two parameters: the IMEI string in _param and the type string in _param1.
	 */
	public Message extcuteTrackDate(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		String imei = (String) cmd._param;
		String type = (String) cmd._param1;
		HttpData data = HttpDataService.trackDate(imei, type);
		TrackDateResponseBean responseBean = JsonFactory
				.saxTrackDate(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects a TrackTimeNodeRequest in _param.
	 */
	public Message extcuteTrackTimeNode(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		TrackTimeNodeRequest bean = (TrackTimeNodeRequest) cmd._param;
		HttpData data = HttpDataService.trackTimeNode(bean);
		TrackTimeNodeResponseBean responseBean = JsonFactory
				.saxTrackTimeNode(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects a TrackInfoRequest in _param.
	 */
	public Message extcuteTrackInfo(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		TrackInfoRequest bean = (TrackInfoRequest) cmd._param;
		HttpData data = HttpDataService.trackInfo(bean);
		TrackInfoResponseBean responseBean = JsonFactory
				.saxTrackInfo(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects a ModifyPasswordRequestBean in _param; the reply is parsed with saxCommon into a
	 * CommonResponseBean.
	 */
	public Message extcuteModifyPassword(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		ModifyPasswordRequestBean bean = (ModifyPasswordRequestBean) cmd._param;
		HttpData data = HttpDataService.modifyPassword(bean);
		CommonResponseBean responseBean = JsonFactory
				.saxCommon(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Needs no command parameters.
	 */
	public Message extcuteVersion(Context context, Command cmd)
			throws ClientProtocolException, IOException, JSONException {
		HttpData data = HttpDataService.version();
		VersionResponseBean responseBean = JsonFactory
				.saxVersion(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Needs no command parameters; declared to throw any Exception, unlike the methods above.
	 */
	public Message extcuteGetUserInfo(Activity _activity, Command cmd)
			throws Exception {
		HttpData data = HttpDataService.getUserInfo();
		UserInfoResponseBean responseBean = JsonFactory
				.saxUserInfo(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects an UpdateUserInfoRequestBean in _param; the reply is parsed with saxCommon.
	 */
	public Message extcuteUpdateUserInfo(Activity _activity, Command cmd)
			throws Exception {
		UpdateUserInfoRequestBean bean = (UpdateUserInfoRequestBean) cmd._param;
		HttpData data = HttpDataService.updateUserInfo(bean);
		CommonResponseBean responseBean = JsonFactory
				.saxCommon(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects the user name string in _param; the reply is parsed with saxCommon.
	 */
	public Message extcuteResetPassword(Activity _activity, Command cmd)
			throws Exception {
		String userName = (String) cmd._param;
		HttpData data = HttpDataService.resetPassword(userName);
		CommonResponseBean responseBean = JsonFactory
				.saxCommon(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects the IMEI string in _param; the reply is parsed with saxCommon.
	 */
	public Message extcuteUnbind(Activity _activity, Command cmd)
			throws Exception {
		String imei = (String) cmd._param;
		HttpData data = HttpDataService.unbind(imei);
		CommonResponseBean responseBean = JsonFactory
				.saxCommon(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects a ReguestViolationRequestBean in _param; the reply is parsed with saxCommon.
	 */
	public Message extcuteReguestViolation(Activity _activity, Command cmd)
			throws Exception {
		ReguestViolationRequestBean bean = (ReguestViolationRequestBean) cmd._param;
		HttpData data = HttpDataService.reguestViolation(bean);
		CommonResponseBean responseBean = JsonFactory
				.saxCommon(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

	/**
	 * Expects the user id string in _param.
	 */
	public Message extcuteQueryViolation(Activity _activity, Command cmd)
			throws Exception {
		String userId = (String) cmd._param;
		HttpData data = HttpDataService.queryViolation(userId);
		QueryViolationResponseBean responseBean = JsonFactory
				.saxQueryViolation(new String(data.getByteArray(), "utf-8"));
		return getMessage(cmd, responseBean);
	}

}
