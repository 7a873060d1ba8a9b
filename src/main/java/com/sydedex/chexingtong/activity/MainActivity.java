/*
 * Hosts the main map screen, whose four bottom tabs switch one AMap view between the vehicle's
 * live location, track playback, a violation panel and settings. Server work goes through
 * Controller commands that carry the shared handler, and its branches on msg.what turn each reply
 * into markers, picker screens or drawn routes. Track playback is a chain of steps. A date list
 * opens the date picker, whose 505 result requests time nodes. The node picker's 506 result then
 * requests track points, which showTrack draws before starting the StackOverlay. For the vehicle
 * position, the first reply starts the Baidu manager so a reverse-geocoded address can fill
 * straddr before the marker goes on the map.
 */
package com.sydedex.chexingtong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.sydedex.chexingtong.Const;
import com.sydedex.chexingtong.activity.dialog.DatePopupWindow;
import com.sydedex.chexingtong.activity.dialog.TimeNodePopupWindow;
import com.sydedex.chexingtong.activity.dialog.TrafficRadarWindow;
import com.sydedex.chexingtong.activity.main.SystemConfig;
import com.sydedex.chexingtong.activity.main.ViolationView;
import com.sydedex.chexingtong.activity.overlay.StackOverlay;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.TrackInfoRequest;
import com.sydedex.chexingtong.net.request.TrackTimeNodeRequest;
import com.sydedex.chexingtong.net.response.LocationResponseBean;
import com.sydedex.chexingtong.net.response.TrackDateResponseBean;
import com.sydedex.chexingtong.net.response.TrackInfoResponseBean;
import com.sydedex.chexingtong.net.response.TrackTimeNodeResponseBean;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.SystemUtils;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.sydedex.chexingtong.widget.PromptDialog;
import com.sydedex.chexingtong.widget.onclickListener.ScreenBackOnClickListener;
import com.sydedex.naviapi.traffic.TrafficUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the AMap marker, info-window, load, camera and location listener and as the
 * click listener for the zoom, radar and date/time rows; the tab buttons use the separate
 * onclickListener instead.
 */
public class MainActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener,View.OnClickListener, AMap.InfoWindowAdapter,AMapLocationListener ,AMap.OnCameraChangeListener{
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String MAP_FRAGMENT_TAG = "map";
	private TextView titleView;
	/**
	 * Tab buttons in a fixed order: 0 location, 1 track, 2 violation, 3 settings; normalImages and
	 * pressedImages are indexed the same way.
	 */
	private ImageButton[] textViews = new ImageButton[4];
	private ImageButton tvLocation, tvTrack, tvTraffic, tvSystemConfig;
	/**
	 * The tab clicked last. Clicking the track tab again while it is current and the date row is
	 * hidden reopens the date picker instead of resetting the screen.
	 */
	private View currentView;
	private SupportMapFragment aMapFragment;
	private AMap aMap;
	private MapView mapView;
	private ImageButton mAmapZoomInIB, mAmapZoomOutIB, mShowRadarIB;
	private Marker showMarker;
	private View view;

	private int[] normalImages = { R.drawable.ic_real_time_location_normal, R.drawable.ic_track_playback_normal,
			R.drawable.ic_real_time_traffic_normal, R.drawable.ic_setting_normal };
	private int[] pressedImages = { R.drawable.ic_real_time_location_pressed, R.drawable.ic_track_playback_pressed,
			R.drawable.ic_real_time_traffic_pressed, R.drawable.ic_setting_pressed };
	/**
	 * onLocationChanged(AMapLocation) only places the own-location marker while this flag is true.
	 */
	private boolean getLocation = false;
	private LinearLayout violationLayout;
	private LinearLayout systemConfigLayout;
	private RelativeLayout trackLayout;
	/**
	 * 采集定位信息的manager
	 */
	private LocationManagerProxy mAMapLocationManager;


	private SystemConfig mSystemConfig;
	/**
	 * 选择日期
	 */
	private TextView tvSelectDate, tvSelectNode;
	/**
	 * 底部同时按显示的节点时间的layout布局
	 */
	private LinearLayout mChooseDateLL, mChooseTiemLL;
	/**
	 * Registered in init and unregistered in onDestroy, so the two must stay paired.
	 */
	private ShowMayTypeBroadCastRecive showMayTypeBroad;
	private RelativeLayout mainLayout;
	/**
	 * Created when the first track is shown and reused after that; onBackPressed sets it back to
	 * null once the playback is removed.
	 */
	private StackOverlay stackOverlay;
	private TrafficRadarWindow trafficRadarWindow;
	protected CustomAlertDialog mDialog = null;
	// 上一次轨迹的日期
	private ArrayList<String> dateList;
	//轨迹节点时间段
	private ArrayList<TrackTimeNodeResponseBean.TimeNode> nodeList;
	/**
	 * Track points from the last TRACK_INFO reply, as latitude/longitude strings that showTrack
	 * parses.
	 */
	private ArrayList<TrackInfoResponseBean.TrackNode> tracknodeList;
	/**
	 * Day chosen in the date picker; used as the node query time and as the prefix of the start
	 * and end times of the track query.
	 */
	private String select_date;

