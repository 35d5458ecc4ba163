/*
 * Lets the user edit one profile field picked by an int from the launching intent, then sends the
 * new value to the server and hands the result back to the caller. onCreate reads the extras,
 * finds the views and shows one of two editors: the introduction box for TYPE_INTRODUCT, or a
 * single field whose input type depends on phone, email or other. Tapping the header's save area
 * runs commitBn, which validates the input and rejects an unchanged value before request sends it
 * with Volley. When the reply parses to a non-null PersonalInfo, back returns RESULT_OK with the
 * field type and that bean, and finishes.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.PersonalInfo;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MyEditText;

/**
 * 个人信息修改
 */
public class InfoFieldModifyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys used both ways: on the way in EXTRA_TITLE holds the header title, while on
     * the way out back stores the updated PersonalInfo under that same key next to the field type.
     */
    public static final String EXTRA_FIELD     = "field";
    public static final String EXTRA_TITLE     = "title";
    public static final String EXTRA_CONTENT   = "content";
    
    /**
     * Field type codes carried in EXTRA_FIELD. Only INTRODUCT, PHONE and EMAIL get special
     * handling in showView and commitBn; any other value, including the default 0 when the extra
     * is absent, gets the plain text editor with only an empty check.
     */
    public static final int TYPE_NICKNAME  = 1;
    public static final int TYPE_INTRODUCT = 2;
    public static final int TYPE_PHONE     = 3;
    public static final int TYPE_EMAIL     = 4;
    public static final int TYPE_AVATAR    = 5;
    public static final int TYPE_COMMUNITY = 6;
    public static final int TYPE_SEX       = 7;
    
    /**
     * Upper bound on the trimmed introduction length, checked in commitBn, so 70 characters pass
     * and 71 are rejected.
     */
    public static final int INTRODUCT_LENGTH   = 70;
    
    private String mTitle = "";
    private EditText mIntroductEdit;
    private MyEditText mFieldEdit;
    private int mType;
    private LoadingProgressDialog mDialog;
    /**
     * Original value of the field, used to prefill the editor and to refuse a save that changes
     * nothing.
     */
    private String mContent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_field);
        
        // Order matters: initHeadView sets the title from mTitle, so extras are read first, and
        // showView needs the editors that initView looks up.
        initSystemBar();
        getIntents();
        initView();
        showView();
        
    }
    
    private void getIntents() {
        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_FIELD, 0);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mContent = intent.getStringExtra(EXTRA_CONTENT);
        // Title and content fall back to "" whenever Tools.isEmpty reports them empty, so the
        // later length call and the hint concatenation work on a string.
        mTitle = Tools.isEmpty(mTitle)?"" : mTitle;
        mContent = Tools.isEmpty(mContent)?"" : mContent;
    }
    
    private void initView() {
        initHeadView();
        mIntroductEdit = (EditText) findViewById(R.id.edit_introduct);
        mFieldEdit = (MyEditText) findViewById(R.id.edit_field);
        mDialog = new LoadingProgressDialog(context, true, true);
    }
    
    /**
     * 初始化头部View
     */
    private void initHeadView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        Button headRightBn = (Button) findViewById(R.id.head_right_bn);
        TextView headRightText = (TextView) findViewById(R.id.head_right_text);
        
        // The header's right side shows a save label instead of the button, and the whole
        // head_right layout is the click target, so onClick sees that id.
        headRightBn.setVisibility(View.GONE);
        headRightText.setText(R.string.save);
        headRightText.setTextColor(ValuesUtil.getColor(R.color.white));
        headRightText.setVisibility(View.VISIBLE);
        
        headLeft.setText(R.string.back);
        headTitle.setText(mTitle);
        
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }
    
    private void showView() {
        // The cursor goes after the prefilled text, e.g. content "abc" gives index 3.
        int index = mContent.length();
        if(mType == TYPE_INTRODUCT) {
            mIntroductEdit.setVisibility(View.VISIBLE);
            mFieldEdit.setVisibility(View.GONE);
            mIntroductEdit.setText(mContent);
            mIntroductEdit.setSelection(index);
        } else {
            String prefix = ValuesUtil.getString(R.string.hint_input_prefix);
            // The hint is the shared input prefix followed by the field's title.
            String hint = prefix + mTitle;
            mIntroductEdit.setVisibility(View.GONE);
            mFieldEdit.setVisibility(View.VISIBLE);
            mFieldEdit.setHint(hint);
            mFieldEdit.setText(mContent);
            mFieldEdit.setSelection(index);
            if(mType == TYPE_PHONE) {
                mFieldEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if(mType == TYPE_EMAIL){
                // Text class combined with the email variation, so the keyboard suits an address.
                mFieldEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                mFieldEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_left:
            finish();
            break;
        case R.id.head_right:
            commitBn();
            break;
        }
    }
    
    private void commitBn() {
        // Input is trimmed before every check, so "   " counts as empty. Rejected cases each show
        // a toast and return without a request: empty, an introduction over INTRODUCT_LENGTH, a
        // phone or email that Tools rejects, or a value equal to mContent.
        String content = "";
        if(mType == TYPE_INTRODUCT) {
            content = mIntroductEdit.getText().toString().trim();
            if(Tools.isEmpty(content)) {
                ToastUtil.makeText("请输入内容");
                return;
            }
            if(content.length() > INTRODUCT_LENGTH){
                ToastUtil.makeText("请输入内容长度必须在70以后");
                return;
            }
        } else {
            content = mFieldEdit.getText().toString().trim();
            if(Tools.isEmpty(content)) {
                ToastUtil.makeText("请输入内容");
                return;
            }
            if(mType == TYPE_PHONE) {
                if(!Tools.isPhone(content)) {
                    ToastUtil.makeText("请输入正确的手机号");
                    return;
                }
            } else if(mType == TYPE_EMAIL) {
                if(!Tools.isEmail(content)){
                    ToastUtil.makeText("请输入正确的邮箱");
                    return;
                }
            }
        }
        if(Tools.isEmpty(content)) {
            ToastUtil.makeText("请输入内容");
            return;
        }
        // Trimmed input is compared with the untrimmed original, so an original "abc " and an
        // input "abc" count as a change and are sent.
        if(content.equals(mContent)) {
            ToastUtil.makeText("没有修改过内容");
            return;
        }
        request(content);
    }
    
    private void request(String content) {
        // The dialog shows until either callback cancels it. The URL is built from the value and
        // the field type, and the request joins the app-wide queue from App.
        mDialog.show();
        String url = RequestParam.getInfoField(content, mType);
        RequestQueue rq = App.getInstance().getRequestQueue();
        rq.add(new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cancelProgress();
                PersonalInfo bean = ResponseParse.userModify(response, context);
                // A null parse result leaves this screen open so the user can try again.
                if(bean != null) {
                    back(bean);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgress();
                ToastUtil.makeText("请求失败");
            }
        }));
    }
    
    private void cancelProgress(){
        if(mDialog != null){
            mDialog.cancel();
        }
    }
    
    /**
     * 返回数据
     * @param content 返回的内容
     */
    private void back(PersonalInfo content) {
        // The caller gets the field type back, so it can tell which field changed.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FIELD, mType);
        intent.putExtra(EXTRA_TITLE, content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
