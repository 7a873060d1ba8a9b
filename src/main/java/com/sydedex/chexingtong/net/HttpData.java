/*
 * Carries one HTTP result returned by HttpConnection.getRequest: the raw body bytes, plus status
 * code, type and length as strings, and two content lengths stored as ints parsed from strings.
 */
package com.sydedex.chexingtong.net;

public class HttpData {
	private byte[] byteArray = null;
	/**
	 * Starts as "-1" rather than null, so a reader still gets a string when no status was ever
	 * set.
	 */
	private String statusCode = "-1";
	private String httptype = null;
	private String httplength = "";
	private int _dcmpContentLength = 0;
	private int _textContentLength = 0;
	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getHttptype() {
		return httptype;
	}

	public void setHttptype(String httptype) {
		this.httptype = httptype;
	}

	public String getHttplength() {
		return httplength;
	}

	public void setHttplength(String httplength) {
		this.httplength = httplength;
	}

	public int get_dcmpContentLength() {
		return _dcmpContentLength;
	}

	public void set_dcmpContentLength(String _dcmpContentLength) {

		// Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, and
		// the old value stays; "2048" stores 2048, while "" throws.
		this._dcmpContentLength = Integer.parseInt(_dcmpContentLength);
	}

	public int get_textContentLength() {
		return _textContentLength;
	}

	public void set_textContentLength(String _textContentLength) {

		this._textContentLength = Integer.parseInt(_textContentLength);
	}
}
