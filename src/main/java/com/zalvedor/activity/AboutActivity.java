/*
 * Shows the app name and a version label built from Common.getVerName, and closes itself when the
 * back area is tapped. It registers with ExitUtil first, so the shared exit helper can track it.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

/*
 * 关于界面
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the platform throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		//应用名称和版本号
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(R.string.app_name);
		TextView textview = (TextView) findViewById(R.id.textview);
		textview.setText("版本号：" + Common.getVerName(this));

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