	/**
	 * The location reply and its point are parked here while the Baidu reverse geocode runs, so
	 * onGetAddrResult can place the marker afterwards.
	 */
	private LocationResponseBean bean_letter;
	private LatLng latlng_letter;
	/**
	 * The red, already-played part of the route; each TRACK_DISPLAY message removes it and draws a
	 * new one.
	 */
	private Polyline line;
	/**
	 * Points of the current track, rebuilt by showTrack and read by the playback branch of the
	 * handler and by onMapLoaded.
	 */
	private ArrayList<LatLng> geoPointList;

	/**
	 * True until the first track date reply or any track info reply; decides whether the track tab
	 * asks with "1" and whether a date reply replaces or extends dateList.
	 */
	private boolean isFistDownTrack;
	private AMapLocation mLocation;
	
	/**
	 * The message code GetDateRunnble posts to GetDateHandler.
	 */
	public static final int GET_TRAFFIC_INFO=1000;
	
	/**
	 * 地图SDK
	 */
	private BMapManager mapManager;
	/**
	 * "aa" means no Baidu address has arrived yet. The location reply then defers the marker to
	 * the reverse geocode; afterwards addMarkerToMap uses this text.
	 */
	private String straddr="aa"; 
	
	/**
	 * Order matters: mapView.onCreate must run before setAmap reads its map, setAmap before init
	 * (which uses aMap), and both before the location request whose reply draws on the map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//百度地图初始化
		mapManager=new BMapManager(this);
		mapManager.init("YOUR_BAIDU_MAP_KEY", new MyMKGeneralListener());
		mapManager.getLocationManager().setNotifyInternal(20, 5);
		mapManager.getLocationManager().requestLocationUpdates(new MyLocationListener());
		isFistDownTrack = true;
		mDialog = new CustomAlertDialog(this);
		view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null); 
		mDialog.setTitle("");
		mapView = (MapView) findViewById(R.id.location_map_id);
		mapView.onCreate(savedInstanceState);
		// Also obtains mAMapLocationManager, which enableMyLocation below needs to be non-null.
		setAmap();
		init();
		addLocationCmd();
		enableMyLocation();

	}

	/**
	 * Binds the title, tabs, panels, track rows, zoom and radar buttons, then registers the
	 * map-type broadcast receiver.
	 */
	private void init() {
		titleView = (TextView) findViewById(R.id.layout_top_title_id);
		titleView.setText(R.string.string_main_location);
		Button backBtn = (Button) findViewById(R.id.back_id);
		backBtn.setOnClickListener(new ScreenBackOnClickListener(this));
		backBtn.setVisibility(View.INVISIBLE);

		tvLocation = (ImageButton) findViewById(R.id.main_to_location_id);
		tvTrack = (ImageButton) findViewById(R.id.main_to_track_id);
		tvTraffic = (ImageButton) findViewById(R.id.main_to_traffic_id);
		tvSystemConfig = (ImageButton) findViewById(R.id.main_to_systemcofig_id);

		textViews[0] = tvLocation;
		textViews[1] = tvTrack;
		textViews[2] = tvTraffic;
		textViews[3] = tvSystemConfig;

		// The location tab starts highlighted, matching the initial title and the location command
		// sent from onCreate.
		changeBackground(textViews[0]);

		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setOnClickListener(onclickListener);
		}

		systemConfigLayout = (LinearLayout) findViewById(R.id.layout_systemconfig_id);
		violationLayout = (LinearLayout) findViewById(R.id.layout_violation_id);
		trackLayout = (RelativeLayout) findViewById(R.id.layout_track_id);
		mSystemConfig = new SystemConfig(systemConfigLayout, this);
		mSystemConfig.init();
		// The violation panel is built on its layout, but no reference to it is kept.
		new ViolationView(violationLayout, this);


		tvSelectDate = (TextView) findViewById(R.id.select_date_id);
		tvSelectNode = (TextView) findViewById(R.id.select_time_node_id);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		mChooseDateLL = (LinearLayout) findViewById(R.id.select_date_ll);
		mChooseTiemLL = (LinearLayout) findViewById(R.id.select_time_ll);
		mChooseDateLL.setOnClickListener(this);
		mChooseTiemLL.setOnClickListener(this);

		mAmapZoomInIB = (ImageButton) findViewById(R.id.amap_zoomin_ib);
		mAmapZoomOutIB = (ImageButton) findViewById(R.id.amap_zoomout_ib);

		mShowRadarIB = (ImageButton) findViewById(R.id.show_traffic_radar_ib);

		mAmapZoomInIB.setOnClickListener(this);
		mAmapZoomOutIB.setOnClickListener(this);
		mShowRadarIB.setOnClickListener(this);

		// The built-in zoom controls are replaced by the custom buttons, whose enabled state
		// onCameraChangeFinish keeps in step with the zoom limits.
		aMap.getUiSettings().setZoomControlsEnabled(false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydedex.chenxingtong.maptype");
		showMayTypeBroad = new ShowMayTypeBroadCastRecive();
		registerReceiver(showMayTypeBroad, filter);
	}

