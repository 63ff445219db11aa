/*
 * Shows the signed-in teacher's contacts from the school server as an expandable list, with one
 * group per class and that class's contacts as its children. onCreate builds the empty group and
 * child collections, starts a request through prepareData, then binds the adapter. The request's
 * callback later refills those same collections in place and notifies the adapter. A background
 * thread posts a message every 15 seconds, and the handler re-runs prepareData until onDestroy
 * sets stopThread. Tapping a contact opens ChatUsActivity with that contact's id and name.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.ExpandableListViewAdapter;
import com.zalvedor.bean.User;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements ExpandableListView.OnChildClickListener {

	private ExpandableListView listView;
	private List<String> group;
	/**
	 * Maps each group label to its contacts; keys are the exact strings stored in group, so the
	 * two are filled and cleared together.
	 */
	private HashMap<String, List<User>> child;
	private ExpandableListViewAdapter adapter;
	/**
	 * Written in onDestroy on the main thread and read by the polling thread; volatile lets the
	 * loop see the change.
	 */
	volatile boolean stopThread = false;
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			while (!stopThread) {
				try {
					// The loop sleeps first and then posts, so the first refresh from here comes
					// 15 seconds after start; an interrupt only cuts that wait short.
					Thread.sleep(15000);
				} catch (InterruptedException e) {

				}
				mHandler.sendMessage(mHandler.obtainMessage());

			}

		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage, and with it prepareData,
	 * runs on that thread rather than the polling thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prepareData();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面添加至堆栈
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		init();
		// The request is asynchronous, so showData below binds the still-empty lists and the
		// callback fills them later.
		prepareData();
		showData();
		new Thread(mRunnable).start();
	}

	/**
	 * 数据加载到页面
	 */
	private void showData() {
		// The first call creates and binds the adapter over the shared lists; later calls pass the
		// lists to the existing adapter again.
		if (adapter == null) {
			adapter = new ExpandableListViewAdapter(this, group, child, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.setOnDataChanged(group, child);
		}

	}

	/**
	 * 初始化list集合
	 */
	private void init() {
		group = new ArrayList<String>();
		child = new HashMap<String, List<User>>();
		listView = (ExpandableListView) findViewById(R.id.expandlistview);
		listView.setOnChildClickListener(this);
	}

	/**
	 * 数据接口
	 */
	private void prepareData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
		// Falls back to an empty string when no user was saved.
		String user = getSharedPreferences("userinfo", MODE_PRIVATE).getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "get_teacher_liner");
		params.put("user", user);
		params.put("is_headteacher", "0");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					JSONObject obj;
					try {
						obj = new JSONObject(s1);
						// 是否获取成功
						obj.getString("result_state");
						obj.getString("type");
						// class 数组
						JSONArray jsonarray = obj.getJSONArray("list");
						// Cleared only after the list array has parsed, so a response without list
						// keeps the previous data.
						child.clear();
						group.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject temp1 = jsonarray.getJSONObject(i);
							temp1.getString("ClassId");
							String GradeName = temp1.getString("GradeName");
							String ClassName = temp1.getString("ClassName");
							String HasCount = temp1.getString("HasCount");
							// For example, GradeName "Grade1", ClassName "A" and HasCount "3" give
							// "Grade1A,3". Two classes with the same label add two group entries
							// but share one map entry, and the later list wins.
							String groupname = GradeName + ClassName + "," + HasCount;
							group.add(groupname);
							String Arr = temp1.getString("Arr");
							JSONArray Arrjsonarray = new JSONArray(Arr);
							List<User> list = new ArrayList<User>();
							for (int j = 0; j < Arrjsonarray.length(); j++) {

								User user = new User();
								JSONObject temp = Arrjsonarray.getJSONObject(j);
								user.setId(temp.getString("liner_id"));
								user.setName(temp.getString("liner_name"));
								user.setType(temp.getString("liner_type"));
								user.setiCount(temp.getString("iCount"));
								list.add(user);
							}
							child.put(groupname, list);
						}

						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// Entries added before the parse error stay in the lists, and the adapter
						// is still told to redraw them.
						adapter.notifyDataSetChanged();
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

	/**
	 * 退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so leaving goes through the dialog's confirm button.
			flag = true;
			new AlertDialog.Builder(ChatActivity.this).setTitle("提示").setMessage("确认退出示例应用教师版？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Closes the app through ExitUtil, with which each of these activities
							// registers itself in onCreate.
							ExitUtil.getInstance().exit();
						}
					}).show();

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 孩子按钮点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The positions index group and that group's child list, in the order the last response
		// was parsed.
		String cid = child.get(group.get(groupPosition)).get(childPosition).getId();
		String name = child.get(group.get(groupPosition)).get(childPosition).getName();
		Intent intent = new Intent(ChatActivity.this, ChatUsActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("name", name);
		startActivity(intent);// 启动ChatUsActivity
		return false;
	}

	@Override
	protected void onDestroy() {
		// Ends the poll loop after its current sleep, so one more message may still be posted.
		stopThread = true;
		super.onDestroy();
	}
}
