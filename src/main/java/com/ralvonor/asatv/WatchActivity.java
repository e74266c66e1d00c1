/*
 * Builds its only view in code: a WebView with JavaScript on and a WebChromeClient, so the page's
 * scripted player can run, loading the address from the server extra.
 */
package com.ralvonor.asatv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube URL of the "server" extra in a full-screen WebView.
 */
public class WatchActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("server"));
	}
}
