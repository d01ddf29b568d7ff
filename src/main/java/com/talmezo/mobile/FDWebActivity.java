package com.talmezo.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the author's pages of the web application at the address given as "FDURL". */
public class FDWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        setContentView(web);
        // getStringExtra returns null when the intent has no "FDURL" extra.
        web.loadUrl(getIntent().getStringExtra("FDURL"));
    }
}
