/*
 * Runs a one-to-one chat with a single contact whose id and name arrive in the starting Intent.
 * GetRecord fetches the whole message history and replaces mDataArrays, which ChatMsgAdapter
 * displays. It runs once at start and then every 15 seconds through a polling thread and a
 * main-thread Handler, until onDestroy. send posts a typed message and, when the server reports
 * success, appends it locally with the current time and clears the input. Both requests use the
 * user details saved in the userinfo preferences.
 */
package com.zalvedor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.ChatMsgAdapter;
import com.zalvedor.bean.ChatMsgEntity;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsActivity extends Activity {
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ListView mListView;
	private RelativeLayout back;
	private ChatMsgAdapter mAdapter;
	/**
	 * Shared by the adapter and both request callbacks. It is always changed in place, so the
	 * adapter keeps seeing the same list.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private TextView name;
	/**
	 * The contact id from the Intent, sent as parents_id in every request.
	 */
	private String cid;
	private String contString;
	volatile boolean stopThread = false;
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			while (!stopThread) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {

				}
				mHandler.sendMessage(mHandler.obtainMessage());

			}

		}
	};
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Uses the cid field, which onCreate sets before the thread starts.
			GetRecord(cid);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面添加至堆栈
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_chat_us);
		name = (TextView) findViewById(R.id.name);
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		String cname = intent.getStringExtra("name");
		name.setText(cname);
		new Thread(mRunnable).start();
		// GetRecord's callback uses mAdapter, which is assigned further down in this method.
		GetRecord(cid);
		mBtnSend = (Button) findViewById(R.id.send);
		mEditTextContent = (EditText) findViewById(R.id.content);
		mListView = (ListView) findViewById(R.id.listView);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			// String.isEmpty needs API level 9, hence the NewApi suppression.
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				contString = mEditTextContent.getText().toString();
				// Only a zero-length string is rejected; text made only of spaces is still sent.
				if (contString.isEmpty()) {
					Toast.makeText(ChatUsActivity.this, "发送内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					send(cid, contString);
				}
			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param cid
	 * @param contString
	 */
	private void send(String cid, final String contString) {
		// cid goes out as parents_id and the saved UserId as teacher_id; contString is final
		// because the callback reads it.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		String TeacherId = sharedPreferences.getString("UserId", "");
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "add_chat_record");
		params.put("parents_id", cid);
		params.put("teacher_id", TeacherId);
		params.put("message_content", contString);
		params.put("is_teacher", "1");
		params.put("user", user);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					JSONObject obj;
					try {
						obj = new JSONObject(s1);
						// 是否获取成功
						String result_state = obj.getString("result_state");
						// Compares the text form, so a JSON boolean true also matches, since
						// getString turns it into "true".
						if (result_state.equals("true")) {
							ChatMsgEntity entity = new ChatMsgEntity();
							entity.setContent(contString);
							// The time comes from this device's clock until the next GetRecord
							// replaces the list with the server's entries.
							entity.setTime(getDate());
							entity.setChat_user_style("Teacher");
							mDataArrays.add(entity);
							mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
							mEditTextContent.setText("");// 清空编辑框数据
							// Scrolls so the newly added message, now the last row, is shown.
							mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
						} else {
							Toast.makeText(ChatUsActivity.this, "发送失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A body that isn't valid JSON, or lacks result_state, is reported the
						// same way as a refused send.
						Toast.makeText(ChatUsActivity.this, "发送失败", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(ChatUsActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				error.printStackTrace();
			}

		});
	}

	/**
	 * 获得当前时间
	 * 
	 * @return
	 */
	private String getDate() {
		// Only the minutes are zero-padded. For example, Calendar month 2, hour 9 and minute 5
		// give month 3 and the time "9:05".
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.format("%02d", c.get(Calendar.MINUTE));
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}

	/**
	 * 获得聊天记录
	 * 
	 * @param cid
	 */
	private void GetRecord(String cid) {
		// Fetches the full history on each call and replaces the list, so repeated polls don't
		// duplicate messages.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
		String TeacherId = getSharedPreferences("userinfo", MODE_PRIVATE).getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "get_chat_record");
		params.put("parents_id", cid);
		params.put("teacher_id", TeacherId);
		params.put("chat_user_type", "Parent");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					JSONObject obj;
					try {
						obj = new JSONObject(s1);
						// 是否获取成功
						obj.getBoolean("result_state");
						JSONArray arr = obj.getJSONArray("list");
						// Cleared only after list has parsed, so a response without it leaves the
						// old messages.
						mDataArrays.clear();
						for (int i = 0; i < arr.length(); i++) {
							ChatMsgEntity entity = new ChatMsgEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setContent(temp.getString("message_content"));
							entity.setTime(temp.getString("message_time"));
							entity.setChat_user_style(temp.getString("chat_user_style"));
							entity.setTeacher_name(temp.getString("teacher_name"));
							entity.setParent_name(temp.getString("parent_name"));
							mDataArrays.add(entity);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// A parse error partway through the loop leaves a partly rebuilt list,
						// which is still redrawn.
						mAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the poll loop once its current sleep ends.
		stopThread = true;
		super.onDestroy();
	}
}
