/*
 * Lets the user find a place and returns its coordinates, name and address to the calling screen
 * as an activity result. A confirmed search runs a city POI search, then a suggestion search on
 * the box's current text, and the list shows the merged results of both. Picking a row resolves a
 * location, by geocoding first for suggestion rows that have none, then runs a one-result nearby
 * search and finishes. mLoadingAction is shared state that tells the single POI listener which of
 * the two searches a reply belongs to. The three search clients are created in onCreate and
 * destroyed in onDestroy.
 */
package com.calnotec.shequtong.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.MapSearchAdapter;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private View mRoot;
    private RelativeLayout mHeadLayout;
    private View mVBack;
    private AutoCompleteTextView mVSearchEdit;
    private View mVEditDelete;
    private View mVSearchSure;
    private ListView mVListView;
    private MapSearchAdapter mMapSearchAdapter;

    /**
     * Merged result list shown in the list view. It is cleared only by searchBtn, so city POIs and
     * suggestions gather in it across the two callbacks of one search.
     */
    private List<PoiInfo> mMapSearchResultList = new ArrayList<PoiInfo>();
    private List<PoiInfo> mMapPoiSearchResultList;

    private PoiSearch mPoiSearch;
    private MyPoiSearchResultListener mPoiSearchResultListener;

    private SuggestionSearch mSuggestionSearch;
    private MySuggestionResultListener mSuggestionResultListener;
    private ArrayAdapter<String> mSuggestionAdapter = null;

    private GeoCoder mGeoCoder;
    private MyGeoCoderResultListener mGeoCoderResultListener;


    //上页面传入的查询name
    private String mSearchName;
    //城市名称
    private String mCity = "中国";
    /**
     * Page size for the city search: at most 20 POIs per page.
     */
    private int mPageCapacity = 20;
    //当前加载的页数
    private int mLoadPageNumber;
    //加载的标志  正常搜索   通过点击搜索结果搜索附近的点
    private static final int LOADING_ACTION_SEARCH_CITY_POI = 256;
    /**
     * This is 257, so it differs from the city-search flag (256); only that difference matters,
     * because onGetPoiResult compares against both.
     */
    private static final int LOADING_ACTION_SEARCH_NEAR_POI = 0x101;
    //当前加载标志
    private int mLoadingAction = LOADING_ACTION_SEARCH_CITY_POI;

    private LoadingProgressDialog mProgressDialog;

    public static final String EXTRA_KEY_SEARCH_NAME = "extra_key_search_name";
    public static final String EXTRA_KEY_NAME = "extra_key_name";
    public static final String EXTRA_KEY_ADDRESS = "extra_key_address";
    public static final String EXTRA_KEY_LATITUDE = "extra_key_latitude";
    public static final String EXTRA_KEY_LONGITUDE = "extra_key_longitude";

    //点击搜索结果 需要再次查询的点
    private LatLng mNearSearchLatLng;
    /**
     * mNearSearchName and mNearSearchAddress are filled before a nearby search starts. If that
     * search finds nothing, resultBack returns these preset values unchanged.
     */
    private String mNearSearchName;
    private String mNearSearchAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        findViews();
        initViews();
        // The search clients are set up after initViews, because initSuggestionSearch attaches its
        // adapter to the search box that findViews looks up. initData comes last, since it may
        // start a search straight away.
        initPoiSearch();
        initSuggestionSearch();
        initGeoCoder();
        initData();
    }

    private void findViews() {
        mRoot = findViewById(R.id.root);
        mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        mVBack = findViewById(R.id.back);
        mVSearchEdit = (AutoCompleteTextView) findViewById(R.id.et_search);
        mVEditDelete = findViewById(R.id.ic_edit_delete);
        mVSearchSure = findViewById(R.id.search_sure);
        mVListView = (ListView) findViewById(R.id.resultList);
    }

    private void initViews() {
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The return value becomes the touch listener's result, so returning true consumes
                // the touch event.
                return hideInputMethod();
            }
        });
        mVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mVSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String searchKey = s.toString();
                // A non-empty box shows the delete icon. Clearing the box hides the icon and the
                // result list. Typing alone starts no search.
                if (searchKey.length() > 0) {
                    if (mVEditDelete.getVisibility() != View.VISIBLE) {
                        mVEditDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    mVEditDelete.setVisibility(View.INVISIBLE);
                    hideSearchResult();
                }
            }
        });
        mVEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVSearchEdit.setText("");
                hideSearchResult();
            }
        });
        mVSearchSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchKey = mVSearchEdit.getText().toString();
                // Input made only of blanks is ignored, but a key that has text is searched as
                // typed, without trimming.
                if (searchKey.trim().length() > 0) {
                    searchBtn(searchKey);
                }
            }
        });

        mVListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hideInputMethod();
            }
        });
        // The adapter gets the list view as well as the context. onItemClick reads rows back
        // through this adapter.
        mMapSearchAdapter = new MapSearchAdapter(this, mVListView);
        mVListView.setAdapter(mMapSearchAdapter);
        mVListView.setOnItemClickListener(this);
    }


    private void initPoiSearch() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearchResultListener = new MyPoiSearchResultListener();
        mPoiSearch.setOnGetPoiSearchResultListener(mPoiSearchResultListener);
    }

    private void initSuggestionSearch() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionResultListener = new MySuggestionResultListener();
        mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestionResultListener);
        // The dropdown adapter is attached to the search box but never filled here. Suggestions go
        // into the result list instead.
        mSuggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        mVSearchEdit.setAdapter(mSuggestionAdapter);
    }

    private void initGeoCoder() {
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoderResultListener = new MyGeoCoderResultListener();
        mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
    }

    private void initData() {
        mSearchName = getIntent().getStringExtra(EXTRA_KEY_SEARCH_NAME);
        // Setting the text fires afterTextChanged, which shows the delete icon. The passed-in name
        // is then searched for as if typed and confirmed.
        if (!Tools.isEmpty(mSearchName)) {
            // Setting the text fires afterTextChanged, which shows the delete icon. The passed-in
            // name is then searched for as if typed and confirmed.
            mVSearchEdit.setText(mSearchName);
            searchBtn(mSearchName);
        }
    }

    private boolean hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            // Returns true when nothing has focus, so a touch listener that calls this consumes
            // the event. Otherwise it returns what hideSoftInputFromWindow reports.
            return true;
        }
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideSearchResult() {
        mVListView.setVisibility(View.GONE);
    }

    /**
     * The adapter keeps the list it is given. Passing mMapSearchResultList means later changes to
     * that list appear at the next notify.
     */
    private void showSearchResult(List<PoiInfo> resultList) {
        mVListView.setVisibility(View.VISIBLE);
        mMapSearchAdapter.setResultList(resultList);
        mMapSearchAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索按钮点击事件
     */
    private void searchBtn(String key) {
        // Starts a new search from page 0 with an empty result list. The dialog opened here is
        // closed in onGetSuggestionResult once both searches have replied.
        hideInputMethod();
        showDialog("正在加载...");
        mMapSearchResultList.clear();
        mLoadPageNumber = 0;
        citybyPoiSearch(key, mLoadPageNumber);
    }

    /**
     * 搜索栏自动补充
     */
    private void suggestionSearch(String key) {
        // The city sent is mCity, the same value the city POI search uses.
        mSuggestionSearch
                .requestSuggestion((new SuggestionSearchOption())
                        .keyword(key).city(mCity));
    }

    /**
     * 城市内搜索地点
     *
     * @param key
     */
    private void citybyPoiSearch(String key, int pageNumber) {
        mLoadingAction = LOADING_ACTION_SEARCH_CITY_POI;
        // The list is hidden while the search runs and shown again by showSearchResult.
        mVListView.setVisibility(View.GONE);
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.city(mCity);
        poiCitySearchOption.keyword(key);
        poiCitySearchOption.pageNum(pageNumber);
        poiCitySearchOption.pageCapacity(mPageCapacity);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * 搜索附近查找
     */
    private void nearbyPoiSearch(LatLng ll, String key) {
        mLoadingAction = LOADING_ACTION_SEARCH_NEAR_POI;
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(ll);
        nearbySearchOption.radius(20);
        nearbySearchOption.pageNum(0);
        nearbySearchOption.keyword(key);
        nearbySearchOption.pageCapacity(1);
        nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * 通过地址查询
     *
     * @param city
     * @param address
     */
    private void getGeoCode(String city, String address) {
        mGeoCoder.geocode(new GeoCodeOption().city(city).address(address));
    }


    /**
     * 加载数据
     * @param text
     */
    private void showDialog(String text) {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and keeps the text it was given first, until closeDialog drops
        // it. A later call with other text only re-shows it.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(context, true, false);
            mProgressDialog.setProgressText(text);
        }
        mProgressDialog.show();
    }

    /**
     * 关闭加载数据
     */
    private void closeDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }

    }

    /**
     * 判断该数据是否存在
     *
     * @param poiList
     * @param name
     * @return
     */
    private boolean isExistPoi(List<PoiInfo> poiList, String name) {
        // Compares by name alone, using equals on each item's name. An empty list gives false.
        boolean exist = false;
        for (PoiInfo poiInfo : poiList) {
            if (poiInfo.name.equals(name)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 地点搜索监听
     */
    public class MyPoiSearchResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Both search kinds reply here, and mLoadingAction decides which branch runs. A city
            // reply with no error adds all its POIs. Not found, null or any other error adds
            // nothing, and the suggestion search still starts.
            if (mLoadingAction == LOADING_ACTION_SEARCH_CITY_POI) {
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 获取poi结果总页数
                    int totalPage = poiResult.getTotalPageNum();
                    if (totalPage > 0) {
                        mMapSearchResultList.addAll(poiResult.getAllPoi());
                    }
                }
                String key = mVSearchEdit.getText().toString();
                // Uses the box's current text, not necessarily the key that was searched, which
                // could have been edited since.
                suggestionSearch(key);
            } else if (mLoadingAction == LOADING_ACTION_SEARCH_NEAR_POI) {
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 获取poi结果总页数
                    int totalPage = poiResult.getTotalPageNum();
                    if (totalPage > 0) {
                        // The nearby search asks for one result, so index 0 is the nearest match.
                        // These overwrite the values preset before the search.
                        mNearSearchLatLng = poiResult.getAllPoi().get(0).location;
                        mNearSearchName = poiResult.getAllPoi().get(0).name;
                        mNearSearchAddress = poiResult.getAllPoi().get(0).address;
                    }
                }
                // Runs whatever the reply was, so a failed nearby search returns the preset
                // location, name and address.
                resultBack(mNearSearchLatLng.latitude, mNearSearchLatLng.longitude, mNearSearchName, mNearSearchAddress);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }
    }

    /**
     * 自动补全监听
     */
    public class MySuggestionResultListener implements OnGetSuggestionResultListener {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // Keeps only suggestions that have both a key and a city and whose key is not already
            // a result name. They become location-less PoiInfo items, with the city stored as the
            // address.
            if (res != null && res.getAllSuggestions() != null) {
                List<PoiInfo> suggestionList = new ArrayList<PoiInfo>();
                for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                    if (!Tools.isEmpty(info.key) && !Tools.isEmpty(info.city)) {
                        String key = info.key;
                        boolean exist = isExistPoi(mMapSearchResultList, key);
                        if (!exist) {
                            PoiInfo poiInfo = new PoiInfo();
                            poiInfo.name = info.key;
                            poiInfo.address = info.city;
                            suggestionList.add(poiInfo);
                        }
                    }
                }
                // Suggestions go before the city results. For example, 3 new suggestions and 20
                // POIs give a 23-row list with the suggestions at rows 0–2.
                mMapSearchResultList.addAll(0, suggestionList);
            } else {
                // The not-found toast shows only when the suggestion reply is empty and the city
                // search added nothing either. The list is shown in every case.
                if (mMapSearchResultList.size() < 1) {
                    ToastUtil.makeText(MapSearchActivity.this, "未找到结果");
                }
            }
            closeDialog();
            showSearchResult(mMapSearchResultList);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poiInfo = mMapSearchAdapter.getItem(position);
        showDialog("正在加载...");
        // Suggestion rows have no location, so they are geocoded first and reach nearbyPoiSearch
        // through MyGeoCoderResultListener. POI rows preset the return values and search nearby
        // straight away.
        if (poiInfo.location == null) {
            getGeoCode(poiInfo.address, poiInfo.name);
        } else {
            mNearSearchLatLng = poiInfo.location;
            mNearSearchName = poiInfo.name;
            mNearSearchAddress = poiInfo.address;
            nearbyPoiSearch(poiInfo.location, poiInfo.name);
        }
    }

    /**
     * 返回结果
     *
     * @param name
     * @param address
     * @param latitude
     * @param longitude
     */
    private void resultBack(double latitude, double longitude, String name, String address) {
        // The dialog is closed after finish(), so it is still dismissed as the screen goes away.
        mMapPoiSearchResultList = mMapSearchAdapter.getResultList();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_LATITUDE, latitude);
        intent.putExtra(EXTRA_KEY_LONGITUDE, longitude);
        intent.putExtra(EXTRA_KEY_NAME, name);
        intent.putExtra(EXTRA_KEY_ADDRESS, address);
        setResult(RESULT_OK, intent);
        finish();
        closeDialog();
    }


    public class MyGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // On failure the flow stops here with a toast and the dialog closed, and the screen
            // stays open. On success the geocoded address is used as both name and address.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtil.makeText(MapSearchActivity.this, "抱歉，未能找到结果");
                closeDialog();
            } else {
                mNearSearchLatLng = result.getLocation();
                mNearSearchName = result.getAddress();
                mNearSearchAddress = result.getAddress();
                nearbyPoiSearch(result.getLocation(), result.getAddress());
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // No reverse-geocode request is made here; this callback only closes the dialog and
            // shows a toast on failure.
            closeDialog();
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapSearchActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            }

        }
    }


    @Override
    protected void onDestroy() {
        // Each search client is released before the superclass teardown.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mGeoCoder.destroy();
        super.onDestroy();
    }

}
