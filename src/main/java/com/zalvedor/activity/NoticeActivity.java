/*
 * Shows the notices for a class the user picks from a spinner. onCreate binds NoticeAdapter to
 * arrayList and calls initClassId, which reads the teacher's classes and fills the spinner.
 * Selecting a class calls initData with its ClassId, which refills arrayList in place and notifies
 * the adapter. Tapping a notice sends its five fields as Intent extras to NoticeDetailsActivity.
 * The adapter must wrap arrayList before any response arrives, because initData changes that same
 * list object.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.NoticeAdapter;
import com.zalvedor.bean.Notice;
import com.zalvedor.util.ExitUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity {

	private ListView listview;
	private Context mContext;
	private NoticeAdapter adapter;
	/**
	 * Shared with NoticeAdapter. It is cleared and refilled but never reassigned, so the adapter
	 * keeps seeing the current notices.
	 */
	private List<Notice> arrayList = new ArrayList<Notice>();
	private ImageLoader mImageLoader;
	/**
	 * Rows for the class spinner, each holding GradeName, ClassName and ClassId. It is replaced by
	 * a new list on every class response.
	 */
	private ArrayList<HashMap<String, Object>> data1 = new ArrayList<HashMap<String, Object>>();
	private Spinner spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		mContext = this;
		// The ImageLoader singleton must be configured before getInstance() is handed to
		// NoticeAdapter for loading images.
		initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		listview = (ListView) findViewById(R.id.listview_notice);
		adapter = new NoticeAdapter(arrayList, mContext, mImageLoader);
		listview.setAdapter(adapter);
		spinner = (Spinner) findViewById(R.id.spinner);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The cast expects the adapter's items to be Notice objects.
				Notice notice = (Notice) listview.getItemAtPosition(position);
				String NoticeTitle = notice.getNoticeTitle();
				String NoticeContent = notice.getNoticeContent();
				String NoticeTime = notice.getNoticeTime();
				String AttachmentInfo = notice.getAttachmentInfo();
				String NoticePeople = notice.getNoticePeople();
				// These extra keys must match the ones NoticeDetailsActivity reads. AttachmentInfo
				// carries the semicolon-separated image paths.
				Intent intent = new Intent(NoticeActivity.this, NoticeDetailsActivity.class);
				intent.putExtra("NoticeTitle", NoticeTitle);
				intent.putExtra("NoticeContent", NoticeContent);
				intent.putExtra("NoticeTime", NoticeTime);
				intent.putExtra("NoticePeople", NoticePeople);
				intent.putExtra("AttachmentInfo", AttachmentInfo);
				startActivity(intent);
			}
		});
		
		// Notices are not fetched here. They load only through the spinner's selection listener,
		// which initClassId installs after its response arrives.
		initClassId();
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, so image work yields to the UI
	 * thread. LIFO loads the most recently requested images first, which suits a scrolling list.
	 * Disc cache files are named by MD5 hash, and only one size per image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
	      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	               .threadPriority(Thread.NORM_PRIORITY - 2)
	               .denyCacheImageMultipleSizesInMemory()
	               .discCacheFileNameGenerator(new Md5FileNameGenerator())
	               .tasksProcessingOrder(QueueProcessingType.LIFO)
	               .build();
		  ImageLoader.getInstance().init(config);
		}
		
		/**
		 * Query parameters are type=list, the stored user, SchoolId taken from the stored CorpId,
		 * and the chosen ClassId. Missing preferences are sent as empty strings.
		 */
		private void initData(String ClassId) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://www.campus-app.example/WebHandler/m_handler/SysAdmin/NoticeInfo.ashx?";
			RequestParams param = new RequestParams();
			SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String user = sp.getString("user", "");
			String CorpId = sp.getString("CorpId", "");
			param.put("type", "list");
			param.put("user", user);
			param.put("SchoolId", CorpId);
			param.put("ClassId", ClassId);// 班级ID
			client.get(url, param, new AsyncHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					System.out.println("--失败---" + responseBody);
					error.printStackTrace();
				}
	
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only status 200 is parsed. Any other success code leaves the list unchanged.
					if (statusCode == 200) {
						String s1 = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(s1);
							// The value is discarded. Reading it still makes a response without
							// result_state fail with JSONException.
							obj.getString("result_state");
							// "list" is read as a string and parsed again. This works whether the
							// server sends a JSON array or a string that holds one.
							String list = obj.getString("list");
							JSONArray arr = new JSONArray(list);
							// The old notices are cleared before the loop. If an element lacks any
							// of the five keys, getString throws, the catch runs, and
							// notifyDataSetChanged is skipped.
							arrayList.clear();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								Notice notices = new Notice();
								String NoticeTitle = temp.getString("NoticeTitle");
								final String NoticeContent = temp.getString("NoticeContent");
								String NoticeTime = temp.getString("NoticeTime");
								String AttachmentInfo = temp.getString("AttachmentInfo");
								String NoticePeople = temp.getString("NoticePeople");
								notices.setNoticeTitle(NoticeTitle);
								notices.setNoticeContent(NoticeContent);
								notices.setNoticeTime(NoticeTime);
								notices.setNoticePeople(NoticePeople);
								notices.setAttachmentInfo(AttachmentInfo);
								arrayList.add(notices);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	
	/**
	 * Asks for the classes taught by the logged-in user, sending the stored UserId as TeacherId,
	 * and builds the spinner from the reply.
	 */
	private void initClassId() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.campus-app.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
			String user=sharedPreferences.getString("user", "");
		String UserId= sharedPreferences.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("TeacherId",UserId);
		params.put("user", user);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						obj.getString("result_state");
						String list = obj.getString("list");
						
						JSONArray arr = new JSONArray(list);
						// A fresh list is built per response, so repeated calls do not pile up
						// rows.
						data1 = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp1 = arr.getJSONObject(i);
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("GradeName", temp1.getString("GradeName"));
							map1.put("ClassName", temp1.getString("ClassName"));
							map1.put("ClassId", temp1.getString("ClassId"));
							data1.add(map1);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// This runs even after a JSONException, using whatever data1 holds by then.
					// GradeName goes to text_spinner and ClassName to text_spinner2, while ClassId
					// stays hidden in the row map.
					SimpleAdapter adapter = new SimpleAdapter(NoticeActivity.this, data1, R.layout.activity_course_item, new String[] {"GradeName","ClassName"}, new int[] {  R.id.text_spinner,R.id.text_spinner2 });
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The item is the HashMap row from data1, where ClassId was stored as
							// a String.
							HashMap<String, String> map = (HashMap<String,String>) spinner.getItemAtPosition(position);
							String ClassId = map.get("ClassId");
							initData(ClassId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
				}
			}
		});
	}
		
}
