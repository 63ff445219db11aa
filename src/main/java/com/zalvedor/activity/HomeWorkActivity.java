/*
 * Lets a teacher post homework to one of their classes. onCreate wires the form and starts
 * initClassId, whose callback fills the class spinner; selecting an entry stores its ClassId.
 * Tapping the date field opens a date picker through the managed dialog mechanism. Submit packs
 * ClassId, the text and the chosen date into JSON for initCreate, which opens HomeWorkSeeActivity
 * when the server answers positively.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业
 */
public class HomeWorkActivity extends Activity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private Spinner spinner;
	private EditText task, completetime;
	/**
	 * Set only by the spinner listener; it stays null until the class list has loaded and an item
	 * has been selected.
	 */
	private String ClassId;
	/**
	 * Replaced by a new list on each successful class response, then handed to the spinner
	 * adapter.
	 */
	private ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate here; it only needs to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_homework);
		spinner = (Spinner) findViewById(R.id.spinner);
		task = (EditText) findViewById(R.id.task);
		completetime = (EditText) findViewById(R.id.complete_time);
		// TYPE_NULL keeps the soft keyboard closed, so the date can be set only through the
		// picker.
		completetime.setInputType(InputType.TYPE_NULL);
		Button submit = (Button) findViewById(R.id.submit);
		Button cancel = (Button) findViewById(R.id.cancel);
		initClassId();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		completetime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Activity creates the dialog through onCreateDialog on first use and reuses
				// it afterwards.
				showDialog(DATE_DIALOG);
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the homework text is checked, so an unset date is sent as an empty string.
				if (task.getText().toString().trim().equals("")) {
					Toast.makeText(HomeWorkActivity.this, "作业内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					// JSONObject.put with a null value removes the key, so ClassId is absent from
					// the JSON while no class is selected.
					jsonObject.put("ClassId", ClassId);
					// The untrimmed text is sent, although the check above trims it.
					jsonObject.put("HomeWork", task.getText().toString());
					jsonObject.put("SubmitTime", completetime.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initCreate(jsonObject);
			}
		});
	}

	/**
	 * 提交作业
	 */
	private void initCreate(JSONObject jsonObject) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.homework;
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		String user = sp.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "create");
		params.put("user", user);
		params.put("entity", jsonObject);
		// Every field, including the JSON entity, is sent as a parameter of a GET request.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(HomeWorkActivity.this, "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// result_state is compared with the string "true", not read as a JSON
						// boolean.
						String result_state = obj.getString("result_state");
						String msg = obj.getString("msg");
						// The server's msg is shown for both success and refusal.
						Toast.makeText(HomeWorkActivity.this, msg, Toast.LENGTH_SHORT).show();
						if (result_state.equals("true")) {
							// CLEAR_TOP finishes the activities above an existing
							// HomeWorkSeeActivity instead of stacking a second copy on top of
							// them.
							startActivity(new Intent(HomeWorkActivity.this, HomeWorkSeeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initClassId() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The class list comes from a full address rather than from Common.URL, with "index" set
		// to "1".
		String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		String UserId = sharedPreferences.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("TeacherId", UserId);
		params.put("user", user);
		params.put("index", "1");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						// A new list is assigned instead of clearing the old one, because a fresh
						// SimpleAdapter is built from it below.
						data2 = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("GradeName", temp.getString("GradeName"));
							map.put("ClassName", temp.getString("ClassName"));
							map.put("ClassId", temp.getString("ClassId"));
							data2.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Each row shows GradeName and ClassName; ClassId stays in the map for the
					// selection listener.
					SimpleAdapter adapter = new SimpleAdapter(HomeWorkActivity.this, data2, R.layout.activity_course_item, new String[]{"GradeName", "ClassName"}, new int[]{R.id.text_spinner, R.id.text_spinner2});
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// A Spinner reports its initial selection too, so ClassId is set as
							// soon as a non-empty list is bound.
							ClassId = (String) ((HashMap<String, Object>) spinner.getItemAtPosition(position)).get("ClassId");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			}
		});
	}

	//返回日期弹出框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The picker opens on the current date.
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {
					// month is zero-based, hence the +1. For example, month 2 and day 5 give
					// "year-3-5", with no zero padding.
					completetime.setText(new StringBuilder().append(year)
							.append("-").append((month + 1)).append("-")
							.append(dayOfMonth).toString());
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
					.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		// Any other id returns null.
		return dialog;
	}
}
