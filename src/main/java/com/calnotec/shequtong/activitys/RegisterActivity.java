/*
 * Registration screen that signs up a username and password and, on success, logs in at once with
 * the same credentials. register URL-encodes the username into the query string and sends the
 * password as a POST field through the app's Volley queue. The signup callback then queues the
 * login request. When the login returns state "1", the profile is saved to UserPreferenceUtil, the
 * main screen is opened at mTabId and this screen finishes. Network errors, JSON errors and
 * rejected states are reported as toasts.
 */
package com.calnotec.shequtong.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.LoginInfo;
import com.calnotec.shequtong.bean.Personal_Info;
import com.calnotec.shequtong.request.PostRequest;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.JsonUtils;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_register_back;
    private EditText edt_register_account;
    private EditText edt_register_password;
    private Button btn_register_commit;

    /**
     * Tab the main screen opens on after a successful login; it is always MainActivity.TAB_PERSON.
     */
    private int mTabId = MainActivity.TAB_PERSON;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    public void initData() {

    }

    /**
     * Both clickable views share this activity as their listener, and onClick tells them apart by
     * view id.
     */
    public void initView() {
        tv_register_back = (TextView) findViewById(R.id.tv_register_back);
        edt_register_account = (EditText) findViewById(R.id.edt_register_account);
        edt_register_password = (EditText) findViewById(R.id.edt_register_password);
        btn_register_commit = (Button) findViewById(R.id.btn_register_commit);

        tv_register_back.setOnClickListener(this);
        btn_register_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_back://返回登陆界面
                finish();
                break;

            case R.id.btn_register_commit:
                register();
                break;
        }
    }

    /**
     * Both fields must be non-empty. Only the username is URL-encoded with UTF-8, because it goes
     * into the URL; for example "a b" becomes "a+b". The outer try covers only the work done
     * before the requests are queued, because the callbacks run later, outside it.
     */
    private void register() {
        try {
            String userName = edt_register_account.getText().toString();
            String password = edt_register_password.getText().toString();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

                userName = URLEncoder.encode(userName, "utf-8");
                // The password goes in the body of a POST, which Volley form-encodes, not in the URL.
                final Map<String, String> passwordParams = Collections.singletonMap("password", password);

                String url = Const.HOST_URL_API + "?action=signup" + "&username=" + userName;

                // The callbacks show their toasts with the application context rather than the
                // activity.
                final Context context = App.getInstance().getApplicationContext();
                RequestQueue q = App.getInstance().getRequestQueue();
                // userName is reassigned above, so it cannot be captured by the anonymous
                // listeners; this final copy is what both URLs use.
                final String encodedUserName = userName;
                q.add(new PostRequest(url, passwordParams,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // An empty response is ignored without any message.
                                    if (!Tools.isEmpty(response)) {
                                        // The response's "data" field is parsed into LoginInfo.
                                        // Signup state "1" means success, and any other state is
                                        // reported as a taken username.
                                        String result = JsonUtils.getKeyResult(response, "data");
                                        LoginInfo info = JsonUtils.parseToObjectBean(result, LoginInfo.class);
                                        if (info.getState().equals("1")) {
                                            Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();

                                            // The login reuses the same encoded username and the
                                            // same password map as the signup.
                                            String url = Const.HOST_URL_API + "?action=login" + "&username=" + encodedUserName;
                                            final Context context = App.getInstance().getApplicationContext();
                                            RequestQueue q = App.getInstance().getRequestQueue();

                                            q.add(new PostRequest(url, passwordParams,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                if (!Tools.isEmpty(response)) {

                                                                    String result = JsonUtils.getKeyResult(response, "data");
                                                                    LoginInfo info = JsonUtils.parseToObjectBean(result, LoginInfo.class);

                                                                    // States "3" and "2" both show the wrong-credentials
                                                                    // toast. Other states apart from "1" show nothing
                                                                    // and are only logged.
                                                                    if (info.getState().equals("3")) {
                                                                        Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                                                                    } else if (info.getState().equals("2")) {
                                                                        Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                                                                    } else if (info.getState().equals("1")) {
                                                                        Personal_Info personal_info = info.getInfo();
                                                                        String token = info.getToken();
                                                                        String state = info.getState();

                                                                        long uid = personal_info.getId();
                                                                        String avator = personal_info.getAvator();
                                                                        String nickname = personal_info.getNickname();
                                                                        String gender = personal_info.getGender();
                                                                        String phone = personal_info.getPhone();
                                                                        String email = personal_info.getEmail();
                                                                        String group_id = personal_info.getSid();
                                                                        String group_name = personal_info.getSqname();

                                                                        // The profile is stored under underscore keys;
                                                                        // gender is stored as an int parsed from its string
                                                                        // form.
                                                                        UserPreferenceUtil.getInstance().saveValue("_token", token);
                                                                        UserPreferenceUtil.getInstance().saveValue("_state", state);
                                                                        UserPreferenceUtil.getInstance().saveValue("_uid", uid);
                                                                        UserPreferenceUtil.getInstance().saveValue("_avator", avator);
                                                                        UserPreferenceUtil.getInstance().saveValue("_nickname", nickname);
                                                                        UserPreferenceUtil.getInstance().saveValue("_gender", Integer.parseInt(gender));
                                                                        UserPreferenceUtil.getInstance().saveValue("_phone", phone);
                                                                        UserPreferenceUtil.getInstance().saveValue("_email", email);
                                                                        UserPreferenceUtil.getInstance().saveValue("_sid", group_id);
                                                                        UserPreferenceUtil.getInstance().saveValue("_sqname", group_name);


                                                                        // Finishing after startMain removes the registration
                                                                        // screen from the back stack.
                                                                        UIHelper.startMain(RegisterActivity.this, mTabId);
                                                                        RegisterActivity.this.finish();
                                                                    }


                                                                    Log.i("lwl", "==" + info.getState());
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }));
                                            // Runs as soon as the login is queued, before its
                                            // response arrives, and stores the signup token. A
                                            // successful login later overwrites "_token".
                                            String token = info.getToken();
                                            UserPreferenceUtil.getInstance().saveValue("_token", token);

                                        } else {
                                            ToastUtil.makeText(context, "用户名已存在");
                                        }
                                        Log.i("lwl", "==" + info.getState());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.makeText(context, "注册失败");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // HTTP and network failures show the VolleyError text.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }));
            } else {
                ToastUtil.makeText(this.context, "用户名或密码不能为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("@@@@@@@@@", "catch");

            ToastUtil.makeText(this.context, "用户名或密码错误");
        }
    }
}
