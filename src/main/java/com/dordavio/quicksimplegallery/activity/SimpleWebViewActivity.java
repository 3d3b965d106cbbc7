package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the HTML page given in the "html" extra (JavaScript off); links to assets resolve against
 * file:///android_asset/.
 */
public class SimpleWebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(false);
        setContentView(webView);

        String html = getIntent().getStringExtra("html");
        webView.loadDataWithBaseURL("file:///android_asset/", html != null ? html : "", "text/html", "utf-8", null);
    }
}
