/*
 * Lets the user pick a point on a map and returns its coordinates and address to the caller.
 * onCreate sets up the views, the map, the location client, a reverse geocoder and a nearby POI
 * search, in that order. A point can come from several places: the first location fix, a tapped
 * POI or blank spot, a result from the search page, or coordinates passed in the launching intent.
 * Each sets mSelectLatLng and fills the name and address panel. The tap, search and intent paths
 * also clear the map, draw one marker and center on it, and geocoder or POI callbacks can later
 * overwrite the panel text. The confirm button returns latitude, longitude and the shown address
 * with RESULT_OK.
 */
package com.calnotec.shequtong.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 位置信息显示，选择等
 */
public class MapLocationActivity extends BaseActivity {

	/**
	 * 显示的信息，用于获得位置数据
	 */
	public static final String EXTRA_RESOURCE = "resource";
	
	/**
	 * These keys are read from the launching intent for latitude and longitude, and all three are
	 * written into the result intent when the user confirms.
	 */
	public static final String EXTRA_KEY_LATITUDE = "latitude";
	public static final String EXTRA_KEY_LONGITUDE = "longitude";
	public static final String EXTRA_KEY_ADDRESS = "address";
	
	/** 搜索页面请求码  **/
	private static final int SEARCH_REQUEST_CODE = 256;
	
	/** 选择获取当前位置 **/
	public static final int RESOURCE_ADDRESS_NO = 0;
	
	/** 根据经纬度获取位置 **/
	public static final int RESOURCE_ADDRESS_YES = 1;
	
	/**
	 * Only RESOURCE_ADDRESS_YES makes initData place a marker at the passed coordinates; any other
	 * value waits for the device location.
	 */
	private int mResource = RESOURCE_ADDRESS_NO;
	
	/**
	 * A value of 0 means "not supplied", so initData ignores a passed coordinate whose latitude or
	 * longitude is exactly 0.
	 */
	private double mLatitude = 0;
	private double mLongitude = 0;
	/**
	 * 是否是第一次获取定位
	 */
    private boolean isFirstLoc = true;

    /**
     * Address of the first location fix; while it stays empty, later fixes can fill it in.
     */
    private String mCurrentAddress;
    /**
     * Set once, on the first fix. The locate button recenters on it and the my-location click
     * selects it.
     */
    private LatLng mCurrentLocationLl;
    /**
     * The point returned on confirm. Every selection path overwrites it, so the last tap, search
     * or POI result wins.
     */
    private LatLng mSelectLatLng;
    
    /**
     * Created lazily on first use and shared by every marker placement.
     */
    private BitmapDescriptor mMapFocuseMark;
    
	private BaiduMap mBaiduMap;
	/**
	 * Set to null in onDestroy, so the location listener returns early on any fix that arrives
	 * afterward.
	 */
	private MapView mMapView = null;

	private LoadingProgressDialog mProgressDialog;
	/** View **/
	private FrameLayout mVSearch;
	private TextView mVSearchName;
	
	private LinearLayout mVLocationScale;
	
	private View mVMapLocation;

	private View mVPoiInfo;
	private TextView mVPoiName;
	private TextView mVPoiAddress;
	private View mVPoiOk;
	
	private View mVMapZoomout;
	private View mVMapZoomin;
	
	/** 位置客户端 **/
	private LocationClient mLocationClient;
	
	/** 百度位置监听器 **/
	private MyLocationListener myLocationListener;
	
	/** 地址位置搜索 **/
	private GeoCoder mGeoCoder;
	/** geo查询结果监听器 **/
	private MyGeoCoderResultListener mGeoCoderResultListener;
	
	private PoiSearch mPoiSearch;
	private MyPoiSearchResultListener mPoiSearchResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the map layout cannot be inflated, the activity ends before any init method touches
		// views that are not there.
		try {
			setContentView(R.layout.activity_map_location);
		} catch (Exception e) {
			ToastUtil.makeText("地图初始化失败");
			finish();
			return;
		}

