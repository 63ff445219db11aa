/*
 * Settings screen that opens the password, login, about and feedback screens, checks a server for
 * a newer build and can download and install it, and keeps six notification toggles in step with
 * the server and local preferences. onCreateView builds the view and calls initPush, which either
 * restores toggle states from the "user" preferences or sends all-off defaults. Each toggle change
 * rewrites one of the static yes/no flags, then createsJSONObject and AddSet send all six flags,
 * and a successful reply saves them locally. The update path runs getVersion, doNewVersionUpdate,
 * firstClick1, downFile on a worker thread, then down or downFailed back on the main thread, and
 * finally update.
 */
package com.zalvedor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.activity.AboutActivity;
import com.zalvedor.activity.FeedbackActivity;
import com.zalvedor.activity.LoginActivity;
import com.zalvedor.activity.Modify_pwdActivity;
import com.zalvedor.activity.R;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.util.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener so the fragment itself receives changes from all six toggles
 * registered in initPush.
 */
public class SetFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	private RelativeLayout user;
	private RelativeLayout about;
	private RelativeLayout feedback;
	private LinearLayout ll_main;
	private RelativeLayout exit;
	private RelativeLayout check_version;
	/**
	 * These three fields are filled from the getVersion reply; path is read later by firstClick1
	 * when the download starts.
	 */
	private String new_version;
	private String path;
	private String descript;
	// ProgressDialog进度对话框
	ProgressDialog m_progressDlg;
	/**
	 * Created on the UI thread in onCreateView; downFile's worker thread posts through it so down
	 * and downFailed touch the dialog and toasts on the main thread.
	 */
	Handler m_mainHandler;
	// App Name
	String m_appNameStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers the host activity with ExitUtil, whose exit() is called from the confirm
		// button in onKeyDown.
		ExitUtil.getInstance().addActivity(getActivity());
		View view = inflater.inflate(R.layout.activity_set, null);
		// initPush runs before the other views are wired and may already send an AddSet request on
		// first use.
		initPush(view);

		m_mainHandler = new Handler();
		// One progress dialog is reused for every download; determinate horizontal style lets
		// downFile drive it with setMax and setProgress in megabytes.
		m_progressDlg = new ProgressDialog(getActivity());
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);

		// The same file name is used by downFile to write the package and by update to find it, so
		// both must agree.
		m_appNameStr = "Teacher.apk";
		exit = (RelativeLayout) view.findViewById(R.id.ll_server_5);
		user = (RelativeLayout) view.findViewById(R.id.user);
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						Modify_pwdActivity.class);
				startActivity(intent);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
		});
		about = (RelativeLayout) view.findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);

			}
		});
		feedback = (RelativeLayout) view.findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		check_version = (RelativeLayout) view.findViewById(R.id.check_version);
		check_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getVersion();
			}
		});
		return view;
	}

	/**
	 * Sends the installed version name plus fixed type, SystemType and AppType parameters, then
	 * compares the server's version with the local one by exact string equality, so any difference
	 * offers an update; e.g. local "1.2" and server "1.10" are unequal and show the update popup.
	 */
	protected void getVersion() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-service.example/WebHandler/m_handler/Handler.Manual/VersionHandler.ashx?";
		final String version = Common.getVerName(getActivity().getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("type", "get_version");
		params.put("version", version);
		params.put("SystemType", "0");
		params.put("AppType", "1");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Successful callbacks with any other status code are ignored without feedback.
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						// The value is not kept; the call's only effect is a JSONException when
						// the key is missing, which lands in the catch and shows the failure
						// toast.
						obj.getString("result_state");
						JSONObject obj1 = obj.getJSONObject("list");
						new_version = obj1.getString("version");
						path = obj1.getString("url");
						descript = obj1.getString("descript");
						if (new_version.equals(version)) {
							notNewVersionDlgShow();
						} else {
							doNewVersionUpdate();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取版本信息失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network failures are only logged; the user sees nothing.
				error.printStackTrace();
			}

		});
	}

	/**
	 * Built lazily by doNewVersionUpdate and kept for the fragment's lifetime.
	 */
	private PopupWindow FirstDialog1 = null;
	private View.OnClickListener firstClick1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The download button sets the dialog text and starts downFile; after either button
			// the check below closes the popup.
			if (v.getId() == R.id.btn_recharge1) {

				// 设置进度框显示的标题
				m_progressDlg.setTitle("正在下载");
				// 设置进度框显示的内容
				m_progressDlg.setMessage("请稍候...");
				// 启用更新

				downFile(path);

			} else if (v.getId() == R.id.but_qx1) {
				FirstDialog1.dismiss();
			}
			if (FirstDialog1 != null && FirstDialog1.isShowing()) {
				FirstDialog1.dismiss();
			}
		}
	};

	private void doNewVersionUpdate() {
		// The popup and its version and description text are set only the first time; later calls
		// show the same popup again.
		if (FirstDialog1 == null) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.pop_main1, null);
			view.findViewById(R.id.btn_recharge1).setOnClickListener(
					firstClick1);
			view.findViewById(R.id.but_qx1).setOnClickListener(firstClick1);
			TextView new_version1 = (TextView)view.findViewById(R.id.new_version);
			TextView descript1 = (TextView)view.findViewById(R.id.descript);
			new_version1.setText(new_version);
			descript1.setText(descript);
			FirstDialog1 = SysUtils.getFillPopup(view);
		}
		// Posted to ll_main so showAtLocation runs once the anchor view is attached and has a
		// window token.
		ll_main.post(new Runnable() {
			@Override
			public void run() {
				FirstDialog1.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Shows the progress dialog, then does the blocking HTTP GET on a new thread, since network
	 * calls are not allowed on the main thread, writing the body to the external storage root
	 * under m_appNameStr and replacing any earlier file.
	 */
	private void downFile(final String path ) {
		m_progressDlg.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(path);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// 进度以MB为单位
					long length = entity.getContentLength() / 1024 / 1024;
					m_progressDlg.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// With no content stream nothing is written, yet down() is still reached
					// below.
					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(), m_appNameStr);
						fileOutputStream = new FileOutputStream(file);

						try {
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// Copies in 1 KB chunks, keeping the byte total in count; progress is
							// shown in whole MB, e.g. 3,200,000 bytes shows 3.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (length > 0) {
									m_progressDlg.setProgress(count / 1024 / 1024);
								}
							}
							fileOutputStream.flush();
						} finally {
							is.close();
							fileOutputStream.close();
						}
					}
					// Reached only when the request and copy finished without an exception.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread: closes the progress dialog and hands the saved file to the
	 * installer.
	 */
	private void down() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	/**
	 * Runs on the main thread: closes the progress dialog and shows a download-failed toast; no
	 * retry is made.
	 */
	private void downFailed() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shared flags, each "是" (yes) or "否" (no); static so createsJSONObject can read them without
	 * an instance.
	 */
	static String AlarmIsVoice1, AlarmIsShock1, AlarmIsMsg1, AttendanceIsVoice1,
			AttendanceIsShock1, AttendanceIsMsg1;

	/**
	 * The toggles that mirror the six flags above, in the same order.
	 */
	private ToggleButton AlarmIsVoice2, AlarmIsShock2, AlarmIsMsg2,
			AttendanceIsVoice2, AttendanceIsShock2, AttendanceIsMsg2;

	/**
	 * Listeners are attached before SearchSet restores states, so every setChecked that changes a
	 * toggle fires onCheckedChanged and sends an AddSet request.
	 */
	private void initPush(View view) {
		AlarmIsVoice2 = (ToggleButton) view.findViewById(R.id.AlarmIsVoice);
		AlarmIsShock2 = (ToggleButton) view.findViewById(R.id.AlarmIsShock);
		AlarmIsMsg2 = (ToggleButton) view.findViewById(R.id.AlarmIsMsg);
		AttendanceIsVoice2 = (ToggleButton) view
				.findViewById(R.id.AttendanceIsVoice);
		AttendanceIsShock2 = (ToggleButton) view
				.findViewById(R.id.AttendanceIsShock);
		AttendanceIsMsg2 = (ToggleButton) view
				.findViewById(R.id.AttendanceIsMsg);
		AlarmIsVoice2.setOnCheckedChangeListener(this);
		AlarmIsShock2.setOnCheckedChangeListener(this);
		AlarmIsMsg2.setOnCheckedChangeListener(this);
		AttendanceIsVoice2.setOnCheckedChangeListener(this);
		AttendanceIsShock2.setOnCheckedChangeListener(this);
		AttendanceIsMsg2.setOnCheckedChangeListener(this);

		SharedPreferences sp = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Only a successful AddSet writes "false" here, so until the server accepts one request,
		// every new view resets all flags to "否" and sends them again.
		String bc1 = sp.getString("first", "");
		if (bc1.equals("false")) {
			SearchSet();
		} else {
			AlarmIsVoice1 = "否";
			AlarmIsShock1 = "否";
			AlarmIsMsg1 = "否";
			AttendanceIsVoice1 = "否";
			AttendanceIsShock1 = "否";
			AttendanceIsMsg1 = "否";
			JSONObject jsonObject = createsJSONObject();
			AddSet(jsonObject);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps the toggle id to its flag; an id outside these six changes no flag but still sends
		// the request below.
		switch (buttonView.getId()) {
		case R.id.AlarmIsVoice:
			if (isChecked) {
				AlarmIsVoice1 = "是";
			} else {
				AlarmIsVoice1 = "否";
			}
			break;
		case R.id.AlarmIsShock:
			if (isChecked) {
				AlarmIsShock1 = "是";
			} else {
				AlarmIsShock1 = "否";
			}
			break;
		case R.id.AlarmIsMsg:
			if (isChecked) {
				AlarmIsMsg1 = "是";
			} else {
				AlarmIsMsg1 = "否";
			}
			break;
		case R.id.AttendanceIsVoice:
			if (isChecked) {
				AttendanceIsVoice1 = "是";
			} else {
				AttendanceIsVoice1 = "否";
			}
			break;
		case R.id.AttendanceIsShock:
			if (isChecked) {
				AttendanceIsShock1 = "是";
			} else {
				AttendanceIsShock1 = "否";
			}
			break;
		case R.id.AttendanceIsMsg:
			if (isChecked) {
				AttendanceIsMsg1 = "是";
			} else {
				AttendanceIsMsg1 = "否";
			}
			break;
		}
		// All six flags are sent every time, not just the one that changed.
		JSONObject jsonObject = createsJSONObject();
		AddSet(jsonObject);
	}

	/**
	 * Builds the request body from the static flags; any exception is logged and the object built
	 * so far is returned.
	 */
	protected static JSONObject createsJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("AlarmIsVoice", AlarmIsVoice1);
			jsonObject.put("AlarmIsShock", AlarmIsShock1);
			jsonObject.put("AlarmIsMsg", AlarmIsMsg1);
			jsonObject.put("AttendanceIsVoice", AttendanceIsVoice1);
			jsonObject.put("AttendanceIsShock", AttendanceIsShock1);
			jsonObject.put("AttendanceIsMsg", AttendanceIsMsg1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Loads each flag with "否" as the default, then checks each toggle only when its stored value
	 * is exactly "是".
	 */
	private void SearchSet() {
		SharedPreferences sp = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		AlarmIsVoice1 = sp.getString("AlarmIsVoice", "否");
		AlarmIsShock1 = sp.getString("AlarmIsShock", "否");
		AlarmIsMsg1 = sp.getString("AlarmIsMsg", "否");
		AttendanceIsVoice1 = sp.getString("AttendanceIsVoice", "否");
		AttendanceIsShock1 = sp.getString("AttendanceIsShock", "否");
		AttendanceIsMsg1 = sp.getString("AttendanceIsMsg", "否");
		// Read again with an empty default; the outcome matches the flag, since only "是" checks
		// the toggle.
		String bc = sp.getString("AlarmIsVoice", "");
		if (bc.equals("是")) {
			AlarmIsVoice2.setChecked(true);
		} else {
			AlarmIsVoice2.setChecked(false);
		}

		String bc1 = sp.getString("AlarmIsShock", "");
		if (bc1.equals("是")) {
			AlarmIsShock2.setChecked(true);
		} else {
			AlarmIsShock2.setChecked(false);
		}

		String bc2 = sp.getString("AlarmIsMsg", "");
		if (bc2.equals("是")) {
			AlarmIsMsg2.setChecked(true);
		} else {
			AlarmIsMsg2.setChecked(false);
		}

		String bc3 = sp.getString("AttendanceIsVoice", "");
		if (bc3.equals("是")) {
			AttendanceIsVoice2.setChecked(true);
		} else {
			AttendanceIsVoice2.setChecked(false);
		}

		String bc4 = sp.getString("AttendanceIsShock", "");
		if (bc4.equals("是")) {
			AttendanceIsShock2.setChecked(true);
		} else {
			AttendanceIsShock2.setChecked(false);
		}

		String bc5 = sp.getString("AttendanceIsMsg", "");
		if (bc5.equals("是")) {
			AttendanceIsMsg2.setChecked(true);
		} else {
			AttendanceIsMsg2.setChecked(false);
		}

	}

	/**
	 * Sends the flags as the entity parameter, with the user from "userinfo" and StudentId from
	 * "test" preferences, using empty strings when absent; on success the values saved are taken
	 * from the object sent, not from the reply.
	 */
	private void AddSet(final JSONObject jsonObject) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-service.example/WebHandler/m_handler/SysAdmin/SendMsgConfig.ashx?";
		SharedPreferences sharedPreferences1 = getActivity()
				.getSharedPreferences("test", Context.MODE_PRIVATE);
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("type", "modify");
		params.put("user", sp.getString("user", ""));
		params.put("student_id", sharedPreferences1.getString("StudentId", ""));
		params.put("entity", jsonObject);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						String msg = obj.getString("msg");
						boolean result_state = obj.getBoolean("result_state");
						// A false result_state leaves preferences unchanged and shows the server's
						// msg text.
						if (result_state) {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("user",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("first", "false");
							// optString returns an empty string for a missing key, which SearchSet
							// later treats as unchecked.
							edit.putString("AlarmIsVoice", jsonObject.optString("AlarmIsVoice"));
							edit.putString("AlarmIsShock", jsonObject.optString("AlarmIsShock"));
							edit.putString("AlarmIsMsg", jsonObject.optString("AlarmIsMsg"));
							edit.putString("AttendanceIsVoice", jsonObject.optString("AttendanceIsVoice"));
							edit.putString("AttendanceIsShock", jsonObject.optString("AttendanceIsShock"));
							edit.putString("AttendanceIsMsg", jsonObject.optString("AttendanceIsMsg"));
							// commit writes synchronously, so the values are on disk before the
							// callback returns.
							edit.commit();
						} else {
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only logged; preferences keep their old values, so the next SearchSet restores
				// the toggles as they were before this change.
				error.printStackTrace();
			}
		});
	}

	/**
	 * 安装新版本应用
	 * 
	 */
	void update() {
		// Opens the file saved by downFile with the package-archive MIME type, which hands it to
		// the system package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), m_appNameStr)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void notNewVersionDlgShow() {
		// Shows the installed version name in a dialog whose only button just closes it.
		String verName = Common.getVerName(getActivity());
		String str = "当前版本:" + verName + ",已是最新版,无需更新!";
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("软件更新").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Fragment has no onKeyDown callback, so this runs only when called directly; back asks for
	 * confirmation and returns true to consume the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("确认退出学园助手(教师版)？")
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
									// Confirming calls ExitUtil's exit, which holds the activity
									// registered in onCreateView; cancel does nothing.
									ExitUtil.getInstance().exit();
								}
							}).show();

			return true;
		} else {
			// Any other key goes to the host activity's own onKeyDown.
			return super.getActivity().onKeyDown(keyCode, event);
		}
	}

}
