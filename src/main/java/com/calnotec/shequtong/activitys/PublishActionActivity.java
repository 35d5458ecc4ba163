/*
 * Runs the screen for creating or editing a published event: cover image, theme, start, end and
 * registration-deadline times, participant limit, map location, order-time settings, a recommend
 * flag and a rich content panel with photos. onCreate builds the helper dialogs, wires the views,
 * and only then reads the intent so edit mode can prefill those views. Every photo action first
 * sets mCurrentPhotoType. onActivityResult then uses that type, together with the request code, to
 * decide whether the returned image becomes the cover (via a crop step), a new content photo or a
 * replacement. publishSubmit validates the fields in a fixed order, and postSend uploads
 * everything as one multipart POST.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.background.PublishContentWorker;
import com.calnotec.shequtong.bean.MyPublishedAction;
import com.calnotec.shequtong.dialog.AlbumDialog;
import com.calnotec.shequtong.dialog.ChoiceListDialog;
import com.calnotec.shequtong.dialog.DateTimeDialog;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.dialog.OrderActionDialog;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.AssetsUtil;
import com.calnotec.shequtong.utils.BitmapUtil;
import com.calnotec.shequtong.utils.CameraAlbum;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.DateStyle;
import com.calnotec.shequtong.utils.DateUtil;
import com.calnotec.shequtong.utils.MD5Util;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.widget.GoPhotoGridView;
import com.calnotec.shequtong.widget.GoPublishEditPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 发布购动
 */
