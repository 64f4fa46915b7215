/*
 * Shows a fixed website in a WebView under a header whose back button closes the activity.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfficialWebsiteActivity extends Activity {

    private static final String URL = "http://www.official-site.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_website);

        initView();
    }

    private void initView() {
        //头部标题
        TextView _headTitle = (TextView) findViewById(R.id.official_website_head).findViewById(R.id.head_title);
        _headTitle.setText("示例品牌官网");
        //返回
        LinearLayout _headBack = (LinearLayout) findViewById(R.id.official_website_head).findViewById(R.id.head_back);
        _headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView _webView = (WebView) findViewById(R.id.official_website_web);
        // The page is loaded once, when the view is set up.
        _webView.loadUrl(URL);
    }
}
