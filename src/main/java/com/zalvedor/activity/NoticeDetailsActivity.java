/*
 * Shows one notice from the extras that NoticeActivity sends: title, time, content and people.
 * AttachmentInfo, when non-empty, is split on ";" into image paths and shown in a MyGridView
 * through NoticeGridViewAdapter. The share button captures the screen with ScreenShotUtils and
 * then opens AndroidShare on a fixed image path.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvedor.adapter.NoticeGridViewAdapter;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.util.ScreenShotUtils;
import com.zalvedor.view.MyGridView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class NoticeDetailsActivity extends Activity {

	private TextView title1;
	private TextView datetime1;
	private TextView content1;
	private TextView people;
	private ImageView share;
	private MyGridView pic_content;
	private NoticeGridViewAdapter ImgAdapter;
	private String imgspath;

	private Context mContext;
	
	private ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_details);

		share = (ImageView) findViewById(R.id.share);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The capture call comes before AndroidShare is created, in that order, because
				// the share dialog is given the screenshot's file path.
				ScreenShotUtils.shotBitmap(NoticeDetailsActivity.this);
				AndroidShare as = new AndroidShare(NoticeDetailsActivity.this,"通知公告详情","sdcard/gh.png");
        		as.show();
			}
		});

		Intent intent = getIntent();
		String NoticeTitle = intent.getStringExtra("NoticeTitle");
		String NoticeContent = intent.getStringExtra("NoticeContent");
		String NoticeTime = intent.getStringExtra("NoticeTime");
		String NoticePeople = intent.getStringExtra("NoticePeople");
		imgspath = intent.getStringExtra("AttachmentInfo");
		title1 = (TextView) findViewById(R.id.title);
		datetime1 = (TextView) findViewById(R.id.datetime);
		content1 = (TextView) findViewById(R.id.content);
		people = (TextView) findViewById(R.id.people);
		pic_content = (MyGridView) findViewById(R.id.pic_content);
		// Keeps the image grid from taking focus inside the details layout.
		pic_content.setFocusable(false);
		title1.setText(NoticeTitle);
		datetime1.setText(NoticeTime);
		content1.setText(NoticeContent);
		// The label means "Notified by:" and is placed before the sender's name.
		people.setText("通知人：" + NoticePeople);
		// The grid is set up only when there is attachment text, so notices without images leave
		// it with no adapter.
		if(imgspath!=null && !imgspath.equals("")){
		initInfoImages(pic_content, imgspath);
		}
	}

	/**
	 * Builds the image list and binds it to the grid. The guard repeats the caller's check because
	 * this method is public.
	 */
	public void initInfoImages(MyGridView pic_content, String imgspath) {
		if(imgspath!=null && !imgspath.equals("")){
		// For example, "a.jpg;b.jpg" gives two paths, and "a.jpg;" gives one, because split drops
		// trailing empty strings. A leading ";" still yields an empty first entry.
		String[] imgs = imgspath.split(";");
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < imgs.length; i++) {
			list.add(imgs[i]);
		}
		mContext = NoticeDetailsActivity.this;
		// Configures the ImageLoader singleton in the same way as NoticeActivity before the
		// adapter uses it.
		initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		ImgAdapter = new NoticeGridViewAdapter(this, list,mImageLoader);
		pic_content.setAdapter(ImgAdapter);
		}
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	

}
