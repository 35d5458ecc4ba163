/*
 * Shows a paged list of actions filtered by classify type, area id and time type, fetched with
 * Volley. The MenuBean in the intent sets the starting classify and the header title. The area
 * comes back from AreaActivity, while classify and time are picked from popup lists that init
 * builds from resources. Any filter change calls initLoad, which cancels this screen's pending
 * requests and reloads from page 0. Pulling up calls onLoadMore for the next page until a short or
 * empty page turns loading off, and tapping a row opens the action detail.
 */
package com.calnotec.shequtong.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.ActionAdapter;
import com.calnotec.shequtong.adapter.PopupActionAdapter;
import com.calnotec.shequtong.bean.Actions;
import com.calnotec.shequtong.bean.MenuBean;
import com.calnotec.shequtong.bean.TimeAction;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends BaseActivity implements View.OnClickListener, PullDownListView.OnPullDownListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key under which the starting MenuBean is read in getIntents.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Rows requested per page; a page with fewer rows is treated as the last.
     */
    public static final int PAGE_SIZE = 20;
    private PullDownListView mListView;
    private ActionAdapter mAdapter;
    private List<Actions> mList = new ArrayList<Actions>();
    /**
     * Zero-based page index sent with each request; reset by initLoad and advanced by onLoadMore.
     */
    private int mCurrentPage = 0;
    private MenuBean mMenuBean;
    private LinearLayout mLoadingLayout;
    private FrameLayout mListLayout;
    private TextView mClassifyText, mAreaText, mTimeText, mHeadTitle;
    /**
     * Together with mCid and mTime these are the filters sent with every request: classify type
     * from the MenuBean or popup, area id from AreaActivity (starting at 1), time type from the
     * popup (starting at 0).
     */
    private int mClassify;
    private int mCid = 1;
    private int mTime = 0;
    /**
     * Popup choices, filled once by init.
     */
    private List<MenuBean> mMenuList = new ArrayList<MenuBean>();
    private List<TimeAction> mTimeList = new ArrayList<TimeAction>();

    private static final int REQUEST_CODE_AREA = 1;

    /**
     * Order matters: getIntents must run before initView, which reads mMenuBean; init fills the
     * popup lists; initLoad runs last so its callbacks find the views set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        initSystemBar();
        getIntents();
        init();
        initView();
        initLoad();
    }

    /**
     * Precondition: the intent must carry a MenuBean under EXTRA_DATA, otherwise getType throws
     * NullPointerException.
     */
    public void getIntents() {
        mMenuBean = (MenuBean) getIntent().getSerializableExtra(EXTRA_DATA);
        mClassify = mMenuBean.getType();
    }

    private void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        mHeadTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headRight.setVisibility(View.GONE);
        headLeft.setOnClickListener(this);
        mHeadTitle.setText(mMenuBean.getName());

        mClassifyText = (TextView) findViewById(R.id.action_type);
        mAreaText = (TextView) findViewById(R.id.action_area);
        mTimeText = (TextView) findViewById(R.id.action_time);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        mListLayout = (FrameLayout) findViewById(R.id.ListViewLayout);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        mListView = (PullDownListView) findViewById(R.id.publishedListView);
        mListView.setEmptyView(emptyView);
        mAdapter = new ActionAdapter(context, mList);
        mListView.setAdapter(mAdapter);
        // Pull-up loading is on and pull-down refresh is off, so onRefresh has nothing to do.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setRefreshSliding(false);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mClassifyText.setOnClickListener(this);
        mAreaText.setOnClickListener(this);
        mTimeText.setOnClickListener(this);
        mClassifyText.setText(mMenuBean.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_type:
                initPopupView(1);
                break;
            case R.id.action_area:
                Intent intent = new Intent(context, AreaActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AREA);
                break;
            case R.id.action_time:
                initPopupView(2);
                break;
            case R.id.head_left:
                finish();
                break;
        }
    }

    /**
     * 加载首页列表
     */
    public void initLoad() {
        // The page is reset before the URL is built, so every filter change starts from the first
        // page.
        mCurrentPage = 0;
        RequestQueue rq = App.getInstance().getRequestQueue();
        // Answers still on their way for the old filter are dropped.
        rq.cancelAll(this);
        String url = RequestParam.getAction(PAGE_SIZE, mCurrentPage, mClassify, mCid, mTime);
        Log.i("lwl", url);
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mLoadingLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                List<Actions> list = ResponseParse.getActions(s);
                // On success the old rows are cleared even when the response has none, so rows
                // from the previous filter vanish and the empty view shows.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                    // A short page is taken as the last one: with PAGE_SIZE 20, a page of 13 rows
                    // turns off loading more, and a full page after a filter change turns it on.
                    mListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error only the loading view is hidden; the rows already shown stay.
                mLoadingLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
            }
        });
        // The tag is what lets cancelAll(this) find this screen's requests.
        sr.setTag(this);
        rq.add(sr);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // List positions run one ahead of mList, so tapping position 1 opens mList index 0.
        Actions bean = mList.get(position - 1);
        UIHelper.startActionDetail(context, bean.getId(), bean.getTable_hd());
    }

    /**
     * Left empty because pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request so the URL asks for the next page; the error
        // listener undoes it.
        mCurrentPage++;
        String url = RequestParam.getAction(PAGE_SIZE, mCurrentPage, mClassify, mCid, mTime);
        RequestQueue rq = App.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mListView.stopLoadMore();
                List<Actions> list = ResponseParse.getActions(s);
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // For example a page of 7 rows is appended and then further loading is turned
                    // off.
                    if (list.size() < PAGE_SIZE) {
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mListView.stopLoadMore();
                // Rolls the page back so the next pull asks for the same page again: if page 3
                // fails, mCurrentPage returns to 2 and the next pull requests 3.
                mCurrentPage--;
            }
        });
        sr.setTag(this);
        rq.add(sr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择区域后刷新列表
        if (requestCode == REQUEST_CODE_AREA && resultCode == Activity.RESULT_OK) {
            String area = data.getStringExtra("name");
            int cid = data.getIntExtra("cid", 0);
            String allArea = ValuesUtil.getString(R.string.all_area);
            // An empty name leaves the filter and list unchanged; cid 0 shows the all-area label
            // instead of the returned name.
            if (!Tools.isEmpty(area)) {
                if (cid == 0) {
                    area = allArea;
                }
                mCid = cid;
                mAreaText.setText(area);
                initLoad();
            }
        }
    }

    /**
     * type 1 builds the classify popup from mMenuList; any other value builds the time popup from
     * mTimeList.
     */
    private void initPopupView(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_action, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // A background drawable with outside-touchable and focusable lets a tap outside or Back
        // close the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        ListView listView = (ListView) view.findViewById(R.id.popup_listView);
        PopupActionAdapter adapter;
        if (type == 1) {
            adapter = new PopupActionAdapter(context, mMenuList);
        } else {
            adapter = new PopupActionAdapter(context, mTimeList, 1);
        }
        listView.setAdapter(adapter);
        popup.showAsDropDown(findViewById(R.id.action_layout));
        popup.showAtLocation((View) findViewById(R.id.action_layout), Gravity.CENTER, 20, 20);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The label and filter are updated before initLoad so the request uses the new
                // value; a classify choice also retitles the header.
                popup.dismiss();
                if (type == 1) {
                    MenuBean bean = mMenuList.get(i);
                    mClassifyText.setText(bean.getName());
                    mHeadTitle.setText(bean.getName());
                    mClassify = bean.getType();
                    initLoad();
                } else {
                    TimeAction bean = mTimeList.get(i);
                    mTimeText.setText(bean.getName());
                    mTime = bean.getType();
                    initLoad();
                }
            }
        });
    }

    public void init() {
        // Titles and types are paired by index, so the type array must be at least as long as the
        // title array; the classify list starts with an all-classify entry of type 0, so 5 titles
        // give 6 entries and popup index 0 means all.
        String[] title = ValuesUtil.getArray(R.array.menu_item_title, "1");
        int[] type = ValuesUtil.getArray(R.array.menu_item_type, 1);
        MenuBean bean = new MenuBean();
        bean.setName(ValuesUtil.getString(R.string.all_classify));
        bean.setType(0);
        mMenuList.add(bean);
        for (int i = 0; i < title.length; i++) {
            MenuBean b = new MenuBean();
            b.setName(title[i]);
            b.setType(type[i]);
            mMenuList.add(b);
        }
        // The time list gets no leading all entry and is built from its own pair of arrays in the
        // same way.
        title = ValuesUtil.getArray(R.array.time_action_title, "1");
        type = ValuesUtil.getArray(R.array.time_action_type, 1);
        for (int i = 0; i < title.length; i++) {
            TimeAction b = new TimeAction();
            b.setName(title[i]);
            b.setType(type[i]);
            mTimeList.add(b);
        }
    }
}