public class PublishActionActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra keys read by getIntents: the create/edit mode, the event type, and a serialized
     * MyPublishedAction used to prefill the form in edit mode.
     */
    public static final String EXTRA_RESOURCE = "resource";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";

    /**
     * Request codes for the map picker and for ClipActivity; onActivityResult tells these results
     * apart from the CameraAlbum codes by request code alone.
     */
    private static final int MAP_REQUEST_CODE = 10;
    private static final int REQUEST_CODE_CROP = 301;

    /**
     * Values of EXTRA_RESOURCE; edit mode adds an "id" parameter to the request and opens the map
     * at the stored coordinates.
     */
    public static final int RESOURCE_CREATE = 0;
    public static final int RESOURCE_EDIT = 1;

    private GoPublishEditPanel mEditPanel;
    private EditText mTheme;
    private TextView mStartTime, mEndTime, mJoinEndTime, mAddress, mIsOrderTime;
    private DateTimeDialog mDateTimeDialog;
    private ImageView mCoverImg, mCameraImage, mAlbumImage, mDeleteImage;
    private TextView mCoverBn;
    private EditText mJoinNumEdit;
    private ToggleButton mToggleButton; // 推荐

    /**
     * Sent as "hd_type"; replaced by the EXTRA_TYPE extra, which also defaults to 1.
     */
    private int mActionType = 1;// 购动类型，默认=1
    private int mResourceType = RESOURCE_CREATE; // 0,新建购动。1，修改购动
    /**
     * Stay 0 until a map result arrives or edit mode parses them from the bean; posted as plain
     * strings.
     */
    private double mLatitude = 0, mLongitude = 0; // 纬度，经度
    /**
     * Mirrors the toggle state (1 checked, 0 not) and is posted as "allow_recommand".
     */
    private int mSwitch = 0; // 是否支持推荐
    /**
     * Passed into OrderActionDialog and posted as "orderTime"; stays null in create mode until
     * that dialog reports a result.
     */
    private String mOrderJson = null;
    /**
     * Last directory returned by the multi-choice picker, handed back to it on the next pick.
     */
    private String mDefaultImgDirPath = "";

    /**
     * Epoch milliseconds set by the date dialog or parsed in showEdit; 0 while unset, and compared
     * numerically in publishSubmit.
     */
    private long mStartDate, mEndDate, mJoinEndDate;
    private String mSite;
    /**
     * Holds either a local cropped file path or, in edit mode, the server value of hd_image; only
     * values not starting with "http" are uploaded as files.
     */
    private String mCoverPath; // 封面
    /**
     * Posted as "id" only in edit mode.
     */
    private int mActionId = 0;

    private CameraAlbum mAlbum;// 相机和相册工具类
    private AsyncImageLoader mAsyncImageLoader; // 封面显示异步加载

    private ChoiceListDialog mPhotoEditDialog; // 编辑照片
    /**
     * Decides how onActivityResult uses a returned image, so each entry point sets it before
     * launching the camera or album.
     */
    private static final int PHOTO_TYPE_COVER = 1, PHOTO_TYPE_CONTENT_ADD = 2,
            PHOTO_TYPE_CONTENT_REPLACE = 3;
    private int mCurrentPhotoType = PHOTO_TYPE_COVER; // 当前添加或替换照片类型

    /**
     * Grid and position of the last tapped content photo, read later by replace and delete.
     */
    private GoPhotoGridView mCurrentOnClickPhotoGridView = null;
    private int mCurrentOnClickPhotoPosition = 0;

    /**
     * 1 for start, 2 for end, 3 for registration deadline; tells the shared date dialog's listener
     * which field to fill.
     */
    private int mCurrentSelect; // 当前选择开始或者结束日历

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_action);

        // initView must run before getIntents, because showEdit and initContent write into the
        // views it looks up.
        initSystemBar();
        init();
        initView();
        getIntents();
    }

    /**
     * Only items whose view has no tag open the edit dialog; the grid and position are stored
     * first because the dialog's callbacks read them later.
     */
    private AdapterView.OnItemClickListener mPhotoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (view.getTag() == null) {
                mCurrentOnClickPhotoGridView = (GoPhotoGridView) parent;
                mCurrentOnClickPhotoPosition = position;
                editPhoto();
            }

        }
    };

    /**
     * 初始化
     */
    public void init() {
        // 时间设置器
        mDateTimeDialog = new DateTimeDialog(context, true, mDateTimeListener);

        // Camera/album helper; its results arrive in onActivityResult under the CameraAlbum
        // request codes.
        mAlbum = new CameraAlbum(this);
        mAsyncImageLoader = new AsyncImageLoader();
    }

    /**
     * 初始化设置
     */
    public void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        Button headPublish = (Button) findViewById(R.id.head_right_bn);

        headLeft.setOnClickListener(this);
        headPublish.setOnClickListener(this);

        headTitle.setText(R.string.publish_action);

        TextView protocolText = (TextView) findViewById(R.id.protocol_text);
        // Loads an HTML string from the assets properties by key and renders it with
        // Html.fromHtml.
        String protocol = AssetsUtil.getHtmlProperties("protrol");
        protocolText.setText(Html.fromHtml(protocol));

        mCoverImg = (ImageView) findViewById(R.id.action_cover_bg);
        mCoverBn = (TextView) findViewById(R.id.action_cover_bn);

        mTheme = (EditText) findViewById(R.id.action_theme);
        mStartTime = (TextView) findViewById(R.id.action_start_time);
        mEndTime = (TextView) findViewById(R.id.action_end_time);
        mJoinEndTime = (TextView) findViewById(R.id.action_join_end);
        mJoinNumEdit = (EditText) findViewById(R.id.action_join_num);
        mAddress = (TextView) findViewById(R.id.action_join_address);

        ScrollView scrollView = (ScrollView) findViewById(R.id.action_scrollView);
        mEditPanel = (GoPublishEditPanel) findViewById(R.id.action_edit_panel); //内容编辑面板

        mCameraImage = (ImageView) findViewById(R.id.action_camera); //拍照的图像
        mAlbumImage = (ImageView) findViewById(R.id.action_album);//相册的图像
        mDeleteImage = (ImageView) findViewById(R.id.action_delete);//删除的图像

        mIsOrderTime = (TextView) findViewById(R.id.action_is_order);
        mToggleButton = (ToggleButton) findViewById(R.id.action_recomend);

        mCoverBn.setOnClickListener(this);
        mCameraImage.setOnClickListener(this);
        mAlbumImage.setOnClickListener(this);
        mDeleteImage.setOnClickListener(this);
        mToggleButton.setOnCheckedChangeListener(this);

        LinearLayout start = (LinearLayout) findViewById(R.id.temp_start_time);
        LinearLayout end = (LinearLayout) findViewById(R.id.temp_end_time);
        LinearLayout join = (LinearLayout) findViewById(R.id.temp_join_end_time);
        LinearLayout rl_address = (LinearLayout) findViewById(R.id.temp_join_address);
        RelativeLayout rl_orderTime = (RelativeLayout) findViewById(R.id.temp_order_time);
        start.setOnClickListener(this);
        end.setOnClickListener(this);
        join.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_orderTime.setOnClickListener(this);

        mEditPanel.setEditType(GoPublishEditPanel.EDIT_TYPE_ACTIVITY);
        mEditPanel.setScrollView(scrollView);
        // The camera and album buttons start hidden and appear only while the content panel has
        // focus.
        showAlbum(false);
        mEditPanel.setPhotoClickListener(mPhotoClickListener);
        mEditPanel
                .setOnPanelFocusChangeListener(new GoPublishEditPanel.OnPanelFocusChangeListener() {
                    @Override
                    public void onFocusChange(boolean hasFocus) {
                        if (hasFocus) {
                            showAlbum(true);
                        } else {
                            showAlbum(false);
                        }
                    }
                });

    }

    /**
     * 隐藏或者显示相册选择
     *
     * @param value true 显示，false隐藏
     */
    private void showAlbum(boolean value) {
        // Disabling as well as hiding keeps the buttons from reacting while they are not shown.
        if (value) {
            mCameraImage.setEnabled(true);
            mAlbumImage.setEnabled(true);

            mCameraImage.setVisibility(View.VISIBLE);
            mAlbumImage.setVisibility(View.VISIBLE);

        } else {
            mCameraImage.setEnabled(false);
            mAlbumImage.setEnabled(false);

            mCameraImage.setVisibility(View.GONE);
            mAlbumImage.setVisibility(View.GONE);

        }
    }

    /**
     * 编辑照片
     */
    private void editPhoto() {

        // The dialog is created once and reused; its listener reads the stored grid and position
        // when clicked, so it always acts on the latest tapped photo.
        if (null == mPhotoEditDialog) {
            List<String> operateList = new ArrayList<String>();
            operateList.add(getResources().getString(R.string.camera));
            operateList.add(getResources().getString(R.string.album));
            operateList.add(getResources().getString(R.string.delete));
            mPhotoEditDialog = new ChoiceListDialog(context, operateList,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // 操作为替换照片
                            mCurrentPhotoType = PHOTO_TYPE_CONTENT_REPLACE;

                            // Camera and album results return through onActivityResult as
                            // replacements, while delete removes the photo from the panel at once.
                            if (position == 0) {
                                // 拍摄本地照片
                                mPhotoEditDialog.cancel();
                                mAlbum.camera();
                            } else if (position == 1) {
                                // 本地相册
                                mPhotoEditDialog.cancel();
                                mAlbum.album();
                            } else if (position == 2) {
                                // 删除
                                mPhotoEditDialog.cancel();
                                mEditPanel.deletePhoto(mCurrentOnClickPhotoGridView,
                                        mCurrentOnClickPhotoPosition);
                            }
                        }
                    });
            mPhotoEditDialog.setCanceledOnTouchOutside(true);
        }
        mPhotoEditDialog.show();
    }

    /**
     * 获取intent
     */
    private void getIntents() {
        Intent intent = getIntent();
        // Missing extras fall back to type 1 and create mode.
        mActionType = intent.getIntExtra(EXTRA_TYPE, 1);
        mResourceType = intent.getIntExtra(EXTRA_RESOURCE, RESOURCE_CREATE);
        MyPublishedAction bean = (MyPublishedAction) intent.getSerializableExtra(EXTRA_DATA);

        // Edit mode also needs a non-null bean; otherwise the panel starts with empty content.
        if (mResourceType == RESOURCE_EDIT && bean != null) {
            // 如果是编辑的话
            showEdit(bean);
        } else {
            // 新建
            mEditPanel.initContent(null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left: // 头部左边按钮
                finish();
                break;

            case R.id.head_right_bn: // 头部右边发布按钮
                publishSubmit();
                break;

            case R.id.action_cover_bn: // 添加封面
                coverBn();
                break;

            case R.id.temp_start_time: // 活动开始时间
                // All three date rows share one dialog; mCurrentSelect is set just before showing
                // it so onSelectDate knows which field to fill.
                mCurrentSelect = 1;
                mDateTimeDialog.show();
                break;

            case R.id.temp_end_time: // 活动结束时间
                mCurrentSelect = 2;
                mDateTimeDialog.show();
                break;

            case R.id.temp_join_end_time: // 报名截止
                mCurrentSelect = 3;
                mDateTimeDialog.show();
                break;
            case R.id.temp_join_address: // 活动地址
                // In edit mode the map opens at the coordinates loaded from the bean; otherwise it
                // is opened without coordinates.
                if (mResourceType == RESOURCE_EDIT) {
                    // 地图选择地址
                    UIHelper.startMapLocation(this, MAP_REQUEST_CODE,
                            mLatitude, mLongitude);
                } else {
                    UIHelper.startMapLocation(this, MAP_REQUEST_CODE);
                }
                break;

            case R.id.action_camera: // 拍照
                // Camera results in add mode go to addPhotoPath, and multi-choice album results go
                // to addPhotoList.
                mCurrentPhotoType = PHOTO_TYPE_CONTENT_ADD;
                mAlbum.camera();
                break;

            case R.id.action_album: // 相册
                mCurrentPhotoType = PHOTO_TYPE_CONTENT_ADD;
                mAlbum.albumMultiChoice(mDefaultImgDirPath, PhotoPickDetailActivity.EXTRA_VALUE_SOURCE_PUBLISH);
                break;

            case R.id.action_delete: // 删除
                mEditPanel.clearDay();
                break;

            case R.id.temp_order_time: // 支持下单时间
                orderTime();
                break;

            default:
                break;
        }

    }

    /**
     * 上传封面
     */
    private void coverBn() {
        // Setting the cover type before the dialog makes camera and album results go through
        // cropCover instead of the content panel.
        mCurrentPhotoType = PHOTO_TYPE_COVER;

        AlbumDialog dialog = new AlbumDialog(context, mAlbumListener);
        dialog.show();
    }

    private AlbumDialog.AlbumListener mAlbumListener = new AlbumDialog.AlbumListener() {

        @Override
        public void camera() {
            mAlbum.camera();
        }

        @Override
        public void album() {
            mAlbum.album();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving all fields and the pending photo type
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        List<String> list = null;
        // A map result stores the coordinates and address, then returns early so it never reaches
        // the photo handling below.
        if (requestCode == MAP_REQUEST_CODE) {
            // 获取地图选择的位置坐标
            mLatitude = data.getDoubleExtra("latitude", 0);
            mLongitude = data.getDoubleExtra("longitude", 0);
            mSite = data.getStringExtra("address");

            Log.i("lwl", "纬度=" + mLatitude + ";经度=" + mLongitude + ";地址=" + mSite);
            // An empty address keeps the current label text.
            if (!Tools.isEmpty(mSite)) {
                mAddress.setText(mSite);
            }
            return;
        } else if (requestCode == CameraAlbum.CAMERA_PHOTO_CODE) {
            // 相机
            path = mAlbum.getPath();
            if (Tools.isEmpty(path)) {
                ToastUtil.makeText(R.string.empty_image);
                return;
            }
        } else if (requestCode == CameraAlbum.ALBUM_PHOTO_CODE) {
            // 相册
            path = CameraAlbum.getPhotoUrl(context, data);
            if (Tools.isEmpty(path)) {
                ToastUtil.makeText(R.string.empty_image);
                return;
            }
        } else if (requestCode == CameraAlbum.ALBUM_MULTI_CHOICE) {
            // 批量相册
            list = data.getStringArrayListExtra("list");
            // Saved before the emptiness check, so the picker reopens in the same directory even
            // when nothing was chosen.
            mDefaultImgDirPath = data.getStringExtra("extra_key_default_dir");
            if (null == list || list.size() < 1) {
                ToastUtil.makeText(R.string.empty_image);
                return;
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // 封面剪切
            if (null != data && null != data.getData()) {
                // The cropped image's path comes from the result's data URI.
                path = data.getData().getPath();
            }
            if (Tools.isEmpty(path)) {
                ToastUtil.makeText("亲，内存不足，请重启应用再尝试");
                return;
            }
        }


        // Second stage, picked by photo type. For example, a cover taken with the camera arrives
        // as CAMERA_PHOTO_CODE and is sent to cropCover; the crop result then arrives as
        // REQUEST_CODE_CROP and becomes the cover.
        switch (mCurrentPhotoType) {
            case PHOTO_TYPE_COVER:
                if (requestCode == CameraAlbum.CAMERA_PHOTO_CODE) {
                    cropCover(path);
                } else if (requestCode == CameraAlbum.ALBUM_PHOTO_CODE) {
                    cropCover(path);
                } else if (requestCode == REQUEST_CODE_CROP) {
                    Bitmap bitmap = null;
                    // On OutOfMemoryError the decode is retried once after System.gc(); if that
                    // also fails, the break leaves the old cover in place.
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                    } catch (OutOfMemoryError e) {
                        try {
                            System.gc();
                            bitmap = BitmapFactory.decodeFile(path);
                        } catch(OutOfMemoryError outOfMemoryError) {
                            ToastUtil.makeText("亲，内存不足，请重启应用再尝试");
                            break;
                        }
                    }
                    // The previous cover path is handed to PublishContentWorker.deletePhoto before
                    // mCoverPath takes the new cropped path.
                    PublishContentWorker.getInstance().deletePhoto(mCoverPath);
                    mCoverPath = path;
                    mCoverImg.setImageBitmap(bitmap);
                    mCoverBn.setText("");
                }

                break;


            case PHOTO_TYPE_CONTENT_ADD:
                if (requestCode == CameraAlbum.CAMERA_PHOTO_CODE) {
                    // 拍照
                    path = BitmapUtil.getSaveImage(path).getAbsolutePath();
                    mEditPanel.addPhotoPath(path);
                } else if (requestCode == CameraAlbum.ALBUM_MULTI_CHOICE) {
                    // 批量添加
                    mEditPanel.addPhotoList(list);
                }
                break;

            case PHOTO_TYPE_CONTENT_REPLACE:
                // Camera and album replacements are both converted through getSaveImage before
                // they take the tapped position.
                path = BitmapUtil.getSaveImage(path).getAbsolutePath();
                mEditPanel.replacePhoto(mCurrentOnClickPhotoGridView,
                        mCurrentOnClickPhotoPosition, path);
                break;

            default:
                break;
        }

    }
    /**
     * 封面剪切
     */
    private void cropCover(String picPath) {
        // ClipActivity receives the picture path, and its result returns under REQUEST_CODE_CROP.
        Intent intent = new Intent(context, ClipActivity.class);
        intent.putExtra("extra_key_pic_path", picPath);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * 发布购动
     */
    public void publishSubmit() {
        String theme = mTheme.getText().toString().trim();
        String start = mStartTime.getText().toString().trim();
        String end = mEndTime.getText().toString().trim();
        String join = mJoinEndTime.getText().toString().trim();
        String num = mJoinNumEdit.getText().toString().trim();
        String address = mAddress.getText().toString().trim();
        // Serialized panel content; hasContent checks it for text or picture markers.
        String content = mEditPanel.getData();
        int number = 0;

        // Checks run in order; the first failure shows a toast and returns without sending
        // anything.
        if (Tools.isEmpty(mCoverPath)) {
            ToastUtil.makeText("请选择封面图片");
            return;
        }

        if (Tools.isEmpty(theme)) {
            ToastUtil.makeText("请输入活动主题");
            return;
        }

        if (Tools.isEmpty(start)) {
            ToastUtil.makeText("请输入开始时间");
            return;
        }

        if (Tools.isEmpty(end)) {
            ToastUtil.makeText("请输入结束时间");
            return;
        }

        // Compares milliseconds, not text: a start of 10:00 and an end of 10:00 are equal and
        // rejected.
        if (mEndDate <= mStartDate) {
            ToastUtil.makeText("结束时间必须大于开始时间");
            return;
        }

        // The deadline must be strictly before the end. When the deadline is still unset it is 0
        // and passes here, so the empty check further down catches it.
        if (mJoinEndDate >= mEndDate) {
            ToastUtil.makeText("报名截止必须在结束时间之前");
            return;
        }

        if (Tools.isEmpty(num)) {
            ToastUtil.makeText("请输入报名人数");
            return;
        } else {
            // When isNumber rejects the text, number stays 0 and the at-least-one check below
            // rejects it.
            if (Tools.isNumber(num)) {//当num不为数字时会抛出异常
                number = Integer.parseInt(num);
            }
            if (number < 1) {
                ToastUtil.makeText("报名人数至少1位");
                return;
            }
        }

        if (Tools.isEmpty(join)) {
            ToastUtil.makeText("请输入报名截止");
            return;
        }

        if (Tools.isEmpty(address)) {
            ToastUtil.makeText("请输入活动地址");
            return;
        }
        if (!hasContent(content)) {
            ToastUtil.makeText("请输入活动内容！");
            return;
        }

        postSend(theme, address, content, start, end, join, number);//提交到服务器
    }

    /**
     * 判断是否有内容
     *
     * @param content
     * @return true，有内容，false无内容
     */
    private boolean hasContent(String content) {
        // Counts as content only if the serialized panel holds at least one text or picture
        // element.
        if (content.contains("<text>") || content.contains("<pic>")) {
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only updates the flag that is posted later; nothing is sent when the toggle changes.
        if (isChecked) {
            mSwitch = 1;
        } else {
            mSwitch = 0;
        }
    }

    /**
     * 支持下单时间
     */
    private void orderTime() {
        // The dialog receives the current JSON, which may still be null in create mode.
        OrderActionDialog dialog = new OrderActionDialog(context, mOrderJson, mOrderTimeListener);
        dialog.show();
    }
    private OrderActionDialog.OrderTimeListener mOrderTimeListener = new OrderActionDialog.OrderTimeListener() {

        @Override
        public void onResult(String json, boolean isOrderTime) {
            // The JSON is stored whether or not order time is enabled; the flag only switches the
            // label's visibility.
            mOrderJson = json;
            if (isOrderTime) {
                mIsOrderTime.setVisibility(View.VISIBLE);
            } else {
                mIsOrderTime.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 提交发布或者编辑
     */
    private void postSend(String theme, String address, String content,
                          String start, String end, String join, int number) {
        // 提交数据
        final LoadingProgressDialog dialog = new LoadingProgressDialog(context, true, true);
        // The session token is read from preferences and posted as "token".
        String token = UserPreferenceUtil.getInstance().getValue("_token");
        try {
            // The dialog is shown before the params are built, so the catch block below can
            // dismiss it if building them throws.
            dialog.show();

            AjaxParams params = new AjaxParams();
            // Create and edit share the action "ahd_create"; only the presence of "id" tells them
            // apart.
            if (mResourceType == RESOURCE_EDIT) {
                // 如果是编辑模式
                params.put("id", "" + mActionId);
            }
            params.put("action", "ahd_create");
            params.put("token", token);
            params.put("name", theme);
            params.put("hd_type", mActionType + "");
            params.put("latitude", mLatitude + "");
            params.put("longitude", mLongitude + "");
            params.put("address", address);
            params.put("starttime", start);
            params.put("endtime", end);
            params.put("reg_endtime", join);
            params.put("allow_recommand", mSwitch + "");
            params.put("max_num", number + "");
            params.put("orderTime", mOrderJson);

            // A remote cover from edit mode starts with "http" and is not sent again; only a local
            // file is attached.
            if (!Tools.isEmpty(mCoverPath) && !mCoverPath.startsWith("http")) {
                // 封面图片
                params.put("hd_image", new File(mCoverPath));
            }

            // 获取所有内容图片
            List<String> list = mEditPanel.getAllPhoto();
            // Each local photo that exists on disk is keyed by the MD5 of its path. Every
            // occurrence of the path in content is replaced by that key, and the file is attached
            // under the same key. For example, "/x/a.jpg" in content becomes its MD5 string, and a
            // parameter with that name carries the file. Remote and missing paths stay unchanged.
            if (null != list && !list.isEmpty()) {
                for (String path : list) {
                    if (!Tools.isEmpty(path) && !path.startsWith("http")) {
                        File file = new File(path);
                        if (file.exists()) {

                            // 获取MD5，键值对的键
                            String key = MD5Util.getMD5(path);

                            // 更改内容
                            content = content.replace(path, key);

                            // 添加对象到请求
                            params.put(key, file);
                        }
                    }
                }
            }
            // Added only after all path-to-key replacements so the server gets the rewritten
            // content.
            params.put("content", content);

            String url = Const.HOST_URL_API;
            FinalHttp fh = new FinalHttp();
            // The post is asynchronous; each callback dismisses the loading dialog before
            // reporting.
            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    dialog.dismiss();
                    ToastUtil.makeText("发布失败");
                }

                @Override
                public void onSuccess(String t) {
                    dialog.dismiss();
                    // The screen closes only when ResponseParse.myPublish accepts the response;
                    // otherwise the user stays on the filled form.
                    if (ResponseParse.myPublish(t, context)) {
                        finish();
                    }
                }

            });
        } catch (Exception e) {
            dialog.dismiss();
            ToastUtil.makeText("发布失败");
        }
    }

    /**
     * 日期选择监听
     */
    DateTimeDialog.DateTimeListener mDateTimeListener = new DateTimeDialog.DateTimeListener() {

        @Override
        public void onSelectDate(Date date) {
            // A null date, or an mCurrentSelect outside 1 to 3, leaves every field unchanged.
            if (date != null) {
                // The label shows the formatted text, while the matching millisecond field holds
                // the value that publishSubmit compares.
                String dateStr = DateUtil.toString(date,
                        DateStyle.YYYY_MM_DD_HH_MM);
                if (mCurrentSelect == 1) {
                    mStartTime.setText(dateStr);
                    mStartDate = date.getTime();
                } else if (mCurrentSelect == 2) {
                    mEndTime.setText(dateStr);
                    mEndDate = date.getTime();
                } else if (mCurrentSelect == 3) {
                    mJoinEndTime.setText(dateStr);
                    mJoinEndDate = date.getTime();
                }
            }
        }

    };

    /**
     * 编辑购动配置
     */
    private void showEdit(MyPublishedAction bean) {
        // Null or empty bean values become empty strings so the views never show null.
        String theme = Tools.isEmpty(bean.getName())?"":bean.getName();//主题
        String start = Tools.isEmpty(bean.getStarttime())?"":bean.getStarttime();//开始时间
        String end = Tools.isEmpty(bean.getEndtime())?"":bean.getEndtime();//结束时间
        String join = Tools.isEmpty(bean.getReg_endtime())?"":bean.getReg_endtime();//报名截止时间
        String address = Tools
                .isEmpty(bean.getAddress()) ? "" : bean.getAddress();
        mOrderJson = bean.getOrderTime();//可支持的日期
        mActionId = bean.getId();//id
        // May hold a remote URL; postSend skips values starting with "http", so an unchanged cover
        // is not uploaded again.
        mCoverPath = Tools.isEmpty(bean.getHd_image()) ? ""
                : bean.getHd_image();

        mTheme.setText(theme);
        mStartTime.setText(start);
        mEndTime.setText(end);
        mJoinEndTime.setText(join);
        mAddress.setText(address);
        mEditPanel.initContent(bean.getContent());

        // A stored cover is loaded asynchronously and the button label cleared; otherwise the
        // add-cover prompt is shown.
        if (!Tools.isEmpty(mCoverPath)) {
            mAsyncImageLoader.displayImage(mCoverPath, mCoverImg);
            mCoverBn.setText("");
        } else {
            mCoverBn.setText(R.string.add_cover);
        }
        // 解析
        mStartDate = DateUtil.getTimeStampByString(start, "yyyy-MM-dd HH:mm:ss");
        mEndDate = DateUtil.getTimeStampByString(end, "yyyy-MM-dd HH:mm:ss");
        mJoinEndDate = DateUtil.getTimeStampByString(join, "yyyy-MM-dd HH:mm:ss");

        if (bean.getAllow_recommand() == 1) {
            mToggleButton.setChecked(true);
        } else {
            mToggleButton.setChecked(false);
        }
        // A limit of 0 or less leaves the field blank, so the user must enter one before
        // publishing.
        if (bean.getMax_num() > 0) {
            mJoinNumEdit.setText(bean.getMax_num() + "");
        }

        // Latitude is parsed first, so if the longitude text fails to parse, the new latitude is
        // kept and the longitude stays at its previous value.
        try {
            mLatitude = Tools.isEmpty(bean.getLatitude()) ? 0 : Double
                    .parseDouble(bean.getLatitude());
            mLongitude = Tools.isEmpty(bean.getLongitude()) ? 0 : Double
                    .parseDouble(bean.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
