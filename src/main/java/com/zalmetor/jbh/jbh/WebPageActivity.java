/*
 * Sets the header title and a back button that finishes the activity, then hands the URL extra
 * straight to the WebView without changing any of its settings.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page of a banner ("WebPageUrl" extra) in a WebView under a header with a back button.
 */
public class WebPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        //头部标题
        TextView _headTitle = (TextView) findViewById(R.id.web_page_head).findViewById(R.id.head_title);
        _headTitle.setText("活动详情");
        //返回
        LinearLayout _headBack = (LinearLayout) findViewById(R.id.web_page_head).findViewById(R.id.head_back);
        _headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView _webView = (WebView) findViewById(R.id.web_page_web);
        // The extra goes to loadUrl unchanged, and WebView defaults apply, so JavaScript stays
        // off. With no WebViewClient set, links the page follows are passed to the system to open
        // rather than loaded in this view.
        _webView.loadUrl(getIntent().getStringExtra("WebPageUrl"));
    }
}
