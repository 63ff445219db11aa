/*
 * Loads the feedback page under Common.URL into a WebView and closes itself when the back area is
 * tapped.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

/*
 * 意见反馈界面
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);

		//反馈页面
		WebView wb_help = (WebView) findViewById(R.id.wb_help);
		// With a plain WebViewClient set, links inside the page open in this WebView instead of
		// being handed to an external browser.
		wb_help.setWebViewClient(new WebViewClient());
		wb_help.loadUrl(Common.URL + "/feedback.html");

		//返回键
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
