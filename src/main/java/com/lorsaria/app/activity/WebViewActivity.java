/*
 * Shows a web page under a title. start() puts the title and URL into the intent. onCreate then
 * sets the layout, wires the back button, turns on JavaScript and finally loads that title and URL
 * from the intent. The activity serves as its own click listener.
 */
package com.lorsaria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView webView;
	private TextView titleView;
	private Button backButton;
	
	// Uses the same two extra keys that loadUrlFromIntent reads, so the two must change together.
	public static void start (Activity context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("webview_act_title", title);
		intent.putExtra("webview_load_url", url);
		context.startActivity(intent);
	}

	private void initWebView () {
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
	}
	
	// Reads back the title and URL extras that start() stored and applies them to the title view
	// and the web view.
	public void loadUrlFromIntent () {
		Intent calledIntent = getIntent();
		if (calledIntent != null) {
			String title = calledIntent.getStringExtra("webview_act_title");
			String url = calledIntent.getStringExtra("webview_load_url");
			titleView.setText(title);
			webView.loadUrl(url); 
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any other id is ignored.
		switch (v.getId()) {
		case R.id.backup:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById calls below need this layout in place, so it comes first.
		setContentLayout(R.layout.act_webview);
		webView = (WebView) findViewById(R.id.declare_webview);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.backup);
		backButton.setOnClickListener(this);
		// initWebView runs before loadUrlFromIntent, so JavaScript is already enabled when the
		// first page starts loading.
		initWebView();
		loadUrlFromIntent();
	}

}
