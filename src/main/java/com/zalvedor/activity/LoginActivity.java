/*
 * Collects the account and password and posts them to the login endpoint. On success it stores the
 * returned identifiers in the "userinfo" preferences that the other screens read, opens
 * MainActivity and closes itself. The forgotten-password link opens PasswordActivity. Server
 * refusals and parse errors are reported in a toast and leave the user on this screen.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * 登录界面
 */
public class LoginActivity extends Activity {
	private EditText edt_account;
	private EditText edt_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);

		//忘记密码
		TextView r_pwd = (TextView) findViewById(R.id.r_pwd);
		r_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
				startActivity(intent);
			}
		});

		//登录
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String user_name = edt_account.getText().toString();
				String pwd = edt_pwd.getText().toString();
				// TextUtils.isEmpty catches null and zero-length values; input made only of
				// whitespace still goes to login.
				if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(LoginActivity.this, "账号和密码均不能为空", Toast.LENGTH_LONG).show();
				} else {
					login(user_name, pwd);
				}
			}
		});
	}

	/*
	 * 登录接口
	 */
	private void login(String user_name, String pwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.login;
		RequestParams params = new RequestParams();
		params.put("type", "login");
		params.put("user_name", user_name);
		params.put("pwd", pwd);
		// POST here, unlike the GET requests on the other screens, so RequestParams sends the
		// credentials as a form body.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any other success code produces no message.
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						String result_state = obj.getString("result_state");
						if (result_state.equals("true")) {
							// entity is read as a nested object here, whereas LocationActivity
							// parses its entity from a string.
							JSONObject entity = obj.getJSONObject("entity");
							//保存登录信息
							SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							// The screens shown here read back user and UserId, and user is sent
							// with their requests. SysType and CorpId are stored alongside them.
							edit.putString("user", entity.getString("user"));
							edit.putString("UserId", entity.getString("UserId"));
							edit.putString("SysType", entity.getString("SysType"));
							edit.putString("CorpId", entity.getString("CorpId"));
							// commit writes synchronously, so the values are saved before
							// MainActivity starts.
							edit.commit();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack, so back from
							// MainActivity does not return here.
							finish();
						} else {
							// Shows the server's msg when the login is refused.
							Toast.makeText(LoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "数据解析失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
