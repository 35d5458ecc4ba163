/*
 * Shows one activity's details loaded from the server and lets the user share it, toggle it as a
 * favourite, and sign up or go to sign-in/sign-out. onCreate reads the activity id and source from
 * the Intent, binds the views and starts initLoad. When the request succeeds, showViewData fills
 * the views and stores the cover URL, share text, sign-up state and time groups that shareData,
 * joinBn and the sign-up dialog read later. mSignUp sets both the look of the join button
 * (actionStatus) and what tapping it does (joinBn). A floating button folds into the footer bar
 * when it is tapped or Back is pressed, and scrolling brings it back.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.ActionDetailGridAdapter;
import com.calnotec.shequtong.bean.ActionDetail;
import com.calnotec.shequtong.bean.DetailUser;
import com.calnotec.shequtong.bean.MixedElement;
import com.calnotec.shequtong.bean.MyPublishedActionDetail;
import com.calnotec.shequtong.dialog.JoinActivityDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.share.Shares;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MixedView;
import com.calnotec.shequtong.widget.MyGridView;
import com.konifar.fab_transformation.FabTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 *
 */
public class ActionDetailActivity extends BaseActivity implements View.OnClickListener{
    public static final String EXTRA_ACTION_ID = "action_id";//活动的id
    public static final String EXTRA_ACTION_RESOURCE = "resource";
    /**
     * Source values sent with the detail request and the share link; showViewData compares the
     * source with RESOURCE_APP ignoring case, and any other value, RESOURCE_WEB included, takes
     * the HTML content path.
     */
    public static final String RESOURCE_WEB = "ymt_hd";
    public static final String RESOURCE_APP = "ymt_ahd";
    
    //网络访问
    private long mActionId;//活动ID
    private String mActionResource;//活动的来源
    private RequestQueue mVolley;//网络访问队列

    //布局View
    private LinearLayout mLoadingLayout;//加载进度的布局
    private FrameLayout mListLayout;//内容的布局
    private ScrollView mScrollView;//滑动View
    
    private ImageView mCollectionIcon;//收藏的icon
    private TextView mCollectionTitle;//收藏的标题
    
    private TextView mJoinActionTitle;//报名的标题

    private MyGridView mGridView;//已报名用户的gridview
    private ActionDetailGridAdapter mAdapter;//gridView的适配器
    private View mFootView;//底部导航的view

    private View mEmptyView;//没有数据时的View
    private FloatingActionButton mFloatBn;
    private LinearLayout mCollectionBn;//收藏按钮
    private LinearLayout mJoinBn;//报名按钮

    private TextView mTitleView;//标题的View
    private TextView mTimeView;//时间的View
    private TextView mJoinTimeView;//报名时间的View
    private TextView mAddressView;//地址的View
    private TextView mAuthorView;//作者的View
    private TextView mWebContentView;//web活区的内容
    private MixedView mAppContentView;//app活区的内容
    private TextView mJoinNum2View;//报名人的数量

    /**
     * Per the actionStatus javadoc: 0 not signed up, 1 or 2 sign-in/sign-out, 3 signed up with the
     * button disabled; set from each server response and from the sign-up dialog callback.
     */
    private int mSignUp = 0;//报名的状态
    /**
     * Set only by the reveal animation's listener, so repeated scroll events do not start a second
     * transformFrom while one is running.
     */
    private boolean isTransforming;//FAB变换动画是否正在进行
    
    private String mCoverUrl;//活动封面的地址
    private JoinActivityDialog mDialog;
    private String mShareContent = "";//分享的内容
    
