/*
 * Fetches the alarm list for the logged-in user and shows it in a ListView. onCreate binds an
 * AlarmAdapter to the data list, and the request callback later clears and refills that same list
 * before notifying the adapter. The list object must therefore never be replaced. The user value
 * sent with the request comes from the "userinfo" preferences written at login.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.AlarmAdapter;
import com.zalvedor.bean.Alarm;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警信息
 */
public class AlarmActivity extends Activity {
	private ListView list_alarm;
	private AlarmAdapter adapter;
	/**
	 * Shared with AlarmAdapter by reference and refilled in place, so the adapter sees the new
	 * rows without being rebuilt.
	 */
	private List<Alarm> data = new ArrayList<Alarm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm);
		list_alarm = (ListView) findViewById(R.id.list_alarm);
		adapter = new AlarmAdapter(this, data);
		list_alarm.setAdapter(adapter);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after the adapter is bound, so the callback's notifyDataSetChanged has a list view
		// to refresh.
		initData();
	}

	/**
	 * 获取报警信息
	 */
	private void initData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.alarm;
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Empty string when no login has been saved; the request is still sent with that value.
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any other success code leaves the list as it was.
				if (statusCode == 200) {
					String s = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s);
						// The "list" field holds the array as a JSON string, so it is read as a
						// string and parsed a second time.
						JSONArray arr = new JSONArray(obj.getString("list"));
						// Cleared only after the outer object parsed, so a malformed body keeps
						// the previous rows. A field missing partway through keeps the rows added
						// before it.
						data.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							Alarm alarm = new Alarm();
							alarm.setStudentName(temp.getString("StudentName"));
							alarm.setAlarmAddress(temp.getString("AlarmAddress"));
							alarm.setAlarmTime(temp.getString("AlarmTime"));
							alarm.setAlarmPosition(temp.getString("AlarmPosition"));
							alarm.setDealState(temp.getString("DealState"));
							data.add(alarm);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a JSONException, so the rows parsed so far are shown.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
