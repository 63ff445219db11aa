/*
 * Changes the signed-in user's password. Submit checks that both fields are non-empty, then
 * editpwd posts the old and new passwords with the stored user value. The server's msg is shown as
 * a toast either way, and the screen closes only when result_state is "true". The back area closes
 * the screen without sending anything.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码界面
 */
public class Modify_pwdActivity extends Activity {
	private EditText old_pwd;
	private EditText new_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_pwd);

		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);

		//返回键
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//提交
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldpwd = old_pwd.getText().toString();
				String newpwd = new_pwd.getText().toString();
				// If either field is empty, only the toast is shown and no request is made.
				if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd)) {
					Toast.makeText(Modify_pwdActivity.this, "原密码和新密码均不能为空", Toast.LENGTH_LONG).show();
				} else {
					editpwd(oldpwd, newpwd);
				}
			}
		});
	}

	/*
	 * 修改密码接口
	 */
	private void editpwd(String oldpwd, String newpwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.epwd;
		// The user value defaults to an empty string when "userinfo" holds no "user" entry.
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sp.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "edit_password");
		params.put("old_pwd", oldpwd);
		params.put("new_pwd", newpwd);
		params.put("user", user);
		// This library runs the callbacks on the thread that made the request, here the UI thread,
		// so they can show toasts and call finish directly.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Modify_pwdActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 is handled; any other success status shows nothing.
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						// Both keys are required; if either is missing, getString throws and the
						// parse-failure toast is shown instead of msg.
						String result_state = obj.getString("result_state");
						String msg = obj.getString("msg");
						Toast.makeText(Modify_pwdActivity.this, msg, Toast.LENGTH_LONG).show();
						// The screen stays open on any other result_state, so the user can correct
						// the input after reading msg.
						if (result_state.equals("true")) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Modify_pwdActivity.this, "数据解析失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
