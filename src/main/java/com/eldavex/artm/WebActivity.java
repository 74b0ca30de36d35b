package com.eldavex.artm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "URL" extra in a WebView. Menu actions come as they are, so a leading "ext" is
 * dropped.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // A plain WebViewClient keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        if (url.startsWith("ext")) {
            url = url.substring(3);
        }
        webView.loadUrl(url.trim());
    }
}
