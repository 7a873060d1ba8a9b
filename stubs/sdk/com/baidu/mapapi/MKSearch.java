/*
 * Stand-in for the Baidu map SDK's search: there is no address data here, so a reverse
 * geocode is answered, later on the main looper, with no result and an error code.
 */
package com.baidu.mapapi;

public class MKSearch {
	/** Error code of an answer that found nothing. */
	private static final int ERROR_NO_RESULT = 100;

	private BMapManager manager;
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		final MKSearchListener answerTo = listener;
		// Always no result in this stub; the SDK looks the point up.
		manager.handler.post(new Runnable() {
			@Override
			public void run() {
				answerTo.onGetAddrResult(null, ERROR_NO_RESULT);
			}
		});
	}
}
