/*
 * Collects feedback text and a phone number, checks them, and posts them to the API host. commitBn
 * validates the input and calls request, which shows the loading dialog and sends the form with
 * FinalHttp. Both the success and the failure callbacks close the dialog, and the screen closes
 * only when ResponseParse.feedBack accepts the reply. In the header, the left text goes back and
 * the right area submits.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MyEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private LoadingProgressDialog mDialog;
    private EditText mContentEdit;
    private MyEditText mPhoneEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initSystemBar();
        initView();
    }

    private void initView() {
        initHeadView();
        mContentEdit = (EditText) findViewById(R.id.edit_feed);
        mPhoneEdit = (MyEditText) findViewById(R.id.edit_phone);
        // Created here so request can call show without a null check, since onCreate runs before
        // any click.
        mDialog = new LoadingProgressDialog(context, true, true);
    }

    private void initHeadView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        Button headRightBn = (Button) findViewById(R.id.head_right_bn);
        TextView headRightText = (TextView) findViewById(R.id.head_right_text);
        headRightBn.setVisibility(View.GONE);
        // The right header button is hidden and its text label shows the commit word instead;
        // clicks are caught on the enclosing head_right layout.
        headRightText.setText(R.string.commit);
        headRightText.setTextColor(ValuesUtil.getColor(R.color.white));
        headRightText.setVisibility(View.VISIBLE);
        headTitle.setText(R.string.feedback);
        headLeft.setText(R.string.me);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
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
            default:
                break;
        }
    }

    private void commitBn() {
        // Both inputs are trimmed, so input made only of whitespace counts as empty.
        String content = mContentEdit.getText().toString().trim();
        String phone = mPhoneEdit.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty content, then empty
        // phone, then a phone Tools.isPhone rejects. Example: empty content with a malformed phone
        // reports only the missing content.
        if (Tools.isEmpty(content)) {
            ToastUtil.makeText("请输入反馈内容");
        } else if (Tools.isEmpty(phone)) {
            ToastUtil.makeText("请输入手机号");
        } else if (!Tools.isPhone(phone)) {
            ToastUtil.makeText("请输入正确的手机号");
        } else {
            request(content, phone);
        }
    }

    private void cancelProgress() {
        // Called from both HTTP callbacks to close the loading dialog.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    private void request(String content, String phone) {
        mDialog.show();
        // RequestParam.getFeedback builds the form fields; the target is the shared endpoint
        // Const.HOST_URL_API.
        AjaxParams params = RequestParam.getFeedback(content, phone);
        String url = Const.HOST_URL_API;
        FinalHttp fh = new FinalHttp();
        fh.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                cancelProgress();
                // A reply that ResponseParse.feedBack rejects keeps the screen open with the typed
                // input, so the user can submit again.
                if (ResponseParse.feedBack(s)) {
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cancelProgress();
                // Network or HTTP errors close the dialog and show a generic toast; the input
                // stays for another try.
                ToastUtil.makeText("请求异常");
            }
        });
    }


}
