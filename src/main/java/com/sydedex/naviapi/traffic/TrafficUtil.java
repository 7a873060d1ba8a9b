package com.sydedex.naviapi.traffic;

/**
 * Every member is a static native call, so the native library must be loaded before the first call
 * or UnsatisfiedLinkError is thrown.
 */
public class TrafficUtil {
	/**
	 * @param pSzAbcSoPath
	 *            ABCTraffic相关so库的存放路径。
	 * @param pSzTrafficJsonPath
	 *            traffic.jason配置文件的路径
	 */
	public native static int initTrafficOtion(String pSzAbcSoPath,
			String pSzTrafficJsonPath);

	/**
	 * 使用热点数据前，需要先调用该函数下载热点的数据。
	 * 
	 * @param pSzHotIniUrl
	 *            热点服务器下载热点数据的URL。
	 * @param pSzHotIniSaveFilePath
	 *            保存热点数据文件完整路径。包括文件名。
	 * @return 1：成功 0：失败
	 */
	public native static int downHotData(String pSzHotIniUrl,
			String pSzHotIniSaveFilePath);

	/**
	 * Takes the same arguments as downHotData but returns a String, not a 1/0 status.
	 */
	public native static String downHotDetailData(String pSzHotIniUrl,
			String pSzHotIniSaveFilePath);

	/**
	 * 下载乘车画面图片接口。
	 * 
	 * @param pSzImgUrl
	 *            图片的下载地址。
	 * @param pSzImgSaveFileName
	 *            保存图片带路径的文件名。
	 * @return 1：成功 0：失败
	 */
	public native static int downBoardPic(String pSzImgUrl,
			String pSzImgSaveFileName);

	/**
	 * 车行通使用完成后，需要销毁。
	 */
	public native static int destroy();
}
