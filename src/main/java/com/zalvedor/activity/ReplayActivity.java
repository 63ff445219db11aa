/*
 * Shows a student's recorded locations for a range of days. On create, initClassId loads the
 * teacher's classes into spinner1; choosing a class stores ClassId and calls initStudent, which
 * loads that class's students into spinner, and choosing a student stores StudentId. Both date
 * fields start at today and open date pickers through onCreateDialog. Search sends StudentId with
 * the range widened to whole days, and initData fills the list with "time  address" lines or shows
 * a no-record message. Each step waits on a network answer, so StudentId stays unset until both
 * lists have arrived and a student is selected.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹回放
 */
public class ReplayActivity extends Activity {
	/**
	 * These ids are passed to showDialog; onCreateDialog uses them to decide which field receives
	 * the picked date.
	 */
	private static final int START_DIALOG = 0;
	private static final int END_DIALOG = 1;
	private Spinner spinner;
	private Spinner spinner1;
	/**
	 * data1 holds student rows (StudentName, StudentId) and data2 holds class rows (GradeName,
	 * ClassName, ClassId); each is replaced with a new list on every answer.
	 */
	private ArrayList<HashMap<String, Object>> data1;
	private ArrayList<HashMap<String, Object>> data2;
	/**
	 * The list view's adapter holds this same list, so initData clears and refills it instead of
	 * replacing it.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText start_date;
	private EditText end_time;
	private TextView textview;
	private String ClassId;
	private String StudentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replay);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		textview = (TextView) findViewById(R.id.textview);
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
		listview.setAdapter(adapter);
		// 默认查询今天
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		start_date = (EditText) findViewById(R.id.start_date);
		end_time = (EditText) findViewById(R.id.end_time);
		start_date.setText(today);
		end_time.setText(today);
		start_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(START_DIALOG);
			}
		});
		end_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(END_DIALOG);
			}
		});
		// Starts the class-to-student chain; the spinners fill in later as the answers arrive.
		initClassId();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A field holding a yyyy-MM-dd day becomes "<day> 00:00" as the start and "<day>
				// 23:59" as the end, so both end days are searched in full.
				initData(StudentId, start_date.getText().toString() + " 00:00",
						end_time.getText().toString() + " 23:59");
			}
		});
	}

	/**
	 * 获取轨迹
	 */
	private void initData(String StudentId1, String StartTime, String EndTime) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.replay;
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "get_path");
		params.put("user", user);
		params.put("StudentId", StudentId1);
		params.put("StartTime", StartTime);
		params.put("EndTime", EndTime);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					// The list is cleared before parsing, so an unparsable answer leaves it empty
					// and the no-record message appears.
					data.clear();
					try {
						JSONObject obj = new JSONObject(s);
						// optString returns the value's text whether list arrives as an array or
						// as a string holding one, and the "[]" default turns a missing list into
						// an empty result instead of an exception.
						JSONArray arr = new JSONArray(obj.optString("list", "[]"));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							// A row without LocateTime or Address throws and ends the loop; rows
							// added before it are still shown.
							data.add(temp.getString("LocateTime") + "  " + temp.getString("Address"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list view is refreshed after parsing whether or not parsing succeeded.
					adapter.notifyDataSetChanged();
					if (data.size() == 0) {
						textview.setVisibility(View.VISIBLE);
						textview.setText("该时间段内没有轨迹记录");
					} else {
						textview.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	//用来显示日期选择器
	@Override
	protected Dialog onCreateDialog(final int id) {
		// showDialog calls this at most once per id and reuses the dialog it returns, so the
		// picker starts at today only the first time and later keeps its last date.
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based; year y, month 0 and day 5 give "y-01-05".
				String date = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
				// id is captured as final, so each dialog's listener writes only to its own field.
				if (id == START_DIALOG) {
					start_date.setText(date);
				} else {
					end_time.setText(date);
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 获取学生的信息
	 */
	private void initStudent(String ClassId) {
		AsyncHttpClient client = new AsyncHttpClient();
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
					// A new list is built for each answer; if parsing fails partway, the rows read
					// so far are still shown.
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
					// Only StudentName is displayed; StudentId stays in the row map for the
					// selection listener.
					SimpleAdapter adapter = new SimpleAdapter(ReplayActivity.this, data1,
							R.layout.spinner_item, new String[]{"StudentName"},
							new int[]{R.id.text_spinner});
					spinner.setAdapter(adapter);
					// A spinner reports its current position once it has rows, so the first
					// student is normally selected without a tap; with no rows StudentId keeps its
					// previous value.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Every value stored in these maps is a String, so get returns the id
							// text despite the map's declared Object values.
							HashMap<String, String> map = (HashMap<String, String>) spinner.getItemAtPosition(position);
							StudentId = map.get("StudentId");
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
		String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		// The stored UserId is sent as TeacherId, together with index "1".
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
					// Each class row shows two texts, the grade name and the class name.
					SimpleAdapter adapter = new SimpleAdapter(ReplayActivity.this, data2,
							R.layout.activity_course_item, new String[]{"GradeName", "ClassName"},
							new int[]{R.id.text_spinner, R.id.text_spinner2});
					spinner1.setAdapter(adapter);
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							HashMap<String, String> map2 = (HashMap<String, String>) spinner1.getItemAtPosition(position);
							ClassId = map2.get("ClassId");
							// Every class selection reloads the students and replaces the
							// spinner's adapter; until that answer arrives, StudentId still refers
							// to the previously chosen class.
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
