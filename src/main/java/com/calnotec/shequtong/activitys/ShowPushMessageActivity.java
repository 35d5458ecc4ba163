/*
 * Shows one push message. If the "message_activity" extra is present it is rendered as HTML;
 * otherwise the plain "content" extra is shown. The header's left view closes the screen, and its
 * right part is hidden.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;

/**
 * 查看推送消息
 *
 */
public class ShowPushMessageActivity extends BaseActivity implements OnClickListener {
    /**
     * The empty default is replaced in iniView by the "data" extra, which is null when the extra
     * is missing.
     */
    String data = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_push_message);
        initSystemBar();
        iniView();
        iniData();
    }

    private void iniData() {
    }

    /**
     * 初始化界面
     */
    private void iniView() {
        Intent intent = getIntent();
        String msg = intent.getStringExtra("content");
        String message_activity=intent.getStringExtra("message_activity");


        // 初始化头部标题栏
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headRight.setVisibility(View.GONE);
        headLeft.setOnClickListener(this);
        headTitle.setText(R.string.push);

        // 消息内容
        TextView tv_message_content = (TextView) findViewById(R.id.tv_message_content);
        data = getIntent().getStringExtra("data");
        // The HTML extra wins whenever it is non-null; Html.fromHtml turns its markup into styled
        // text.
        if(message_activity!=null){
            tv_message_content.setText(Html.fromHtml(message_activity));
        }else{
            tv_message_content.setText(msg);
        }
    }

    /**
     * 点击返回，关闭界面
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
