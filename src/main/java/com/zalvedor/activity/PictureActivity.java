/*
 * Shows one image full screen by loading the "path" extra into im_picture through the ImageLoader
 * singleton.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.zalvedor.util.ExitUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureActivity extends Activity {
	private ImageView im;
	private String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_picture);
		im = (ImageView) findViewById(R.id.im_picture);
		path = getIntent().getStringExtra("path");
		// This activity never calls init, so it relies on the singleton having been configured
		// earlier.
		ImageLoader.getInstance().displayImage(path, im);
		
	}
}