    /**
     * Changed in place rather than replaced, because the grid adapter was built with this list
     * object and notifyDataSetChanged must see the new users.
     */
    private List<DetailUser> mList = new ArrayList<>();//已报名的用户集合
    /**
     * Passed to JoinActivityDialog when sign-up opens; it is only refilled when the server sends a
     * non-empty list, so an empty list keeps the earlier groups.
     */
    private List<String> mTimeList = new ArrayList<>();//活动的分组集合
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        initSystemBar();
        // Must run before initLoad, which builds its URL from mActionId and mActionResource;
        // initView must also come first because the response callbacks use the views it binds.
        getIntents();
        initView();
        initLoad();
    }

    private void getIntents(){
        Intent intent = getIntent();
        // A missing extra gives 0, and the request is still sent with that id.
        mActionId = intent.getLongExtra(EXTRA_ACTION_ID,0);
        mActionResource = intent.getStringExtra(EXTRA_ACTION_RESOURCE);
        
        mVolley = App.getInstance().getRequestQueue();
    }
    
    private void initView(){
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headLeft.setOnClickListener(this);
        headTitle.setText(R.string.action_detail);
        headRight.setOnClickListener(this);
        
        mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        mListLayout = (FrameLayout) findViewById(R.id.detail_content_layout);
        mScrollView = (ScrollView) findViewById(R.id.detail_scrollView);

        mEmptyView = findViewById(R.id.empty);
        mGridView = (MyGridView) findViewById(R.id.detail_gridView);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ActionDetailGridAdapter(context, mList);
        mGridView.setAdapter(mAdapter);


        mTitleView = (TextView) findViewById(R.id.detail_title);
        mTimeView = (TextView) findViewById(R.id.detail_times);
        mJoinTimeView = (TextView) findViewById(R.id.detail_join_times);
        mAddressView = (TextView) findViewById(R.id.detail_address);
        mAuthorView = (TextView) findViewById(R.id.detail_author);
        
        mWebContentView = (TextView) findViewById(R.id.detail_web_content);
        mAppContentView = (MixedView) findViewById(R.id.detail_app_content);

        mJoinNum2View = (TextView) findViewById(R.id.detail_join_num2);


        mCollectionBn = (LinearLayout) findViewById(R.id.detail_collect_layout);
        mJoinBn = (LinearLayout) findViewById(R.id.detail_join_layout);

        mCollectionIcon = (ImageView) findViewById(R.id.detail_collect_icon);
        mCollectionTitle = (TextView) findViewById(R.id.detail_collect_title);
        mJoinActionTitle = (TextView) findViewById(R.id.detail_join_title);

        mFloatBn = (FloatingActionButton) findViewById(R.id.fab);
        mFootView = findViewById(R.id.toolbar_footer);
        
        // Stays hidden until a detail loads with code 0; this also makes the first Back press
        // leave the screen while loading.
        mFloatBn.setVisibility(View.GONE);
        setScrollObserver();
        mFloatBn.setOnClickListener(this);
        
        mCollectionBn.setOnClickListener(this);
        mJoinBn.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                shareData();
                break;
            case R.id.fab:
                hideFloatBn();
                break;
            case R.id.detail_collect_layout://收藏
                collectionBn();
                break;
            case R.id.detail_join_layout://报名
                joinBn();
                break;
            default:
                break;
        }
    }
    
    /**
     * In both the success and error paths the loading layout gives way to the content frame; only
     * code 0 shows the scroll content and the floating button, and any other code or a network
     * error shows the empty view instead.
     */
    public void initLoad(){
        String url = RequestParam.getActivityDetail(mActionId, mActionResource);
        mVolley.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLoadingLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                ActionDetail bean = ResponseParse.getActivityDetail(response);
                if (bean.getmCode() == 0){
                    mScrollView.setVisibility(View.VISIBLE);
                    mFloatBn.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    showViewData(bean);
                }else {
                    mScrollView.setVisibility(View.GONE);
                    mFloatBn.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                mFloatBn.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }));
    }
    
    /**
     * Shared by initLoad and update, so each refresh rewrites every view and overwrites mCoverUrl,
     * mSignUp and mShareContent. Null or empty fields become "", so the labels still show their
     * prefixes, e.g. start "A" and end "B" give "活动时间: A 至 B".
     */
    private void showViewData(ActionDetail bean){
    	String TIME_FORMAT = "活动时间: %s 至 %s";
        String JOIN_TIME_FORMAT = "报名截止时间: %s";
        String ADDRESS_FORMAT = "活动地址: %s";
        String joinFormat2 = "(%d)";
        
        String title = "";
        String startTime = "";
        String endTime = "";
        String join_end_time = "";
        String address = "";
        String content = "";
        String author = "";//作者
        
        if (!Tools.isEmpty(bean.getTitle())){
            title = bean.getTitle();
        }
        if (!Tools.isEmpty(bean.getStart_time())){
            startTime = bean.getStart_time();
        }
        if (!Tools.isEmpty(bean.getEnd_time())){
            endTime = bean.getEnd_time();
        }
        if (!Tools.isEmpty(bean.getReg_endtime())){
            join_end_time = bean.getReg_endtime();
        }
        if (!Tools.isEmpty(bean.getAddress())){
            address = bean.getAddress();
        }
        if (!Tools.isEmpty(bean.getContent())){
            content = bean.getContent();
        }
        // With no username the label is shown without a name rather than left blank.
        if (Tools.isEmpty(bean.getUsername())){
            author = "活动创建者:";
        }else {
            author = "活动创建者:"+bean.getUsername();
        }

        int joinNum = bean.getSignup_sum();
        mCoverUrl = bean.getImg_url();
        mSignUp = bean.getSignuped();

        mTitleView.setText(title);
        mTimeView.setText(String.format(TIME_FORMAT,startTime,endTime));
        mJoinTimeView.setText(String.format(JOIN_TIME_FORMAT,join_end_time));
        mAddressView.setText(String.format(ADDRESS_FORMAT,address));
        mAuthorView.setText(author);

        // A count of 12 is shown as "(12)".
        mJoinNum2View.setText(String.format(joinFormat2,joinNum));//已报名的人数
        
        // The app branch parses the raw content into mixed elements and shares a plain-text
        // version from parseText; the web branch renders the content as HTML and keeps the raw
        // HTML as share text, which shareData strips later.
        if (mActionResource.equalsIgnoreCase(RESOURCE_APP)){//走app流程
            mAppContentView.setVisibility(View.VISIBLE);
            mWebContentView.setVisibility(View.GONE);

            List<MixedElement> list = MyPublishedActionDetail.parseContent(bean.getContent());
            // Cleared first so that a refresh from update replaces the rendered elements instead
            // of adding a second copy.
            mAppContentView.removeAllViews();
            mAppContentView.showView(list);
            mShareContent = MyPublishedActionDetail.parseText(bean.getContent());
        }else {
            mAppContentView.setVisibility(View.GONE);
            mWebContentView.setVisibility(View.VISIBLE);
            mWebContentView.setText(Html.fromHtml(content));
            mShareContent = content;
        }

        /**
         *  已经报名的人
         */
        if (bean.getSignuped_userlist() != null && !bean.getSignuped_userlist().isEmpty()){
            // Only done when the server sends users, so an empty list leaves the users shown
            // before on screen.
            mList.clear();
            mList.addAll(bean.getSignuped_userlist());
            mAdapter.notifyDataSetChanged();
        }

        //活动分组
        if (bean.getOrdertime() != null && !bean.getOrdertime().isEmpty()){
            mTimeList.clear();
            mTimeList.addAll(bean.getOrdertime());
        }

        // Only the value 1 counts as favourited; any other value shows the not-favourited state.
        if (bean.getCollected() == 1){
            showCollection(true);
        }else {
            showCollection(false);
        }
        
        // Runs after mSignUp has taken the server value, so the button and the joinBn logic agree.
        actionStatus(mSignUp);
    }
    
    /**
     * 分享数据
     */
    private void shareData(){
        /**
         * title 内容的标题
         * url : 分享的网页地址
         * content 活动的内容
         */
        String title = mTitleView.getText().toString().trim();
        // Concatenating with "" turns the Spanned into plain text, dropping HTML tags from the
        // shared content.
        String content =  "" + Html.fromHtml(mShareContent);//活动内容
        String url = Const.URL_ACTIVITY_DETAIL + "?actid=" + mActionId + "&table=" + mActionResource;//分享的网页地址
        // The title comes from the shown TextView after trimming; an empty title shows a toast
        // instead of sharing.
        if (Tools.isEmpty(title)){
            ToastUtil.makeText("分享的标题为空");
        }else {
            String picUrl = "";
            // A relative cover path gets the URL_PIC prefix; one starting with "http" goes as it
            // is. picUrl stays empty when there is no cover.
            if (!Tools.isEmpty(mCoverUrl)){
                picUrl = mCoverUrl.startsWith("http") ? mCoverUrl : Const.URL_PIC + mCoverUrl;
            }
            Shares.getInstance().shareMessage(this,title,url,content,picUrl);
        }
    }
    
    /**
     * 收藏
     */
    private void collectionBn(){
        if (isLogin()){
            // The same app-wide queue as mVolley.
            RequestQueue rq = App.getInstance().getRequestQueue();
            String url = RequestParam.getJoinCollection(mActionId);
            rq.add(new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Per the inline comments, 1 means now favourited and 2 means unfavourited;
                    // any other status leaves the icon and label unchanged.
                    int status = ResponseParse.joinCollection(response, context);
                    if (status == 1){//收藏成功
                        showCollection(true);
                    }else if (status == 2){//取消收藏
                        showCollection(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.makeText("请求失败");
                }
            }));
        }
    }
    
    /**
     * 参加活动
     */
    private void joinBn(){
        if (isLogin()){
            // With state 0 the dialog gets the id and time groups and reports back through
            // mOrderActionListener; states 1 and 2 go to sign-in/sign-out, and 3 or any other
            // value does nothing.
            if (mSignUp == 0){//没有报名过，弹出报名对话框
                mDialog = new JoinActivityDialog(context,mActionId,mTimeList,mOrderActionListener);
                mDialog.show();
            }else if (mSignUp == 2 || mSignUp == 1){//和签到签退一样功能
                skipSign();
            }
        }
    }

    /**
     * 跳转至扫描签到/签退
     */
    private void skipSign(){
        // Devices with Bluetooth LE open the Bluetooth sign screen; others open the QR scanner
        // with argument 1.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){//判断当前手机是否支持蓝牙
            UIHelper.startSign(context, SignActivity.TYPE_BLUETOOTH,null);
            Log.i(TAG,"支持蓝牙设备");
        }else {
            UIHelper.startQrCode(context, 1);
        }
    }
    
    /**
     * 判断是否已登录，如果未登录，点击会提示先登录
     * @return 已登录为true，未登录为false
     */
    private boolean isLogin(){
        boolean flag = true;
        // A stored user id below 1 counts as logged out; the toast tells the user, and callers
        // skip their request.
        if (UserPreferenceUtil.getInstance().getLongValue("_uid") < 1){
            ToastUtil.makeText("您还未登录,请先登录");
            flag = false;
        }
        return flag;
    }
    
    /**
     * 是否收藏了活动
     */
    private void showCollection(boolean isLove){
        // Sets the heart icon and label for the favourite state.
        if (isLove){
            mCollectionIcon.setImageResource(R.drawable.detail_love_select);
            mCollectionTitle.setText(R.string.collect_success);
        }else if (!isLove){
            mCollectionIcon.setImageResource(R.drawable.detail_love);
            mCollectionTitle.setText(R.string.collect_cancel);
        }
    }
    
    /**
     * 活动的状态
     * @param status 1、2显示签到签退，3已经报名，0没有加入
     */
    private void actionStatus(int status){
        // Any status other than 0, 1, 2 or 3 leaves the button as it was.
        int lostFocus = ValuesUtil.getColor(R.color.focus_unable);//灰色,不可点击
        int getFocus = ValuesUtil.getColor(R.color.detail_my_join);//可以点击
        if (status == 0){//没有报名过，可以报名
            mJoinBn.setClickable(true);
            mJoinBn.setFocusable(true);
            mJoinActionTitle.setText(R.string.my_join);
            mJoinActionTitle.setTextColor(ValuesUtil.getColor(R.color.white));
            mJoinBn.setBackgroundColor(getFocus);
        }else if (status == 2 || status == 1){//有机会报名
            mJoinBn.setClickable(true);
            mJoinBn.setFocusable(true);
            mJoinActionTitle.setText(R.string.my_sign);//签到签退
            mJoinActionTitle.setTextColor(ValuesUtil.getColor(R.color.white));
            mJoinBn.setBackgroundColor(getFocus);
        }else if (status ==3){//已经报名过不能点击，显示报名成功
            mJoinBn.setFocusable(false);
            mJoinBn.setClickable(false);
            mJoinActionTitle.setText(R.string.my_sign_success);
            mJoinActionTitle.setTextColor(ValuesUtil.getColor(R.color.black));
            mJoinBn.setBackgroundColor(lostFocus);
        }
    }

    /**
     * 对活动做操作的监听，报名，取消报名等操作
     */
    private JoinActivityDialog.OrderActionListener mOrderActionListener = new JoinActivityDialog.OrderActionListener() {
        @Override
        public void getStatus(int status) {
            // A sign-up sets state 1 at once and then refetches, so the sign-up count and user
            // grid show the new entry; any other status resets to 0 with no refetch.
            if (status == 1){//报名
                mSignUp = 1;
                actionStatus(1);
                update();
            }else {//取消报名
                mSignUp = 0;
                actionStatus(0);
            }
        }
    };
    
    /**
     * 点击报名成功时更新数据
     */
    public void update(){
        // Same request as initLoad, but it leaves the loading and empty views alone: a non-zero
        // code is ignored and only a network error shows a toast.
        String url = RequestParam.getActivityDetail(mActionId,mActionResource);
        mVolley.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ActionDetail bean = ResponseParse.getActivityDetail(response);
                if (bean.getmCode() == 0){
                    showViewData(bean);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText("数据更新失败");
            }
        }));
    }

    private void hideFloatBn() {
        // Only acts while the button is visible; the scroll observer later brings it back from the
        // footer.
        if (mFloatBn.getVisibility() == View.VISIBLE) {
            FabTransformation.with(mFloatBn).transformTo(mFootView);
        }
    }

    @Override
    public void onBackPressed() {
        // While the floating button shows, Back folds it into the footer instead of leaving; once
        // it is hidden, Back closes the screen as usual.
        if (mFloatBn.getVisibility() == View.VISIBLE) {
            FabTransformation.with(mFloatBn).transformTo(mFootView);
        } else {
            super.onBackPressed();
        }
    }

    private void setScrollObserver() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Any scroll while the button is hidden turns the footer back into the button,
                // unless a reveal is already running.
                if (mFloatBn.getVisibility() != View.VISIBLE && !isTransforming) {
                    FabTransformation.with(mFloatBn)
                            .setListener(new FabTransformation.OnTransformListener() {
                                @Override
                                public void onStartTransform() {
                                    isTransforming = true;
                                }

                                @Override
                                public void onEndTransform() {
                                    isTransforming = false;
                                }
                            })
                            .transformFrom(mFootView);
                }

            }
        });
    }
}
