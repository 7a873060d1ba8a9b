/*
 * Builds a TrafficInfo from SAX events for an XML reply carrying a status, a timestamp, a public
 * block with a city list and update interval, and a hot list of cities with road and business
 * sites. startElement clears the text buffer and creates the object for the opening tag.
 * endElement reads the buffered text or attaches the finished object to its parent. The
 * isHotListParse flag sends each city either to the plain city list or into a HotCity. The
 * response element must open first, since other closing tags write into the TrafficInfo it
 * creates; after it closes, getTrafficInfo returns the result.
 */
package com.sydedex.chexingtong.parers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 交通信息解析，包含：城市列表、热点城市及其二级热点
 */
public class TrafficInfoHandler extends DefaultHandler {
	public static final String TAG = "TrafficInfoHandler";
	/** root **/
	public static final String TAG_RESPONSE = "response";
	/** status 返回类型 **/
	public static final String TAG_STATUS = "status";
	/** message 异常信息 **/
	public static final String TAG_MESSAGE = "message";
	/** timestamp 返回数据的时间戳 **/
	public static final String TAG_TIMESTAMP = "timestamp";
	/** public 服务数据集 **/
	public static final String TAG_PUBLIC = "public";
	/** citylist 保存返回数据对应的城市列表 **/
	public static final String TAG_CITY_LIST = "citylist";
	/** city 单个城市信息 **/
	public static final String TAG_CITY = "city";

	/** interval 自动更新时间 **/
	public static final String TAG_INTERVAL = "interval";
	/**
	 * hotlist 一级热点(城市)
	 */
	public static final String TAG_HOTLIST = "hotlist";
	/** 二级热点(省道) **/
	public static final String TAG_HOTROADS = "hotroads";
	/** 二级热点(商圈) **/
	public static final String TAG_BUSINESS = "business";
	/** 二级热点标签 **/
	public static final String TAG_ITEM = "item";

	/**
	 * 解析结果
	 */
	private TrafficInfo mTrafficInfo;
	/** 临时变量 城市 **/
	private City tempCity;
	/** 临时变量 公用集合 **/
	private Public tempPublicCity;
	/** 临时变量 城市集合 **/
	private List<City> tempCityList;
	/** 临时变量 热点城市 **/
	private HotCity tempHotCity;
	/** 临时变量 热点集合 **/
	private List<HotCity> tempHotList;
	/** 临时变量 二线热点（省道、商圈 ） **/
	private List<Site> tempSites;
	/** 临时变量 二线热点（省道、商圈） **/
	private Site tempSite;

	// 临时变量
	private String currContent;// 当前节点的文本内容
	/**
	 * 临时变量,用于判断当前解析项是否属于 hotlist(用于确认当前 解析的city  是否为热点城市)
	 */
	private boolean isHotListParse;

	/**
	 * Nothing is reset here; a new TrafficInfo is created only when response opens, and the
	 * temporaries are cleared when it closes.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * The parser may split one text node across calls, so each chunk is appended to the text that
	 * startElement cleared.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currContent = currContent + new String(ch, start, length);
	}

	/**
	 * Tags are matched on the qualified name argument, not on localName.
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		currContent = "";
		if (TAG_RESPONSE.equals(name)) {
			mTrafficInfo = new TrafficInfo();
			mTrafficInfo.setType(attributes.getValue("type"));

		} else if (TAG_STATUS.equals(name)) {
		} else if (TAG_TIMESTAMP.equals(name)) {
		} else if (TAG_MESSAGE.equals(name)) {
		} else if (TAG_PUBLIC.equals(name)) {
			tempPublicCity = new Public();
			tempPublicCity.setVer(attributes.getValue("ver"));
		} else if (TAG_CITY_LIST.equals(name)) {
			tempCityList = new ArrayList<City>();
		} else if (TAG_CITY.equals(name)) {
			tempCity = new City();
			tempCity.setName(attributes.getValue("name"));
			tempCity.setCode(attributes.getValue("adcode"));

			// Inside hotlist a HotCity is made here, and the City built above becomes its key when
			// the city tag closes.
			if (isHotListParse) {
				tempHotCity = new HotCity();
			}
		} else if (TAG_INTERVAL.equals(name)) {
		} else if (TAG_HOTLIST.equals(name)) {
			tempHotList = new ArrayList<HotCity>();
			isHotListParse = true;
		} else if (TAG_HOTROADS.equals(name)) {
			// hotroads and business share tempSites; each opening tag starts a new list, so item
			// tags fill whichever group is open.
			tempSites = new ArrayList<Site>();
		} else if (TAG_ITEM.equals(name)) {
			tempSite = new Site();
			tempSite.setName(attributes.getValue("name"));
			tempSite.setId(attributes.getValue("id"));
		} else if (TAG_BUSINESS.equals(name)) {
			tempSites = new ArrayList<Site>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (TAG_RESPONSE.equals(name)) {
			// 解析完毕
			clearTemp();
		} else if (TAG_STATUS.equals(name)) {
			// The text here is what built up since the last opening tag, so only a leaf element's
			// own text is seen; non-numeric text gives 0.
			int status = parseStringToIntWithDefultValue(currContent, 0);
			mTrafficInfo.setStatus(status);
		} else if (TAG_TIMESTAMP.equals(name)) {
			mTrafficInfo.setTimestamp(currContent);
		} else if (TAG_MESSAGE.equals(name)) {
		} else if (TAG_PUBLIC.equals(name)) {
			mTrafficInfo.setPublicCitys(tempPublicCity);
		} else if (TAG_CITY_LIST.equals(name)) {
			tempPublicCity.setCityList(tempCityList);
		} else if (TAG_CITY.equals(name)) {
			// While hotlist is open the city becomes the key of a HotCity added to the hot list;
			// otherwise it goes into the plain city list.
			if (isHotListParse) {
				tempHotCity.setKey(tempCity);
				tempHotList.add(tempHotCity);
			} else {
				tempCityList.add(tempCity);//城市信息
			}
		} else if (TAG_INTERVAL.equals(name)) {
			int interval = parseStringToIntWithDefultValue(currContent, 0);
			tempPublicCity.setInterval(interval);
		} else if (TAG_HOTLIST.equals(name)) {
			isHotListParse = false;
			mTrafficInfo.setHotList(tempHotList);
		} else if (TAG_HOTROADS.equals(name)) {
			// The finished list goes to the most recently created HotCity, so these groups attach
			// to the city opened before them.
			tempHotCity.setHotRoads(tempSites);
		} else if (TAG_ITEM.equals(name)) {
			tempSites.add(tempSite);
		} else if (TAG_BUSINESS.equals(name)) {
			tempHotCity.setBusiness(tempSites);
		}
	}
	/**
	 * 清除中间临时变量
	 */
	private void clearTemp() {
		// mTrafficInfo is not cleared, so the result stays available through getTrafficInfo after
		// the parse.
		currContent = null;
		isHotListParse = false;
		tempPublicCity = null;
		tempCityList = null;
		tempCity = null;
		tempHotList = null;
		tempHotCity = null;
		tempSites = null;
		tempSite = null;
	}

	public TrafficInfo getTrafficInfo() {
		return mTrafficInfo;
	}
	/**
	 * 将String转化为int,如果解析异常，将 defultValue值作为结果返回
	 */
	private int parseStringToIntWithDefultValue(String intStr, int defultValue) {
		// Any NumberFormatException, including one for null, empty or space-padded input, yields
		// the default: "30" gives 30, " 30" gives 0.
		int result = defultValue;
		try {
			result = Integer.parseInt(intStr);
		} catch (NumberFormatException e) {

		}
		return result;
	}
}