	/**
	 * 设置一些amap的属性
	 */
	public void setAmap() {
		// Reuses an existing map, so calling this again only re-registers the listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		mAMapLocationManager = LocationManagerProxy.getInstance(this);

		// 点击地图时隐藏当前的infowindow
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				// showMarker is the last marker that render filled, so a map tap closes whichever
				// info window is open.
				if (showMarker != null && showMarker.isInfoWindowShown()) {
					showMarker.hideInfoWindow();
				}
			}
		});

	}

	/**
	 * Each tab gets the pressed image at its own index if it is v, otherwise the normal one, so
	 * exactly one tab looks pressed when v is a tab.
	 */
	private void changeBackground(View v) {
		for (int i = 0; i < textViews.length; i++) {
			if (textViews[i] == v) {
				textViews[i].setBackgroundResource(pressedImages[i]);
			} else {
				textViews[i].setBackgroundResource(normalImages[i]);
			}
		}
	}

	/**
	 * The handler answers in its Constant.LOCATION branch; the IMEI comes from the stored login
	 * response, so that must be set before this screen opens.
	 */
	private void addLocationCmd() {
		Command cmd = new Command(Constant.LOCATION, handler);
		cmd._param = Constant.loginResponseBean.getImei();
		cmd._isWaiting = true;
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * Callers pass "1" on the first track-tab entry and "0" otherwise; the reply reaches the
	 * TRACK_DATE branch.
	 */
	private void addTrackDateCmd(String type) {
		Command cmd = new Command(Constant.TRACK_DATE, handler);
		cmd._param = Constant.loginResponseBean.getImei();
		cmd._param1 = type;
		cmd._isWaiting = true;
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * Reads select_date, so it runs only after the date picker result has set it.
	 */
	private void addTrackTimeNodeCmd() {
		Command cmd = new Command(Constant.TRACK_NODE, handler);
		TrackTimeNodeRequest request = new TrackTimeNodeRequest();
		request.setImei(Constant.loginResponseBean.getImei());
		request.setQueryTime(select_date);
		cmd._param = request;
		cmd._isWaiting = true;
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * startTime and endTime arrive as full "date time" strings built in onActivityResult.
	 */
	private void addTrackinfoCmd(String startTime, String endTime) {
		Command cmd = new Command(Constant.TRACK_INFO, handler);
		TrackInfoRequest request = new TrackInfoRequest();
		request.setImei(Constant.loginResponseBean.getImei());
		request.setStartTime(startTime);
		request.setEndTime(endTime);
		cmd._param = request;
		cmd._isWaiting = true;
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * Day-only form, compared with the newest entry of dateList to decide whether today's date
	 * must be fetched.
	 */
	private String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}
	//取当前的系统时间
	private String getSystemTime(){
		// Full date and time, used as the GPS time of the own-location marker.
		SimpleDateFormat formatter  =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate   =   new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
	/**
	 * 显示跟踪轨迹
	 */
	private void showTrack() {
		// 提取GPS坐标列表

		geoPointList = new ArrayList<LatLng>();

		// geoPointList is reset above before this check, so an empty reply leaves an empty list
		// instead of the previous track.
		if (tracknodeList == null || tracknodeList.size() == 0) {
			return;
		} else {
			for (int i = 0; i < tracknodeList.size(); i++) {
				TrackInfoResponseBean.TrackNode node = tracknodeList.get(i);
				// A latitude or longitude string that is not a number makes parseDouble throw
				// NumberFormatException.
				LatLng latlng = new LatLng(Double.parseDouble(node.getLatitude()), Double.parseDouble(node
						.getLongitude()));
				geoPointList.add(latlng);
			}
			// 画轨迹
			drawRoute( false, geoPointList);

			// The camera first jumps to the start at the current zoom; autoFitMap below then
			// refits it to the whole route.
			moveToPosition(geoPointList.get(0));

			drawDisplay();
			
			autoFitMap(geoPointList);
			// Start icon on the first point and end icon on the last; a one-point track gets both
			// icons on the same spot.
			addMarkers(geoPointList.get(0),R.drawable.ic_track_start);
			addMarkers(geoPointList.get(geoPointList.size()-1),R.drawable.ic_tract_end);

		}

	}
	
	/**
	 * 添加标记
	 * @param latlng
	 * @param resID
	 * @return
	 */
	private Marker addMarkers(LatLng latlng, int resID){
		// Anchor 0.5/0.5 centres the icon on the point instead of pinning its bottom edge there.
		MarkerOptions markerOptions = new MarkerOptions().position(latlng).icon(
				BitmapDescriptorFactory.fromResource(resID));
		markerOptions.anchor(0.5f, 0.5f);
		return aMap.addMarker(markerOptions);
	}

	// 进入选择日期界面
	private void toSelectDatePage() {

		// Does nothing until a date reply has filled dateList; the picker's result comes back with
		// code 505.
		if (dateList != null) {
			Intent intent = new Intent(this, DatePopupWindow.class);
			intent.putExtra("track_date", dateList);
			startActivityForResult(intent, 5);
		}
	}
	// 进入时间点界面
	private void toTimeNodePage(){
		// Does nothing until a node reply has filled nodeList; the picker's result comes back with
		// code 506.
		if(nodeList!=null){
			Intent intent=new Intent(this, TimeNodePopupWindow.class);
			intent.putExtra("track_timenode", nodeList);
			startActivityForResult(intent, 6);
		}
	}
	/**
	 * 画轨迹
	 */

	private Polyline drawRoute(boolean covered, List<LatLng> list) {
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.addAll(list);
		// covered=true draws the played part in red over the full blue route; both lines are 12
		// pixels wide.
		if (covered) {
			polylineOptions.color(Color.argb(255, 255, 0, 0)).width(12);
		} else {
			polylineOptions.color(Color.argb(255, 0, 0, 255)).width(12);
		}
		return aMap.addPolyline(polylineOptions);
	}

	/**
	 * 显示历史轨迹
	 */
	private void drawDisplay() {
		// An existing overlay gets the new points and is removed and re-added. The first call
		// creates it with the handler whose TRACK_DISPLAY branch draws the progress.
		if (stackOverlay != null) {
			stackOverlay.setPoints(geoPointList);
			if (stackOverlay.isVisible()) {
				stackOverlay.remove();
			}
			stackOverlay.add();
		} else {
			stackOverlay = new StackOverlay(this, aMap, mainLayout, geoPointList, handler);
		}
	}

	/**
	 * 停止轨迹
	 */
	private void stopStack() {
		if (stackOverlay != null) {
			stackOverlay.toStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Main_Page"); // 统计页面
		MobclickAgent.onResume(this);
		// The MapView must receive each lifecycle call from the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("Main_Page");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Releases both location sources, deletes the traffic file GetDateRunnble downloads,
		// resets the saved map type and unregisters the receiver from init.
		super.onDestroy();
		mapView.onDestroy();

		if (mAMapLocationManager != null) {

			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
			mAMapLocationManager = null;
		}
		
		if(mapManager!=null){
			mapManager.stop();
		}
		File file = new File(Util.getSDPath(this) + "/traffic_info.xml");
		Util.deleteFile(file);

		// Uses the same "Normal" text that getMapType writes.
		SharedPreferencesUtil.getInstance(this).saveMapType("Normal");
		
		unregisterReceiver(showMayTypeBroad);
	}
	
	// 按返回键，去掉之前的轨迹
	@Override
	public void onBackPressed() {
		// A back press while the playback bar is shown clears the track and the map; any other
		// press asks to exit.
		if (stackOverlay != null && stackOverlay.isVisible()) {
			stackOverlay.remove();
			aMap.clear();
			stackOverlay = null;
		}
		else {
			exit();
		}
	}

	/**
	 * 拿到选择日期界面和。选择节点时间界面返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Tested by result code, not request code. The date picker's 505 stores the day, shows the
		// date row and asks for that day's time nodes.
		if (resultCode == 505) {
			select_date = data.getStringExtra("select_date");
			tvSelectDate.setText(select_date);
			mChooseDateLL.setVisibility(View.VISIBLE);

			addTrackTimeNodeCmd();
		}

		// The node picker's 506 builds the track query as select_date plus a space plus each node
		// time, and labels the row as "start-->end".
		if(resultCode==506){
			Serializable obj=data.getSerializableExtra("select_timenode");
			if(obj!=null){
			TrackTimeNodeResponseBean.TimeNode select_timenode=(TrackTimeNodeResponseBean.TimeNode) obj;
			addTrackinfoCmd(select_date + " " + select_timenode.getStartTime(), select_date + " "
							+ select_timenode.getEndTime());
			tvSelectNode.setText(select_timenode.getStartTime() + "-->" + select_timenode.getEndTime());
			mChooseTiemLL.setVisibility(View.VISIBLE);
			}
		}
	}

	
	// 确认退出温馨提示
	private void exit() {
		// The prompt's confirm listener is onClickListener below, which exits the whole app.
		TextView view = new TextView(MainActivity.this);
		view.setTextColor(Color.WHITE);
		view.setTextSize(20);
		view.setPadding(20, 20, 0, 20);
		view.setText("确定退出系统?");
		PromptDialog.show(this, null, onClickListener, view);
	}

	/**
	 * Confirm action of the exit prompt: closes the dialog and exits through SystemUtils.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SystemUtils.exitSystem(MainActivity.this);
		}
	};

	/*
	 * 底部按钮的监听
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A repeat click on the current track tab with the date row hidden reopens the picker,
			// or asks for dates with "0" if none are known yet.
			if (v == currentView && v == textViews[1] && !mChooseDateLL.isShown()) {
				if (dateList != null) {
					toSelectDatePage();
				} else {
					addTrackDateCmd("0");
				}
				
			} else {
				// Any other click switches tabs. The map is cleared except for settings, playback
				// stops and the date and time rows hide before the panel for v is shown.
				currentView = v;
				if (v!= textViews[3]) {
					aMap.clear();
				}
				changeBackground(v);
				stopStack();
				mChooseTiemLL.setVisibility(View.GONE);
				mChooseDateLL.setVisibility(View.GONE);
				if (stackOverlay != null) {
					stackOverlay.remove();
				}

				if (v == textViews[0]) {
					MobclickAgent.onEvent(MainActivity.this, "Location_Click");
					aMap.clear();
					// Saves the current map type before the map is redrawn.
					getMapType();
					mShowRadarIB.setVisibility(View.VISIBLE);
					violationLayout.setVisibility(View.GONE);
					systemConfigLayout.setVisibility(View.GONE);
					trackLayout.setVisibility(View.GONE);
					aMap.setTrafficEnabled(false);
					titleView.setText(R.string.string_main_location);
					addLocationCmd();

				} else if (v == textViews[1]) {
					MobclickAgent.onEvent(MainActivity.this, "Track_Click");
					aMap.clear();
					getMapType();
					mShowRadarIB.setVisibility(View.VISIBLE);
					violationLayout.setVisibility(View.GONE);
					systemConfigLayout.setVisibility(View.GONE);
					trackLayout.setVisibility(View.VISIBLE);
					aMap.setTrafficEnabled(false);
					titleView.setText(R.string.string_main_track);
					// On first entry dates are asked with "1". Later, if the newest known date is
					// not today, "0" asks again so the reply can prepend today. Otherwise the
					// picker opens directly. An empty list stops here, after the panels have
					// already switched.
					if (isFistDownTrack) {
						addTrackDateCmd("1");
					} else {
						if(dateList.size() == 0) return;
						if (!dateList.get(0).equals(getCurrentTime())) {
							addTrackDateCmd("0");
						} else {
							toSelectDatePage();
						}
					}

				} else if (v == textViews[2]) {
					
					// The violation tab hides the radar button and shows its panel; the traffic
					// overlay stays off.
					mShowRadarIB.setVisibility(View.GONE);
					systemConfigLayout.setVisibility(View.GONE);
					violationLayout.setVisibility(View.VISIBLE);
					aMap.setTrafficEnabled(false);
					titleView.setText(R.string.string_main_violation);
				} else if (v == textViews[3]) {
					MobclickAgent.onEvent(MainActivity.this, "Setting_Click");
					mShowRadarIB.setVisibility(View.GONE);
					violationLayout.setVisibility(View.GONE);
					systemConfigLayout.setVisibility(View.VISIBLE);
					aMap.setTrafficEnabled(false);
					titleView.setText(R.string.string_main_config);
				}

			}

		}

	};

	/**
	 * 拿到后台数据
	 */

	Handler handler = new Handler() {
		// Each Controller reply arrives as a Command in msg.obj, and _isSuccess selects between
		// drawing the data and showing an error toast.
		public void handleMessage(android.os.Message msg) {
			// 拿到实时定位的数据
			if (msg.what == Constant.LOCATION) {
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					// 动态添加Marker
					LocationResponseBean bean = (LocationResponseBean) cmd._resData;
						// A reply without coordinates only shows a toast; no marker is added.
						if(TextUtils.isEmpty(bean.getLatitude())||
								TextUtils.isEmpty(bean.getLongitude())){
							Toast.makeText(MainActivity.this, "没有位置数据", Toast.LENGTH_LONG).show();
							return;
						}
			
						LatLng latlng = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
						System.out.println("MainActivity.java--->"+bean.getLatitude()+"-"+bean.getLongitude());
						//在此处添加百度地图 进行地理编码  /地理逆编码
						   if(straddr.equals("aa")){
							lat= Double.parseDouble(bean.getLatitude()); 
							lon=Double.parseDouble(bean.getLongitude());
							mapManager.start();
							bean_letter=bean;
							latlng_letter=latlng;
						   }else{
							   addMarkerToMap(latlng, bean, "车辆位置");
								moveToPosition(latlng);
						   }
					break;

				case Constant.FAILURE:
					if (cmd._resData == null) {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.getDataError),
								Toast.LENGTH_LONG).show();
					} else {
						bean = (LocationResponseBean) cmd._resData;
						// On failure, the server's message is shown when a response body came
						// back, and a generic error otherwise.
						Toast.makeText(MainActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
					}
					break;

				default:

					break;
				}

			}
			/**
			 * 拿到轨迹日期
			 */
			else if (msg.what == Constant.TRACK_DATE) {
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					// 提取时间列表
					TrackDateResponseBean bean = (TrackDateResponseBean) cmd._resData;
					// The first reply replaces the list. A later one only prepends its first date,
					// e.g. known [A, B] and a reply starting with T give [T, A, B].
					if (isFistDownTrack) {
						dateList = bean.getTimeList();
						isFistDownTrack = false;
					} else if (bean.getTimeList().size() != 0) {
						String today = bean.getTimeList().get(0);
						dateList.add(0, today);
					}
					toSelectDatePage();
					break;

				case Constant.FAILURE:
					if (cmd._resData == null) {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.getDataError),
								Toast.LENGTH_LONG).show();
					} else {
						TrackDateResponseBean bean2 = (TrackDateResponseBean) cmd._resData;
						Toast.makeText(MainActivity.this, bean2.getMsg(), Toast.LENGTH_LONG).show();
					}

					break;

				default:

					break;
				}

				// 拿到查询的节点时间段
			} else if (msg.what == Constant.TRACK_NODE) {
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					TrackTimeNodeResponseBean bean = (TrackTimeNodeResponseBean) cmd._resData;
					nodeList = bean.getNodeList();
					// An empty node list for the day shows a toast and keeps the picker closed.
					if(nodeList.size()==0){
						Toast.makeText(MainActivity.this, "当天没有行车轨迹！", Toast.LENGTH_LONG).show();
						return;
					}
					toTimeNodePage();
					break;

				case Constant.FAILURE:
					if (cmd._resData == null) {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.getDataError),
								Toast.LENGTH_LONG).show();
					} else {
						TrackTimeNodeResponseBean bean2 = (TrackTimeNodeResponseBean) cmd._resData;
						Toast.makeText(MainActivity.this, bean2.getMsg(), Toast.LENGTH_LONG).show();
					}

					break;
				default:
					break;
				}
				// 拿到根据节点时间查询的轨迹点
			} else if (msg.what == Constant.TRACK_INFO) {
				// Any track info reply, success or not, ends the first-download state.
				isFistDownTrack = false;
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					// The map is cleared so the new route, markers and overlay replace the old
					// ones.
					aMap.clear();
					TrackInfoResponseBean bean = (TrackInfoResponseBean) cmd._resData;
					tracknodeList = bean.getTrackNodeList();
					showTrack();
					break;

				case Constant.FAILURE:
					if (cmd._resData == null) {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.getDataError),
								Toast.LENGTH_LONG).show();
					} else {
						TrackInfoResponseBean bean2 = (TrackInfoResponseBean) cmd._resData;
						Toast.makeText(MainActivity.this, bean2.getMsg(), Toast.LENGTH_LONG).show();
					}

					break;
				default:

					break;

				}
		
			}else if (msg.what == Constant.TRACK_DISPLAY) {
				
				if (line != null && line.isVisible()) {
					line.remove();
				} 
				
				// progress is the count of points already played. With progress > 0, up to and
				// including the end of the trip, the first progress points are redrawn in red
				// over the blue route and the camera follows the last of them, e.g. 10 points and
				// progress 4 colour indices 0 to 3 and centre on index 3. The previous red line is
				// removed first so only one covered segment exists.
				Integer progress = (Integer) msg.obj;
				if(progress>0){
					if (geoPointList.size() >= progress) {
						line = drawRoute( true,  geoPointList.subList(0, progress));
						moveToPosition(geoPointList.get(progress - 1));
					}
				}else{
					
					// A progress of zero or less only recentres on the first point; the red line
					// removed above is not redrawn.
					moveToPosition(geoPointList.get(0));
					
				}
			}
		}
	};
	
    
	/**
	 * 将地址描述添加到地图上
	 * @param bean
	 */
	private void addMarkerToMap(LatLng latlng,LocationResponseBean bean,String title) {
		// The snippet is "time#address", which render splits on '#'. The address is the reply's
		// desc if it is not empty, then the Baidu address plus 附近, then the Android Geocoder
		// result.
		String addressName="";
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_market));
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("时间：" + bean.getGpstime());
        buffer.append("#");
		buffer.append("地址：");
		try {
			Geocoder geocoder=new Geocoder(this, Locale.getDefault());
			// Asks for one result; an IOException is printed and leaves addressName empty.
			List<Address> address=geocoder.getFromLocation(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()),1);
			if(address.size()>0){
				Address addres=address.get(0);
				// Province, sub-locality and feature name are joined without separators, skipping
				// any that are null, and 附近 is appended.
				if(addres.getAdminArea()!=null){
					addressName+=addres.getAdminArea();//省
				}
				if(addres.getSubLocality()!=null){
					addressName+=addres.getSubLocality();//县级以下行政区		
				}
				if(addres.getFeatureName()!=null){
					addressName+=addres.getFeatureName();//地物名称
				}
				addressName+="附近";
				System.out.println("首页地址"+addressName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// getDesc must not return null here, since equals is called on it.
		if(bean.getDesc().equals("")){
			System.out.println("MainAcitivty is null");
			if(straddr.equals("aa")){
				buffer.append(addressName);
				
			}else{
			buffer.append(straddr+"附近");
			}
		}else{
		buffer.append(bean.getDesc());
		}
		System.out.println("MainActivity-"+bean.getDesc());
		// showInfoWindow opens the window at once, which goes through getInfoWindow and render.
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(latlng).title(title).snippet(buffer.toString())
				.icons(giflist)
				.perspective(true)
				.draggable(true)
				.period(50)).showInfoWindow();
		
	}
	private void moveToPosition(LatLng latlng) {
		// Keeps the current zoom level and only recentres.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, aMap.getCameraPosition().zoom);
		aMap.moveCamera(update);
	}
	// 自定义infowindow的内容
	@Override
	public View getInfoContents(Marker marker) {

		// Both adapter methods inflate the same layout and fill it through render.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;

	}

	// 自定义infowindow的窗口
	@Override
	public View getInfoWindow(Marker marker) {

		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击放大地图按钮
		case R.id.amap_zoomin_ib:
			MobclickAgent.onEvent(MainActivity.this, "Zoomin_Map_Click");
			changeCamera(CameraUpdateFactory.zoomIn());
			break;
		// 点击缩小地图按钮
		case R.id.amap_zoomout_ib:
			MobclickAgent.onEvent(MainActivity.this, "Zoomout_Map_Click");
			changeCamera(CameraUpdateFactory.zoomOut());

			break;

		case R.id.show_traffic_radar_ib:
			MobclickAgent.onEvent(MainActivity.this, "Traffic_Radar_Click");
			// The progress view stays up until GetDateHandler receives the download result.
			mDialog.show();
			mDialog.getWindow().setContentView(view);
			showTrafficRadar();
			
			break;
		// 选择日期
		case R.id.select_date_ll:
			MobclickAgent.onEvent(MainActivity.this, "Track_Date_Click");
			toSelectDatePage();
			break;
		// 选择相对应的节点时间段
		case R.id.select_time_ll:
			MobclickAgent.onEvent(MainActivity.this, "Track_Time_Click");
			toTimeNodePage();
			break;

		default:
			break;
		}
	}
	// 在后台线程下载路况数据
	private void showTrafficRadar() {
		// The download runs off the main thread; its result is posted back through GetDateHandler.
		new Thread(new GetDateRunnble()).start();
	}

	// 点击infowindow时的回调
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	// 返回false时使用默认行为，显示infowindow
	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the default behaviour in place, which opens the marker's info
		// window.
		return false;
	}

	/*
	 * 更改工作中车辆显示的Infowindow。
	 */
	public void render(Marker marker, View view) {
		
		// Remembered so a tap on the map can hide this info window.
		showMarker = marker;
	
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			titleUi.setText(marker.getTitle());
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		TextView snippetTime = ((TextView) view.findViewById(R.id.time));
		if (snippet != null) {
			// Index 0 is the time part and index 1 the address. For "时间：T#地址：X", the time view
			// shows "时间：T" and the snippet view shows "地址：X". Markers from addMarkers have no
			// snippet and skip this.
			String[] snippets=marker.getSnippet().split("#");
			snippetUi.setText(snippets[1]);
			snippetTime.setText(snippets[0]);
			
		} 
	}

	/**
	 * Left empty; only the AMapLocation overload below is handled.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The dialog is dismissed on every fix, even when getLocation is false.
		mDialog.dismiss();
		if (getLocation) {

			if (aLocation != null) {
				// The map is cleared, the city is saved to preferences, and the camera is centred
				// on the fix.
				aMap.clear();
				mLocation = aLocation;
				String currCity = aLocation.getCity();
				SharedPreferencesUtil.getInstance(this).saveCurrCity(currCity);
				moveToPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
				String desc = "";
				LatLng latlng=null;
				
				if (mLocation != null) {
					Bundle locBundle = mLocation.getExtras();
					if (locBundle != null) {
						desc = locBundle.getString("desc");
						// latlng is only set when the fix carries extras; desc comes from the
						// "desc" extra.
						latlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
					}
				}
				//添加系统当前日期
		         String date=getSystemTime();
				LocationResponseBean bean = new LocationResponseBean();
				bean.setGpstime(date);
				bean.setDesc(desc);
				addMarkerToMap(latlng,bean, "我的位置");
				
				
				// Updates stop after the first handled fix, so only one own-location marker is
				// placed.
				disableMyLocation();
			}

			
		}
	}
	//激活定位
		public boolean enableMyLocation() {
			boolean result = false;
			// Requests updates only while the "lbs" provider is enabled, at most every 2000 ms and
			// after 10 m of movement, and reports whether it did.
			if (mAMapLocationManager.isProviderEnabled("lbs")) {
				mAMapLocationManager
						.requestLocationUpdates("lbs", 2000, 10, this);
				result = true;
			}
			return result;
		}

		// 停止定位
		public void disableMyLocation() {
			mAMapLocationManager.removeUpdates(this);
		}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		Log.i(TAG, arg0.zoom + "");
		// At the maximum zoom the zoom-in button is disabled and shows its used image; at the
		// minimum zoom the same happens to zoom-out.
		if (arg0.zoom == aMap.getMaxZoomLevel()) {
			mAmapZoomInIB.setClickable(false);
			mAmapZoomInIB.setBackgroundResource(R.drawable.ic_zoomin_on_use);
		} else {
			mAmapZoomInIB.setClickable(true);
			mAmapZoomInIB.setBackgroundResource(R.drawable.selector_amap_zoomin);
		}

		if (arg0.zoom == aMap.getMinZoomLevel()) {
			mAmapZoomOutIB.setBackgroundResource(R.drawable.ic_zoomout_on_use);
			mAmapZoomOutIB.setClickable(false);
		} else {
			mAmapZoomOutIB.setClickable(true);
			mAmapZoomOutIB.setBackgroundResource(R.drawable.selector_amap_zoomout);
		}
	}

	@Override
	public void onMapLoaded() {
		// Fits the camera to the track if one is loaded; autoFitMap ignores a null or empty list,
		// so nothing moves at startup.
		autoFitMap(geoPointList);
	}
	
	private class ShowMayTypeBroadCastRecive extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The chosen type is saved first. Normal and satellite animate a tilt change of -180,
			// and any other type switches to the normal map with +180.
			String type = arg1.getStringExtra("type");
			SharedPreferencesUtil.getInstance(MainActivity.this).saveMapType(type);
			if (type.equals(getString(R.string.normal))) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				
				//改变地图倾斜角度
				CameraUpdate update = CameraUpdateFactory.changeTilt(-180);
				aMap.animateCamera(update);

			} else if(type.equals(getString(R.string.satellite))){
				//改变地图倾斜角度
				CameraUpdate update = CameraUpdateFactory.changeTilt(-180);
				aMap.animateCamera(update);
				
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			}else{
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				
				//改变地图倾斜角度
				CameraUpdate update = CameraUpdateFactory.changeTilt(180);
				aMap.animateCamera(update);
			}
		}
		
	}
	
	private void getMapType() {
		// Only the normal and satellite types are saved; any other type leaves the stored value
		// unchanged.
		if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
			SharedPreferencesUtil.getInstance(this).saveMapType("Normal");
		} else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
			SharedPreferencesUtil.getInstance(this).saveMapType("Satellite");
		} 
	}
	
	private void changeCamera(CameraUpdate update) {
		
		// Moves at once without animation, so onCameraChangeFinish updates the zoom buttons right
		// away.
		aMap.moveCamera(update);
		
	}
	
	private void autoFitMap(ArrayList<LatLng> geoList){
		if(geoList == null || geoList.size() == 0) return;
		// The bounds include every point, and the camera keeps a 20-pixel padding around them.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < geoList.size(); i++) {
			builder.include(geoList.get(i));
		}
		LatLngBounds bounds = builder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
	}
	
	private class GetDateRunnble implements Runnable{
		@Override
		public void run() {
			TrafficUtil.initTrafficOtion(Const.TRAFFIC_USER_NAME, Const.TRAFFIC_PASSWORD);
			// The file is written to the same path that onDestroy deletes; the returned code is
			// posted to the main thread as GET_TRAFFIC_INFO.
			int code = TrafficUtil.downHotData(Util.getSDPath(MainActivity.this)
					+ "/traffic_info.xml", "110000");
			
			Message msg = new Message();
			msg.what = GET_TRAFFIC_INFO;
			msg.obj = code;
			GetDateHandler.sendMessage(msg);
		}
	} 
	
	Handler GetDateHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TRAFFIC_INFO:
				mDialog.dismiss();
				// Code 1 opens the radar window and -1 shows a timeout toast; any other code only
				// closes the progress dialog.
				int code = (Integer) msg.obj;
				if(code == 1){
					trafficRadarWindow = new TrafficRadarWindow(MainActivity.this);
				}else if(code == -1){
					Toast.makeText(MainActivity.this, R.string.service_field_outtime, Toast.LENGTH_LONG).show();
				}
				
				
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 定位信息的监听
	 *
	 */
	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location arg0) {
			// Converts the vehicle coordinates stored from the location reply, not this fix, into
			// integer micro-degrees, e.g. 30.5 becomes 30500000, then starts a reverse geocode.
			int latitudeE6=(int) (lat * 1E6); 
			int longitudeE6=(int) (lon* 1E6);
			MKSearch search = new MKSearch(); 
			search.init(mapManager, new MyMKSearchListener());
			search.reverseGeocode(new GeoPoint(latitudeE6, longitudeE6));
				
		}
		
	}
	/**
	 * 百度地图key的回调
	 *
	 */
	class MyMKGeneralListener implements MKGeneralListener{

		@Override
		public void onGetNetworkState(int arg0) {
			
		}

		@Override
		public void onGetPermissionState(int arg0) {
			
		}
		
	}
	/**
	 * 百度地图的搜索监听
	 *
	 */
	class MyMKSearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			// A null result leaves straddr at "aa", so addMarkerToMap falls back to the Geocoder
			// address.
			if(arg0!=null){
				straddr=arg0.strAddr;
				System.out.println("详细地址"+arg0.strAddr);
				
			}
			
			addMarkerToMap(latlng_letter,bean_letter, "车辆位置");
			moveToPosition(latlng_letter);
			// The marker is placed once per start(); later location updates would add more.
			mapManager.stop();
		}
		
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		
	}
	/**
	 * Vehicle coordinates copied from the first location reply; they stay 0 until then.
	 */
	private double lat=0;
	private double lon=0;
}
