package com.obritor.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obritor.R;
import com.obritor.util.Util;

/**
 * Shows the page at the "url" extra (the user agreement) under the back bar.
 */
public class AgreementActivity extends BaseBackBarActivity {
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
        super.onCreate(savedInstanceState);
        webView = (WebView) Util.instence(this).$(this, R.id.agreement_web);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
