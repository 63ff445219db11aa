/*
 * Builds the home screen: two grids of feature tiles, three header shortcuts that start
 * activities, and a header showing a school name, a person's name and an avatar. onCreateView
 * reads "SysType" from the "userinfo" preferences to choose one of two profile requests. The
 * response callback fills the profile fields, saves them to the "test" preferences and starts
 * connectNet on a new thread. connectNet downloads the avatar or falls back to a bundled drawable,
 * caches it as Base64 PNG under "image" in "testSP", then signals handler, which sets it on
 * student_img. pic() shows the cached avatar at once, so the previous image stays visible until
 * the download ends.
 */
package com.zalvedor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.activity.AlarmActivity;
import com.zalvedor.activity.AlbumActivity;
import com.zalvedor.activity.CheckActivity;
import com.zalvedor.activity.CourseActivity;
import com.zalvedor.activity.HomeWorkSeeActivity;
import com.zalvedor.activity.LifeActivity;
import com.zalvedor.activity.LocationActivity;
import com.zalvedor.activity.NoticeActivity;
import com.zalvedor.activity.R;
import com.zalvedor.activity.ReplayActivity;
import com.zalvedor.activity.ScoreActivity;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.view.MyGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment {

	/**
	 * Written by connectNet on its worker thread and read by handler when it applies the bitmap,
	 * so the view is only changed from the handler's thread.
	 */
	private Bitmap bm;
	private ImageView student_img;
	private TextView school_name;
	private TextView student_name;

	/**
	 * Set by whichever profile callback ran; connectNet reads TeacherPic1 to build the avatar URL,
	 * which is why the thread is only started after these fields are assigned.
	 */
	private String SchoolName1, TeacherPic1, TeacherJob1, Sex1,
			PositionalTitles1, TeacherEmilAdderss1, TeacherAddress1,
			TeacherPhone1, TeacherName1,TeacherId1;

	RelativeLayout layou1, layou2, layou3;

	/**
	 * Parallel arrays: index i gives tile i's icon and caption, and the same index is the click
	 * position handled below. pic/title must keep 6 entries and Apic/Atitle 4, matching the loop
	 * bounds.
	 */
	int[] pic = { R.drawable.location, R.drawable.replay, R.drawable.life,
			R.drawable.check, R.drawable.homework, R.drawable.score };
	int[] Apic = { R.drawable.notice, R.drawable.account, R.drawable.course,
			R.drawable.online };
	String[] title = { "学生定位", "轨迹回放", "生活代缴", "考勤记录", "家庭作业", "成绩查询" };
	String[] Atitle = { "通知公告", "班级相册", "课程表", "在线课堂" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_index, null);
		layou1 = (RelativeLayout) view.findViewById(R.id.layou1);
		layou2 = (RelativeLayout) view.findViewById(R.id.layou2);
		layou3 = (RelativeLayout) view.findViewById(R.id.layou3);
		// Must run after the three findViewById calls above, because it attaches listeners to
		// layou1..3.
		initview();
		SharedPreferences userinfo = getActivity().getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);

		String sysType = userinfo.getString("SysType", "");
		// Only this exact string selects the head-teacher request; any other value, including the
		// empty default, uses the teacher request.
		if (sysType.equals("HeadTeacher,Teacher")) {

			initData();
		} else {
			initDatame();
		}
		// Shows the avatar cached by an earlier connectNet run before any network result arrives.
		pic(view);
		// Assigned after the requests are started; the response callbacks that use these views are
		// delivered to the calling thread's looper, so they cannot run before onCreateView
		// returns.
		student_img = (ImageView) view.findViewById(R.id.student_img);
		school_name = (TextView) view.findViewById(R.id.school_name);
		student_name = (TextView) view.findViewById(R.id.student_name);
		MyGridView gridview = (MyGridView) view.findViewById(R.id.gridview);
		MyGridView gridview1 = (MyGridView) view.findViewById(R.id.gridview1);

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each map's keys match the adapter's from-array, so "ItemImage" binds to R.id.ItemImage
		// and "ItemText" to R.id.ItemText.
		for (int i = 0; i < 6; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", pic[i]);
			map.put("ItemText", title[i]);
			data.add(map);
		}
		ArrayList<HashMap<String, Object>> data1 = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 4; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", Apic[i]);
			map.put("ItemText", Atitle[i]);
			data1.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.index_item, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(adapter);

		SimpleAdapter adapter1 = new SimpleAdapter(getActivity(), data1,
				R.layout.index_item1, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview1.setAdapter(adapter1);

		gridview1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Positions follow Atitle's order: 0 notices, 1 album, 2 course table.
						switch (position) {
						case 0:
							startActivity(new Intent(getActivity(),
									NoticeActivity.class));
							break;
						case 1:
							startActivity(new Intent(getActivity(),
									AlbumActivity.class));
							break;
						case 2:
							startActivity(new Intent(getActivity(),
									CourseActivity.class));

							break;
						case 3:
							// Position 3 opens nothing and only shows a toast saying the feature
							// is not yet available.
							Toast.makeText(getActivity(), "此功能暂未开放，敬请期待...",
									Toast.LENGTH_LONG).show();

							break;

						default:
							break;
						}
					}
				});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow title's order, e.g. tapping the fifth tile (position 4) opens
				// HomeWorkSeeActivity.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(),
							LocationActivity.class));

					break;
				case 1:
					startActivity(new Intent(getActivity(),
							ReplayActivity.class));

					break;
				case 2:
					startActivity(new Intent(getActivity(),
							LifeActivity.class));

					break;
				case 3:
					startActivity(new Intent(getActivity(),
							CheckActivity.class));

					break;
				case 4:
					startActivity(new Intent(getActivity(),
							HomeWorkSeeActivity.class));

					break;
				case 5:
					startActivity(new Intent(getActivity(),
							ScoreActivity.class));

					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	/**
	 * Header shortcuts: layou1 opens notices, layou2 the alarm screen, layou3 attendance.
	 */
	private void initview() {
		layou1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				startActivity(intent);

			}
		});
		layou2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Aintent = new Intent(getActivity(), AlarmActivity.class);

				startActivity(Aintent);

			}
		});
		layou3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Bintent = new Intent(getActivity(), CheckActivity.class);

				startActivity(Bintent);
			}
		});
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the message content is
	 * ignored and only signals that bm is ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			student_img.setImageBitmap(bm);
		};
	};

	/**
	 * Runs off the UI thread because getImageStream does blocking network I/O. Every path leaves
	 * bm set and ends by signalling handler.
	 */
	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			// The server's picture path is appended to the fixed host, so it is expected to start
			// with a slash.
			String imgurl = "http://www.school-app.example" + TeacherPic1;
			try {
				InputStream is = getImageStream(imgurl);
				bm = BitmapFactory.decodeStream(is);
				// getImageStream returns null on a non-200 reply; decodeStream then gives a null
				// bm, which the else branch handles.
				if (is != null) {
					is.close();
				}

				if (bm != null) {
					// 把bitmap压缩为PNG字节数组
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 80 has no effect here.
					bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
					byte[] bitmapByte = baos.toByteArray();
					// 转成Base64字符串存到本地
					String image = Base64.encodeToString(bitmapByte,
							Base64.DEFAULT);
					SharedPreferences sp = getActivity().getSharedPreferences(
							"testSP", Context.MODE_PRIVATE);
					// 创建编辑器
					Editor editor = sp.edit();
					editor.putString("image", image);
					editor.commit();

				} else {
					// 取不到头像时使用默认图片
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.no);

					// The default image is cached as well, so pic() shows it on the next screen
					// creation instead of an older avatar.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
					byte[] bitmapByte = baos.toByteArray();
					// 转成Base64字符串存到本地
					String image = Base64.encodeToString(bitmapByte,
							Base64.DEFAULT);
					SharedPreferences sp = getActivity().getSharedPreferences(
							"testSP", Context.MODE_PRIVATE);
					// 创建编辑器
					Editor editor = sp.edit();
					editor.putString("image", image);
					editor.commit();

				}
			} catch (Exception e) {
				// Any failure, including a network error, shows the default image but leaves the
				// cache as it was.
				e.printStackTrace();
				bm = BitmapFactory.decodeResource(student_img.getResources(),
						R.drawable.no);
			}
			// Sent on every path, so student_img is always updated once per run.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Opens a GET with a 5-second connect timeout and returns the open body stream only for HTTP
	 * 200; any other code disconnects and returns null, and I/O errors propagate to connectNet's
	 * catch.
	 */
	private InputStream getImageStream(String imgurl) throws Exception {
		URL url = new URL(imgurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inputStream = null;
		if (conn.getResponseCode() == 200) {
			inputStream = conn.getInputStream();
		} else {
			conn.disconnect();
		}
		return inputStream;
	}

	// 本地获取图片
	private void pic(View view) {
		// 通过id拿到布局中的控件
		ImageView imageview_bm = (ImageView) view
				.findViewById(R.id.student_img);

		// 获取存到本地的字符串
		SharedPreferences sp = getActivity().getSharedPreferences("testSP",
				Context.MODE_PRIVATE);
		// Reverses connectNet's encoding: Base64 text back to PNG bytes, then decoded into a
		// bitmap.
		String image = sp.getString("image", "");
		byte[] bitmapByte = Base64.decode(image, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(bitmapByte);
		Bitmap bitmap = BitmapFactory.decodeStream(bais);
		imageview_bm.setImageBitmap(bitmap);
	}

	// 班主任 头部信息
	private void initData() {
		// Requests the head-teacher profile using the user name and id saved under "userinfo".
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/ClassInfo.ashx?";
		// 调取存储的数据
		SharedPreferences mysp = getActivity().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		String user = mysp.getString("user", "");
		String UserId = mysp.getString("UserId", "");

		RequestParams params = new RequestParams();
		params.put("type", "detail");
		params.put("id", UserId);
		params.put("user", user);

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Only a 200 reply is parsed; other success codes leave the header unchanged.
				if (statusCode == 200) {
					String s1 = new String(responseBody);

					try {
						JSONObject obj = new JSONObject(s1);

						// The value is discarded, but getString throws if the key is missing, so
						// such a reply is treated as a parse failure.
						obj.getString("result_state");

						JSONObject info = obj.getJSONObject("entity");

						// Head-teacher keys (HeadPic, HeadJob, ...) are stored in the same fields
						// and preference keys as the teacher request, so MeFragment reads either
						// kind the same way.
						SchoolName1 = info.getString("SchoolName");
						TeacherPic1 = info.getString("HeadPic");
						TeacherJob1 = info.getString("HeadJob");
						Sex1 = info.getString("Sex");
						PositionalTitles1 = info.getString("PositionalTitles");
						TeacherEmilAdderss1 = info.getString("Email");
						TeacherAddress1 = info.getString("HeadAddress");
						TeacherPhone1 = info.getString("Phone");
						TeacherName1 = info.getString("HeadTeacherName");
						TeacherId1 = info.getString("HeadTeacherId");


						SharedPreferences test = getActivity()
								.getSharedPreferences("test",
										Activity.MODE_PRIVATE);
						// commit runs only after every key parsed, so a failed parse leaves the
						// saved profile untouched, although some fields above may already hold new
						// values.
						Editor editor = test.edit();
						editor.putString("SchoolName1", SchoolName1);
						editor.putString("TeacherPic1", TeacherPic1);
						editor.putString("TeacherJob1", TeacherJob1);
						editor.putString("Sex1", Sex1);
						editor.putString("PositionalTitles1",
								PositionalTitles1);
						editor.putString("TeacherEmilAdderss1",
								TeacherEmilAdderss1);
						editor.putString("TeacherAddress1", TeacherAddress1);
						editor.putString("TeacherPhone1", TeacherPhone1);
						editor.putString("TeacherName1", TeacherName1);
						editor.putString("TeacherId1", TeacherId1);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取教师信息失败",
								Toast.LENGTH_SHORT).show();
						// Returning here skips the avatar download and the header text.
						return;
					}
					// The download starts only after TeacherPic1 is set; the two text views are
					// updated on the callback's thread.
					new Thread(connectNet).start();
					school_name.setText(SchoolName1);
					student_name.setText(TeacherName1);

				}

			}
		});

	}

	// 教师 头部信息
	private void initDatame() {
		// Same flow as initData but against the teacher endpoint and with teacher-named JSON keys.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/TeacherInfo.ashx?";
		// 调取存储的数据
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		String user = sp.getString("user", "");
		String UserId = sp.getString("UserId", "");

		RequestParams params = new RequestParams();
		params.put("type", "detail");
		params.put("id", UserId);
		params.put("user", user);

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request is only logged; the header keeps its layout defaults and the
				// cached avatar.
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						obj.getString("result_state");
						// Reading entity as a string and parsing it again accepts it either as a
						// nested object or as a JSON-encoded string.
						String entity = obj.getString("entity");
						JSONObject info = new JSONObject(entity);
						SchoolName1 = info.getString("SchoolName");
						TeacherPic1 = info.getString("TeacherPic");
						TeacherJob1 = info.getString("TeacherJob");
						Sex1 = info.getString("Sex");
						PositionalTitles1 = info.getString("PositionalTitles");
						TeacherEmilAdderss1 = info.getString("TeacherEmilAdderss");
						TeacherAddress1 = info.getString("TeacherAddress");
						TeacherPhone1 = info.getString("TeacherPhone");
						TeacherName1 = info.getString("TeacherName");
						TeacherId1 = info.getString("TeacherId");


						SharedPreferences test = getActivity()
								.getSharedPreferences("test",
										Activity.MODE_PRIVATE);
						Editor editor = test.edit();
						editor.putString("SchoolName1", SchoolName1);
						editor.putString("TeacherPic1", TeacherPic1);
						editor.putString("TeacherJob1", TeacherJob1);
						editor.putString("Sex1", Sex1);
						editor.putString("PositionalTitles1",
								PositionalTitles1);
						editor.putString("TeacherEmilAdderss1",
								TeacherEmilAdderss1);
						editor.putString("TeacherAddress1", TeacherAddress1);
						editor.putString("TeacherPhone1", TeacherPhone1);
						editor.putString("TeacherName1", TeacherName1);
						editor.putString("TeacherId1", TeacherId1);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取教师信息失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new Thread(connectNet).start();
					school_name.setText(SchoolName1);
					student_name.setText(TeacherName1);

				}

			}
		});

	}

	// 提示框
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key asks for confirmation: "取消" just dismisses, "确定" calls ExitUtil's exit.
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("确认退出示例校园(教师版)？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ExitUtil.getInstance().exit();

								}
							}).show();
			// true marks the back key as consumed, whatever button is chosen later.
			result = true;
		} else {
			// Other keys are passed to the host activity's onKeyDown and its result returned.
			result = super.getActivity().onKeyDown(keyCode, event);
		}
		return result;
	}

}
