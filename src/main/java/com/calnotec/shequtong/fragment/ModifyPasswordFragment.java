/*
 * Lets the user change their password: the commit button reads three fields, checks them locally,
 * and posts a passing set to the server through the app-wide Volley queue. A loading dialog stays
 * up while the request runs, and both the success and error callbacks cancel it. The screen closes
 * only when the response parser reports success. The header's left control hides the keyboard and
 * then closes the screen.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.PostRequest;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.KeyboardUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.MyEditText;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener {

    private RequestQueue mVolley;
    /**
     * Created once in initData and reused for every submit. requestPassword shows it, and either
     * callback cancels it through cancelProgress.
     */
    private LoadingProgressDialog mDialog;
    private MyEditText mCurrentPassEdit;
    private MyEditText mNewPassEdit;
    private MyEditText mConfirmPassEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_modify_password, null);
        initView(view);
        // initData runs after initView, and both finish before the view is returned, so mVolley
        // and mDialog are set before any click can reach commit.
        initData();
        return view;
    }

    private void initView(View view) {
        TextView headLeft = (TextView) view.findViewById(R.id.head_left);
        TextView headTitle = (TextView) view.findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);

        headRight.setVisibility(View.GONE);
        headTitle.setText(R.string.setting_password);
        headLeft.setOnClickListener(this);

        mCurrentPassEdit = (MyEditText) view.findViewById(R.id.modify_current);
        mNewPassEdit = (MyEditText) view.findViewById(R.id.modify_new);
        mConfirmPassEdit = (MyEditText) view.findViewById(R.id.modify_confirm);

        Button commitBn = (Button) view.findViewById(R.id.modify_commit);
        commitBn.setOnClickListener(this);
    }

    private void initData() {
        mVolley = App.getInstance().getRequestQueue();
        mDialog = new LoadingProgressDialog(context, true, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_commit:
                commit();
                break;

            case R.id.head_left:
                hideKeyboard();
                finish();
                break;
        }
    }

    /** 提交修改密码 */
    private void commit() {
        // Each value is trimmed, so leading and trailing spaces count toward neither the match
        // check nor the length rule, and they are not sent.
        String currentPassword = mCurrentPassEdit.getText().toString().trim();
        String newPassword = mNewPassEdit.getText().toString().trim();
        String confirmPassword = mConfirmPassEdit.getText().toString().trim();

        // The checks run in a fixed order and stop at the first failure, with one toast: the empty
        // check, then new versus confirm, then length. For example "abc" typed in both new fields
        // passes the match check and fails the 6-character rule.
        if (Tools.isArrayEmpty(currentPassword, newPassword, confirmPassword)) {
            ToastUtil.makeText("填写内容不能为空");
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.makeText("新密码和确认密码输入的不一致");
        } else if (newPassword.length() < 6 || confirmPassword.length() < 6) {
            ToastUtil.makeText("密码至少6位");
        } else {
            requestPassword(currentPassword, newPassword);
        }
    }

    private void cancelProgress() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /** 修改密码 */
    private void requestPassword(String oldPassword, String newPassword) {
        // The dialog goes up and the keyboard goes down before the request is queued, so the
        // progress indicator covers the whole time the request is in flight.
        mDialog.show();
        hideKeyboard();

        String url = RequestParam.getModifyPassword();
        // 密码放在表单请求体里
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldpsw", oldPassword);
        params.put("newpsw", newPassword);
        StringRequest request = new PostRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgress();
                        // The parser decides success from the response body. On false the screen
                        // stays open with the fields kept, so the user can correct them and submit
                        // again.
                        if (ResponseParse.modifyPassword(response, context)) {
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgress();
                        // Any Volley error only shows a generic toast, and the entered values stay
                        // in place.
                        ToastUtil.makeText("请求失败");
                    }
                });
        mVolley.add(request);
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKb(context, mConfirmPassEdit);
    }
}
