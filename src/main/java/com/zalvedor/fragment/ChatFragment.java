/*
 * Shows people returned by a web handler, grouped under class headings in an expandable list, and
 * keeps the list current by polling. onCreate starts a background thread that posts a message to
 * mHandler every five seconds; while polling is true, mHandler calls prepareData. prepareData
 * sends the request with the stored user token, then clears and refills the group and child
 * collections, which the adapter holds by reference, and notifies the adapter. Tapping a child
 * opens ChatUsActivity with that person's id and name. onDestroy sets polling to false, which ends
 * the loop.
 */
package com.zalvedor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.activity.ChatUsActivity;
import com.zalvedor.activity.R;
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

public class ChatFragment extends Fragment implements ExpandableListView.OnChildClickListener {

	private ExpandableListView listView;
	private ExpandableListViewAdapter adapter;
	private List<String> group;
	private HashMap<String, List<User>> child;
	/**
	 * Written on the main thread in onDestroy and read by the polling thread; volatile makes that
	 * thread see the change.
	 */
	private volatile boolean polling = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread starts before any view exists; it sleeps first, so the first timed refresh
		// comes five seconds later.
		new Thread(mRunnable).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat, container, false);
		init(view);
		// prepareData only sends the request here. Its callback runs later and calls
		// adapter.notifyDataSetChanged, which relies on showData having created the adapter.
		prepareData();
		showData();
		return view;
	}

	private void showData() {
		if (adapter == null) {
			adapter = new ExpandableListViewAdapter(getActivity(), group, child,
					listView);
			listView.setAdapter(adapter);
		} else {
			// A new view gives new group and child objects from init, so the existing adapter is
			// handed the fresh collections.
			adapter.setOnDataChanged(group, child);
		}
	}

	private void init(View view) {
		// The adapter receives these same objects. The response handler clears and refills them in
		// place, which is how the adapter sees new data without being rebuilt.
		group = new ArrayList<String>();
		child = new HashMap<String, List<User>>();
		listView = (ExpandableListView) view.findViewById(R.id.expandlistview);
		listView.setOnChildClickListener(this);
	}

	private void prepareData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.schoolapp.example/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
		String token = getActivity()
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(
						"user", "");
		RequestParams params = new RequestParams();
		params.put("type", "get_teacher_liner");
		params.put("user", token);
		params.put("is_headteacher", "0");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; any other success code leaves the list unchanged.
				if (statusCode == 200) {
					String content = new String(responseBody);
					try {
						JSONObject json = new JSONObject(content);
						// These values are discarded. getString throws JSONException when a key is
						// missing, so the two calls act only as presence checks.
						json.getString("result_state");
						json.getString("type");
						JSONArray jsonarray = json.getJSONArray("list");
						// The collections are emptied before the loop. If parsing fails partway,
						// the catch block still notifies the adapter, so the groups parsed before
						// the error are shown.
						child.clear();
						group.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject temp1 = jsonarray.getJSONObject(i);
							temp1.getString("ClassId");
							String GradeName = temp1.getString("GradeName");
							String ClassName = temp1.getString("ClassName");
							String HasCount = temp1.getString("HasCount");
							// Example: GradeName "Grade 1", ClassName "Class 2" and HasCount "3"
							// give "Grade 1Class 2,3". If two entries produce the same string,
							// group lists it twice but child keeps only the last user list for it.
							String groupname = GradeName + ClassName + ","
									+ HasCount;
							group.add(groupname);
							String Arr = temp1.getString("Arr");
							// Arr is read as a string holding JSON array text and is parsed a
							// second time here.
							JSONArray arr = new JSONArray(Arr);
							List<User> users = new ArrayList<User>();
							for (int j = 0; j < arr.length(); j++) {
								User user = new User();
								JSONObject temp = arr.getJSONObject(j);
								user.setId(temp.getString("liner_id"));
								user.setName(temp.getString("liner_name"));
								user.setType(temp.getString("liner_type"));
								user.setiCount(temp.getString("iCount"));
								users.add(user);
							}
							child.put(groupname, users);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message can be queued just before onDestroy, so polling is checked again before a
			// request is sent.
			if (polling) {
				prepareData();
			}
		};
	};

	// Refreshes the contact list every five seconds until the fragment is destroyed.
	Runnable mRunnable = new Runnable() {
		public void run() {

			// An interrupt is only logged, and the loop goes on. After polling turns false, the
			// thread can still wake once more and post a message, which handleMessage then
			// ignores.
			while (polling) {
				try {
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}
	};

	public void onDestroy() {
		polling = false;
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	/**
	 * Back opens a confirmation dialog and reports the key as handled. Any other key is passed to
	 * the host activity's onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("确认退出学堂宝(教师版)？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ExitUtil.getInstance().exit();
								}
							}).show();
			b = true;
		} else {
			b = super.getActivity().onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group title is the key into child, so the row's User is found by group position,
		// then child position.
		String cid = child.get(group.get(groupPosition)).get(childPosition)
				.getId();
		String name = child.get(group.get(groupPosition)).get(childPosition)
				.getName();
		Intent intent = new Intent(getActivity(), ChatUsActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("name", name);
		startActivity(intent);
		// Returning false reports the click as not consumed.
		return false;
	}
}
