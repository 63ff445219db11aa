/*
 * Shows one homework entry taken from the launching Intent's extras and lets the user open its
 * attachments, edit it or delete it. onCreate copies the extras into fields and fills the text
 * views. It shows the picture and file sections only when their semicolon-separated path strings
 * are non-empty, handing each string to initInfoImages or initInfo. Tapping an item joins the
 * server root with the stored relative path and routes the result by file extension to a picture
 * screen, a browser, a video screen or an audio viewer. The modify button forwards the fields to
 * HomeWorkModifyActivity, and a successful delete request returns to HomeWorkSeeActivity.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.GridViewAdapter;
import com.zalvedor.adapter.TestGridViewAdapter;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.view.MyGridView;
import com.zalvedor.view.MyListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkDetailsActivity extends Activity {
	private Context mContext;
	/**
	 * Each field holds an Intent extra unchanged and is null if the caller left that extra out;
	 * HomeworkId is the key both the delete request and the modify screen rely on.
	 */
	String Homework, HomeworkId, SubmitTime, ArrangementTime, ArrangementPeople,
			AttachmentInfo, PicAttachment;
	private TextView subject_name, subject_people, assign_time, complete_time;
	private MyListView fj_content;
	private GridViewAdapter attachmentAdapter;
	private Button but_modify, but_delete;
	private RelativeLayout layout3, layout4;
	private ImageLoader mImageLoader;
	private TestGridViewAdapter pictureAdapter;
	private MyGridView pic_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_homework_details);
		// 绑定
		subject_name = (TextView) findViewById(R.id.subject_name);
		assign_time = (TextView) findViewById(R.id.assign_time);
		complete_time = (TextView) findViewById(R.id.complete_time);
		subject_people = (TextView) findViewById(R.id.ArrangementPeople);
		pic_content = (MyGridView) findViewById(R.id.pic_content);
		fj_content = (MyListView) findViewById(R.id.fj_content);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);

		
		Intent intent = getIntent();
		Homework = intent.getStringExtra("Homework");
		HomeworkId = intent.getStringExtra("HomeworkId");
		SubmitTime = intent.getStringExtra("SubmitTime");
		ArrangementTime = intent.getStringExtra("ArrangementTime");
		AttachmentInfo = intent.getStringExtra("AttachmentInfo");
		PicAttachment = intent.getStringExtra("PicAttachment");
		ArrangementPeople = intent.getStringExtra("ArrangementPeople");

		// 显示
		subject_name.setText(Homework);
		assign_time.setText(ArrangementTime);
		complete_time.setText(SubmitTime);
		subject_people.setText(ArrangementPeople);

		// A null or empty string hides the whole picture row, so no empty grid is left on screen;
		// "a.jpg;b.jpg" shows two cells.
		if (PicAttachment != null && !PicAttachment.equals("")) {
			layout3.setVisibility(View.VISIBLE);
			initInfoImages(pic_content, PicAttachment);
		} else {
			layout3.setVisibility(View.GONE);
		}

		// Same rule for the file section: it is hidden unless there is at least one path to list.
		if (AttachmentInfo != null && !AttachmentInfo.equals("")) {
			layout4.setVisibility(View.VISIBLE);
			initInfo(fj_content, AttachmentInfo);
		} else {
			layout4.setVisibility(View.GONE);
		}
		
		but_delete = (Button) findViewById(R.id.but_delete);
		but_modify = (Button) findViewById(R.id.but_modify);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        but_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				initdelete();
			}	
        });
        but_modify.setOnClickListener(new OnClickListener(){

 			@Override
 			public void onClick(View arg0) {
 				// Only five of the fields are forwarded; the modify screen reads exactly these
 				// keys, and ArrangementTime and ArrangementPeople are not sent.
 				Intent intent = new Intent(HomeWorkDetailsActivity.this,
						HomeWorkModifyActivity.class);
 				intent.putExtra("Homework", Homework);
 				intent.putExtra("HomeworkId", HomeworkId);
 				intent.putExtra("SubmitTime", SubmitTime);
 				intent.putExtra("AttachmentInfo", AttachmentInfo);
 				intent.putExtra("PicAttachment", PicAttachment);
 				startActivity(intent);
 			}
         });
	}
	//处理图片
		public void initInfoImages(MyGridView pic_content, String imgspath) {
			if (imgspath != null && !imgspath.equals("")) {
				// String.split drops trailing empty strings, so "a.jpg;" gives one entry, but
				// "a.jpg;;b.jpg" keeps an empty entry in the middle.
				String[] imgs = imgspath.split(";");
				// The list is final so the click listener can index it by position; the adapter
				// gets the same list, so grid positions and list indexes match.
				final ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < imgs.length; i++)
					list.add(imgs[i]);
				mContext = this;
				// 初始化imageLoader
				initImageLoader(this);
				mImageLoader = ImageLoader.getInstance();
				// 添加适配器
				pictureAdapter = new TestGridViewAdapter(this, list,
						mImageLoader);
				pic_content.setAdapter(pictureAdapter);

				// 绑定监听器
				pic_content.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stored paths are relative, so the full address is the fixed server root
						// followed by the path, e.g. the root plus "/up/a.jpg".
						String url = "http://www.school-portal.example" + list.get(position);
						Intent intent = new Intent(HomeWorkDetailsActivity.this,
								PictureActivity.class);
						intent.putExtra("path", url);
						startActivity(intent);
					}
				});

			}
		}

		// 配置imageLoader
		public static void initImageLoader(Context context) {
			// Sets up the shared loader: worker threads run two steps below normal priority,
			// memory keeps one size per image, disk cache files are named by an MD5 of the URI,
			// and the newest queued request is served first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
		// 处理附件信息
		public void initInfo(MyListView fj_content, String path) {
			// Split follows the same rules as the picture list, including dropped trailing empty
			// entries.
			if (path != null && !path.equals("")) {
				String[] imgs = path.split(";");
				final ArrayList<String> list1 = new ArrayList<String>();
				for (int i = 0; i < imgs.length; i++)
					list1.add(imgs[i]);
				// 添加适配器
				attachmentAdapter = new GridViewAdapter(HomeWorkDetailsActivity.this,
						list1);
				fj_content.setAdapter(attachmentAdapter);

				// 绑定监听器
				fj_content.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String url = "http://www.school-portal.example" + list1.get(position);
						// The extension is the text after the last dot and the comparison is
						// case-sensitive, so "report.PDF" yields "PDF" and falls through to the
						// error toast.
						String extension = url
								.substring(url.lastIndexOf(".") + 1);
						if ("doc".equals(extension) || "docx".equals(extension)
								|| "xls".equals(extension) || "xlsx".equals(extension)
								|| "pdf".equals(extension) || "rar".equals(extension)
								|| "zip".equals(extension) || "ppt".equals(extension)
								|| "pptx".equals(extension) | "txt".equals(extension)) {
							// 用浏览器打开
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							// The stock browser component is tried first by explicit class name.
							intent.setClassName("com.android.browser",
									"com.android.browser.BrowserActivity");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// 没有原生浏览器时交给系统选择
								intent.setComponent(null);
								startActivity(intent);
							}

						} else if ("mpeg".equals(extension) || "mp4".equals(extension)
								|| "3gp".equals(extension) || "wmv".equals(extension)
								|| "avi".equals(extension) || "rmvb".equals(extension)
								|| "flv".equals(extension)) {
							// 打开视屏播放器
							Intent intent = new Intent(HomeWorkDetailsActivity.this,
									VideoActivity.class);
							intent.putExtra("path", url);
							startActivity(intent);
						} else if ("mp3".equals(extension) || "wav".equals(extension)
								|| "wma".equals(extension)) {
							// 打开音频播放器
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(url);
							// All three audio extensions share the MIME type "audio/MP3", so the
							// player is matched by that type, not by the file's real format.
							it.setDataAndType(uri, "audio/MP3");
							startActivity(it);
						} else {
							Toast.makeText(HomeWorkDetailsActivity.this,
									"文件格式有误！", Toast.LENGTH_SHORT).show();
						}

					}
				});

			}
		}
		/**
		 * Sends a GET with type=del, the user saved in the "userinfo" preferences (an empty string
		 * if none was ever saved) and ids=HomeworkId.
		 */
		private void initdelete() {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/HomeworkInfo.ashx?";
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			String user = sp.getString("user", "");
			RequestParams params = new RequestParams();
			params.put("type", "del");
			params.put("user", user);
			params.put("ids", HomeworkId);
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A network failure is only logged, so the user sees nothing and stays on this
					// screen.
					error.printStackTrace();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Any status other than 200 is ignored here, so no message is shown.
					if (statusCode == 200) {
						String slejson = new String(responseBody);
						try {
							// The body must be JSON with string fields result_state and msg; if
							// either is missing, JSONException is thrown and only logged.
							JSONObject obj = new JSONObject(slejson);
							String result_state = obj.getString("result_state");
							String msg = obj.getString("msg");
							if (result_state.equals("true")) {
								Toast.makeText(HomeWorkDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										HomeWorkDetailsActivity.this,
										HomeWorkSeeActivity.class);
								// With CLEAR_TOP, an existing HomeWorkSeeActivity in the back
								// stack has the screens above it removed; finish then removes this
								// one as well.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
						        finish();
							} else {
								Toast.makeText(HomeWorkDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});		
		}
}
