/*
 * Shows the web page whose address comes in the "url" extra, with JavaScript enabled. The header
 * title follows the page's title. The back key steps back through the page history before it
 * closes the activity.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;

/**
 * 显示extra "url"指向的网页
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private TextView mHeadTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initSystemBar();
        initView();
        // Loads only after initView, so the WebView and both clients are already set; the address
        // is read straight from the intent.
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        mHeadTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headRight.setVisibility(View.GONE);
        headLeft.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开，标题取网页标题
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Replaces the header text each time the page reports a title.
                mHeadTitle.setText(title);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页历史中后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            // Returning true consumes the key, so the activity stays open while there is history.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy; the WebView must not be used after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
