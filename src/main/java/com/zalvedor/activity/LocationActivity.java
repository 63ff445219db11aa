/*
 * Shows a chosen student's latest reported position through a chain of three requests. initClassId
 * fills the class spinner, spinner1. Choosing a class calls initStudent, which fills the student
 * spinner, spinner. Choosing a student calls initData, which writes the address, time, longitude
 * and latitude into my_postion. Each stage rebuilds its list and adapter on every response, and
 * ClassId and StudentId hold the latest selections.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生定位
 */
public class LocationActivity extends Activity {
	/**
	 * Student picker, filled only after a class is chosen.
	 */
	private Spinner spinner;
	/**
	 * Class picker, filled first.
	 */
	private Spinner spinner1;
	/**
	 * Student rows for spinner, replaced on every student response.
	 */
	private ArrayList<HashMap<String, Object>> data1;
	/**
	 * Class rows for spinner1.
	 */
	private ArrayList<HashMap<String, Object>> data2;
	private TextView my_postion;
	private String ClassId;
	private String StudentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		my_postion = (TextView) findViewById(R.id.my_postion);
		// Starts the chain; the student spinner stays empty until the class response and its
		// selection event have arrived.
		initClassId();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button replay = (Button) findViewById(R.id.replay);
		replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No student or class id is passed with the intent.
				startActivity(new Intent(LocationActivity.this, ReplayActivity.class));
			}
		});
	}

	/**
	 * 获取学生最新位置
	 */
	private void initData(String StudentId1) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.location;
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		// With type "get_location", the server is asked for the position of the given StudentId1.
		params.put("type", "get_location");
		params.put("user", user);
		params.put("StudentId", StudentId1);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s);
						String result_state = obj.getString("result_state");
						// The placeholder text is shown both when result_state is not "true" and
						// when the response has no entity.
						if (result_state.equals("true") && obj.has("entity")) {
							// entity arrives as a JSON string, so it is parsed again before its
							// fields are read.
							JSONObject entity = new JSONObject(obj.getString("entity"));
							// Each value is shown exactly as returned; the coordinates are not
							// formatted.
							my_postion.setText("位置：" + entity.getString("Address")
									+ "\n时间：" + entity.getString("LocateTime")
									+ "\n经度：" + entity.getString("Longitude")
									+ "\n纬度：" + entity.getString("Latitude"));
						} else {
							my_postion.setText("暂无位置信息");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取学生的信息
	 */
	private void initStudent(String ClassId) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The student list uses a full address instead of Common.URL.
		String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/StudentInfo.ashx?";
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		params.put("ClassId", ClassId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					// Assigned before parsing, so a parse error still leaves a list, possibly
					// partly filled, for the adapter below.
					data1 = new ArrayList<HashMap<String, Object>>();
					try {
						JSONObject obj = new JSONObject(s);
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp1 = arr.getJSONObject(i);
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("StudentName", temp1.getString("StudentName"));
							map1.put("StudentId", temp1.getString("StudentId"));
							data1.add(map1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A new adapter for each class choice replaces the previous class's students
					// in the spinner.
					SimpleAdapter adapter = new SimpleAdapter(LocationActivity.this, data1,
							R.layout.spinner_item, new String[]{"StudentName"},
							new int[]{R.id.text_spinner});
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Runs for the automatic first selection as well as for user choices,
							// so binding a student list loads a location straight away.
							HashMap<String, String> map = (HashMap<String, String>) spinner.getItemAtPosition(position);
							StudentId = map.get("StudentId");
							// Each selection sends a new location request.
							initData(StudentId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});

				}
			}
		});

	}

	/**
	 * 获取班级id参数
	 */
	private void initClassId() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Same teacher-class request as in HomeWorkActivity, with "index" set to "1".
		String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		String UserId = sharedPreferences.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("TeacherId", UserId);
		params.put("user", user);
		params.put("index", "1");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					data2 = new ArrayList<HashMap<String, Object>>();
					try {
						JSONObject obj = new JSONObject(s);
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp1 = arr.getJSONObject(i);
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("GradeName", temp1.getString("GradeName"));
							map1.put("ClassName", temp1.getString("ClassName"));
							map1.put("ClassId", temp1.getString("ClassId"));
							data2.add(map1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SimpleAdapter adapter = new SimpleAdapter(LocationActivity.this, data2,
							R.layout.activity_course_item, new String[]{"GradeName", "ClassName"},
							new int[]{R.id.text_spinner, R.id.text_spinner2});
					// Binding the class adapter fires onItemSelected for the first class, which
					// loads its students without any user action.
					spinner1.setAdapter(adapter);
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							HashMap<String, String> map2 = (HashMap<String, String>) spinner1.getItemAtPosition(position);
							ClassId = map2.get("ClassId");
							// Each class change reloads the students, and that in turn reloads the
							// location for the first student.
							initStudent(ClassId);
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
