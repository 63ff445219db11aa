/*
 * Plays a video in full screen from a URI passed in the "path" intent extra, with a standard
 * MediaController and a back control that closes the screen.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalvedor.util.ExitUtil;

public class VideoActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window feature and fullscreen flags are set before setContentView, which they require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏电池系统
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_video);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VideoActivity.this.finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.vv_video);
		// A missing extra yields null, and the toast below reports it instead of starting
		// playback.
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			videoView.setVideoURI(Uri.parse(path));
			System.out.println(path);
			// 设置播放控制条
			MediaController mc = new MediaController(this);
			videoView.setMediaController(mc);
			// Playback is requested right away; the VideoView starts once the source is prepared.
			videoView.start();

		} else {
			Toast.makeText(this, "path路径为空", Toast.LENGTH_LONG).show();
		}

	}
}