		// The order matters. initMapView moves the scale view into mVLocationScale, which
		// initUiView must already have found, and initData uses mMapView and mBaiduMap, which
		// initMapView sets.
		initUiView();
		initMapView();
		initLocation();
		initGeoCoder();
		initPoiSearch();
		initData();
	}

	// 初始化地图
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Built-in zoom controls are off because the zoom-in and zoom-out views replace them.
		mMapView.showZoomControls(false);
		// 隐藏百度Logo
		hideBaiduMapLogo(mMapView);
		
		// The map stays hidden until initData gets usable coordinates or the first location fix
		// arrives.
		mMapView.setVisibility(View.GONE);
		
		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		
		// 开启定位图层
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true, null));

		// 设置百度的地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The my-location layer is fed by MyLocationListener, which pushes every fix into it
		// through setMyLocationData.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
			}
		});

		// 百度地图的标记点击
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi poi) {
				// Only the last backslash is removed, for example "A\B\C" becomes "A\BC", and a
				// name with none is kept as is.
				String name = poi.getName();
				int keyIndex = name.lastIndexOf("\\");
				if (keyIndex >= 0) {
					name = name.substring(0, keyIndex)+name.substring(keyIndex+1);
				}
				mVPoiName.setText(name);
				mVPoiInfo.setVisibility(View.VISIBLE);
				
				LatLng ll = poi.getPosition();
				
				// Clearing first keeps a single focus marker on the map.
				mBaiduMap.clear();
				if (mMapFocuseMark == null) {
					mMapFocuseMark = BitmapDescriptorFactory.fromResource(R.drawable.map_focuse_mark);
				}
				OverlayOptions ooA = new MarkerOptions().position(ll).icon(mMapFocuseMark).zIndex(9).draggable(true);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(ooA);

				//使用动画将当前点显示在地图中央
				MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(ll).build();
		        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		        mBaiduMap.animateMapStatus(u);
		        
				// The nearest POI within 20 metres that matches the name is requested; if one
				// comes back, MyPoiSearchResultListener replaces the panel text and mSelectLatLng
				// set just below.
				nearbyPoiSearch(poi.getPosition(),name);
				mSelectLatLng = ll;
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// The reverse geocode answer arrives in MyGeoCoderResultListener, which replaces
				// the placeholder name and address set on the next lines.
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
				mVPoiName.setText("未标注的地理位置");
				mVPoiAddress.setText("未标注的地理位置");
				mVPoiInfo.setVisibility(View.VISIBLE);
				
				mBaiduMap.clear();
				if (mMapFocuseMark == null) {
					mMapFocuseMark = BitmapDescriptorFactory.fromResource(R.drawable.map_focuse_mark);
				}
				OverlayOptions ooA = new MarkerOptions().position(point).icon(mMapFocuseMark).zIndex(9).draggable(true);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(ooA);
				//使用动画将当前点显示在地图中央
				MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(point).build();
		        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		        mBaiduMap.animateMapStatus(u);
		        mSelectLatLng = point;
			}
		});
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener(){
			@Override
			public boolean onMyLocationClick() {
				// No marker is drawn and the map is not cleared here; the panel just shows the
				// first fix and its address.
				mSelectLatLng = mCurrentLocationLl;
				mVPoiName.setText("我的位置");
				mVPoiAddress.setText(mCurrentAddress);
				mVPoiInfo.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// 设置百度地图 标记点击事件
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				return false;
			}
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Each button is re-enabled as soon as the zoom leaves a limit, and the isEnabled
				// checks mean each limit toast shows once per arrival at that limit.
				float maxZoom = mBaiduMap.getMaxZoomLevel();
				float minZoom = mBaiduMap.getMinZoomLevel();
				float currentZoom = mapStatus.zoom;
				if (currentZoom>=maxZoom) {
					if (mVMapZoomin.isEnabled()) {
						ToastUtil.makeText("已放到至最高级别");
						mVMapZoomin.setEnabled(false);
					}
				}else {
					mVMapZoomin.setEnabled(true);
				}
				
				if (currentZoom<=minZoom) {
					if (mVMapZoomout.isEnabled()) {
						ToastUtil.makeText("已缩小至最低级别");
						mVMapZoomout.setEnabled(false);
					}
				}else {
					mVMapZoomout.setEnabled(true);
				}
			}
		});
	}
	
	//隐藏百度标志
	private void hideBaiduMapLogo(MapView mapView){
		// ImageView children are hidden but keep their space. The last RelativeLayout child found
		// is moved into mVLocationScale instead.
		int count = mapView.getChildCount();
        View mapScaleView = null;
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }else if (child instanceof RelativeLayout) {
            	mapScaleView = child;
			}
        }
        
        if (mapScaleView!=null) {
        	mapView.removeView(mapScaleView);
			// Index 1 puts the scale view after the container's first child, so the layout must
			// already hold at least one child or addView throws.
			mVLocationScale.addView(mapScaleView,1);
		}
	}
	
	
	// 初始化GeoCoder,地址转换位置；位置转换为地址
	private void initGeoCoder() {
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoderResultListener = new MyGeoCoderResultListener();
		mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
	}
	
	// 初始化poi搜索
	private void initPoiSearch() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearchResultListener = new MyPoiSearchResultListener();
		mPoiSearch.setOnGetPoiSearchResultListener(mPoiSearchResultListener);
	}
	
	private void initUiView() {
		TextView btnBack = (TextView) findViewById(R.id.head_left);
		TextView tvTitle = (TextView) findViewById(R.id.head_center);
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.head_right);
		rightLayout.setVisibility(View.GONE);
		
		tvTitle.setText(R.string.action_address);
		mVSearch = (FrameLayout) findViewById(R.id.search);
		mVSearchName = (TextView) findViewById(R.id.searchName);
		
		mVLocationScale = (LinearLayout) findViewById(R.id.location_scale);
		mVMapLocation = findViewById(R.id.map_location);
		mVPoiInfo = findViewById(R.id.poiInfo);
		mVPoiName = (TextView) findViewById(R.id.poiName);
		mVPoiAddress = (TextView) findViewById(R.id.poiAddress);
		mVPoiOk = findViewById(R.id.poiOk);
		mVMapZoomout = findViewById(R.id.map_zoomout);
		mVMapZoomin = findViewById(R.id.map_zoomin);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mVSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapLocationActivity.this, MapSearchActivity.class);
				String searchName = mVSearchName.getText().toString();
				// This text is the placeholder shown before any search, so it is sent to the
				// search page as an empty query.
				if (searchName.equals("搜地点")) {
					searchName = "";
				}
				intent.putExtra("extra_key_search_name", searchName);
				// The search page answers through onActivityResult.
				startActivityForResult(intent,SEARCH_REQUEST_CODE);
			}
		});
		
		mVMapLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first location fix there is nothing to center on, so the click does
				// nothing.
				if (mCurrentLocationLl!=null) {
					MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(mCurrentLocationLl).build();
			        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			        mBaiduMap.animateMapStatus(u);
				}
			}
		});
		
		mVMapZoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap changes zoom by exactly one level. onMapStatusChangeFinish then
				// disables the button once the map reaches its minimum or maximum.
				float zoom = mBaiduMap.getMapStatus().zoom - 1;
				MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(zoom).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			    mBaiduMap.animateMapStatus(u);
			}
		});
		
		mVMapZoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float zoom = mBaiduMap.getMapStatus().zoom + 1;
				MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(zoom).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			    mBaiduMap.animateMapStatus(u);
			}
		});
		
		mVPoiOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This reads mSelectLatLng as it stands when the button is tapped, and the address
				// is whatever text the panel shows at that moment.
				intent.putExtra(EXTRA_KEY_LATITUDE, mSelectLatLng.latitude);
				intent.putExtra(EXTRA_KEY_LONGITUDE, mSelectLatLng.longitude);
				intent.putExtra(EXTRA_KEY_ADDRESS, mVPoiAddress.getText().toString());
				setResult(Activity.RESULT_OK,intent);
				MapLocationActivity.this.finish();
			}
		});
	}

	private void initData(){
		Intent intent = getIntent();
		// Missing extras fall back to RESOURCE_ADDRESS_NO and 0, so an intent without extras
		// leaves the map hidden until the first location fix.
		mResource = intent.getIntExtra(EXTRA_RESOURCE, RESOURCE_ADDRESS_NO);
		mLatitude = intent.getDoubleExtra(EXTRA_KEY_LATITUDE, 0);
		mLongitude = intent.getDoubleExtra(EXTRA_KEY_LONGITUDE, 0);
	
		// Because mSelectLatLng is set here, the first location fix later updates
		// mCurrentLocationLl but does not move the map or change the panel.
		if (mResource == RESOURCE_ADDRESS_YES && mLatitude!=0 && mLongitude!=0) {
			mSelectLatLng = new LatLng(mLatitude, mLongitude);
			
			mMapView.setVisibility(View.VISIBLE);
			mBaiduMap.clear();
			if (mMapFocuseMark == null) {
				mMapFocuseMark = BitmapDescriptorFactory.fromResource(R.drawable.map_focuse_mark);
			}
			OverlayOptions ooA = new MarkerOptions().position(mSelectLatLng).icon(mMapFocuseMark).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooA);
			//使用动画将当前点显示在地图中央
			MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(mSelectLatLng).zoom(18).build();
	        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
	        mBaiduMap.animateMapStatus(u);
		}
	}
	
	//Poi关键字搜索
	private void nearbyPoiSearch(LatLng ll,String key){
		// The search asks for page 0 with a capacity of 1 inside a 20 metre radius, sorted nearest
		// first. Only the closest matching POI can come back.
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(ll);
		nearbySearchOption.radius(20);
		nearbySearchOption.pageNum(0);
		nearbySearchOption.keyword(key);
		nearbySearchOption.pageCapacity(1);
		nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
		mPoiSearch.searchNearby(nearbySearchOption);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is read with the search page's key names, and missing coordinates default
		// to 0.
		if (resultCode == Activity.RESULT_OK) {
			Double latitude = data.getDoubleExtra("extra_key_latitude", 0);
			Double longitude = data.getDoubleExtra("extra_key_longitude", 0);
			String name = data.getStringExtra("extra_key_name");
			String address = data.getStringExtra("extra_key_address");
			mVPoiName.setText(name);
			mVPoiAddress.setText(address);
			mVSearchName.setText(name);
			
			LatLng ll = new LatLng(latitude,longitude);
			mBaiduMap.clear();
			if (mMapFocuseMark == null) {
				mMapFocuseMark = BitmapDescriptorFactory.fromResource(R.drawable.map_focuse_mark);
			}
			OverlayOptions ooA = new MarkerOptions().position(ll).icon(mMapFocuseMark).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooA);
			//使用动画将当前点显示在地图中央
			MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(ll).zoom(15).build();
	        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
	        mBaiduMap.animateMapStatus(u);
	        // Selecting a search result also puts its name into the search box, so the next search
	        // starts from it.
	        mSelectLatLng = ll;
		}
	}
	
	//地址转换结果监听器
	public class MyGeoCoderResultListener implements OnGetGeoCoderResultListener{

		/**
		 * 地址转经纬度
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// Forward geocoding is never requested in this class, so this callback only reports
			// failure.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapLocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
		}

		/**
		 * 经纬度转地址
		 */
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapLocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// When the point has nearby POIs, the first one's name plus "附近" replaces the
			// placeholder. Otherwise "未标注的地理位置" stays as the name, but the address is still
			// replaced.
			List<PoiInfo> poiInfoList = result.getPoiList();
			if(poiInfoList!=null && !poiInfoList.isEmpty()){
				mVPoiName.setText(poiInfoList.get(0).name+"附近");
			}
			mVPoiAddress.setText(result.getAddress());
			mVPoiInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The dialog is created once with the first text given; later calls reuse it and keep that
	 * text until closeDialog drops it.
	 */
	private void showDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(context, true, false);
			mProgressDialog.setProgressText(text);

		}
		mProgressDialog.show();
	}
	
	private void closeDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Searches are released and location updates stopped before the map view is destroyed.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		stopLocation();
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			// Clearing the field makes late location callbacks return at their null check instead
			// of using a destroyed view.
			mMapView = null;
		}
		super.onDestroy();
	}
	
	//停止位置搜索
	private void stopLocation(){
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
	}
	
	/**
	 * 初始化位置
	 */
	private void initLocation() {
		// Everything in this method is configured and registered before start, so the first fix
		// already uses these options.
		mLocationClient = new LocationClient(context);
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		// With a 60 second span the client keeps delivering fixes. Each one moves the my-location
		// dot, but only the first runs the selection logic.
		option.setScanSpan(60 * 1000); //设置多长时间扫描数据
		option.setOpenGps(true); // 使用gps
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息

		mLocationClient.setLocOption(option);
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}
	
	/**
	 * 获取Poi搜索结果监听器
	 *
	 */
	public class MyPoiSearchResultListener implements OnGetPoiSearchResultListener{

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Errors other than RESULT_NOT_FOUND and NO_ERROR are dropped without a message.
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(MapLocationActivity.this, "未找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				int totalPage = result.getTotalPageNum();  //获取总分页数
				if(totalPage>0){
					// Only index 0 is used, which matches the page capacity of 1 set in
					// nearbyPoiSearch.
					mVPoiName.setText(result.getAllPoi().get(0).name);
					mVPoiAddress.setText(result.getAllPoi().get(0).address);
					mVPoiInfo.setVisibility(View.VISIBLE);
					mSelectLatLng = result.getAllPoi().get(0).location;
				}
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	}
	
	/**
	 * 实现实位回调监听
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// isFirstLoc is cleared right away, so this block runs at most once per activity
			// instance even though fixes keep arriving.
			if (isFirstLoc) {
				// 68: 网络异常，只能使用离线定位结果
				if(location.getLocType()==68){
					ToastUtil.makeText(MapLocationActivity.this,"暂时无法获取最新位置，请检查网络后重试");
				}
				
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				mCurrentLocationLl = ll;
				mCurrentAddress = location.getAddrStr();
				// The first fix is selected and shown only when nothing was selected before it, so
				// coordinates from initData or a search result stay.
				if (mSelectLatLng == null) {
					mSelectLatLng = ll;
				
					MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(ll).zoom(18).build();
			        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			        mBaiduMap.animateMapStatus(u);
		        
			        mVPoiName.setText("我的位置");
			        if (Tools.isEmpty(mCurrentAddress)) {
						mVPoiAddress.setText("暂时无法查询到地点");
					}else {
						mVPoiAddress.setText(mCurrentAddress);
					}
		        
			        mVPoiInfo.setVisibility(View.VISIBLE);
				}
		        // The map becomes visible on the first fix whether or not an earlier selection
		        // exists.
		        mMapView.setVisibility(View.VISIBLE);
		        
			}
			// A later fix can supply the address the first one lacked, which the my-location click
			// then shows.
			if (Tools.isEmpty(mCurrentAddress)) {
				mCurrentAddress = location.getAddrStr();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
}
