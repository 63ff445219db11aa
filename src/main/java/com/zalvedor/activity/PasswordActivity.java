/*
 * Password recovery in two steps. The submit button sends the phone number with type send_msg to
 * request a verification code, and starts a 60-second TimeCount that disables the button and shows
 * the seconds left. The confirm button posts user name, code and new password with type
 * find_password, and a result_state of "true" returns to LoginActivity. A failed code request
 * stops the timer and runs onFinish by hand so the button works again.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.zalvedor.util.ExitUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 忘记密码界面
 */
public class PasswordActivity extends Activity {
	/**
	 * Phone number used only for requesting the code.
	 */
	private EditText edt_account;
	private EditText edt_code;
	private EditText edt_pwd;
	/**
	 * Account name sent with the code and new password. It is separate from the phone number
	 * field.
	 */
	private EditText username;
	private Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		username = (EditText) findViewById(R.id.username);
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		change();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// The timer is built before any click can reach time. A total of 60000 ms with 1000 ms
		// ticks gives about 60 updates.
		time = new TimeCount(60000, 1000);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String account = edt_account.getText().toString();
				if(TextUtils.isEmpty(account)){
					Toast.makeText(PasswordActivity.this, "电话号码不能为空", Toast.LENGTH_LONG).show();
				}else{
					sendmsg(account);
					// The countdown starts right away, before the asynchronous response. The
					// failure paths in sendmsg undo it.
					time.start();
				}
			}
		});
	}
	
	protected void sendmsg(String account) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="http://www.campus-app.example/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx?";
		RequestParams params = new RequestParams();
		params.put("type", "send_msg");
		params.put("telphone", account);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(PasswordActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
				// CountDownTimer.cancel() does not call onFinish, so it is called directly to
				// restore the button's text and clickability.
				time.cancel();
				time.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						String result_state = obj.getString("result_state");
						String msg = obj.getString("msg");
						// Only the exact string "true" counts as success. A successful send leaves
						// the countdown running, while any other state shows the server's msg and
						// resets the button.
						if (result_state.equals("true")) {
							obj.getString("code");
						} else {
							Toast.makeText(PasswordActivity.this, msg, Toast.LENGTH_LONG).show();
							time.cancel();
							time.onFinish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/*
	 * 提交按钮事件
	 */
	private void change() {
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String user_name = username.getText().toString();
				String code = edt_code.getText().toString();
				String pwd = edt_pwd.getText().toString();
				// All three fields must be filled before the request is sent. The phone number
				// field is not checked here.
				if (TextUtils.isEmpty(code)||TextUtils.isEmpty(user_name)
						|| TextUtils.isEmpty(pwd)) {
					Toast.makeText(PasswordActivity.this, "验证码、用户名、新密码均不能为空", Toast.LENGTH_LONG).show();
				}else{
						editpwd(user_name, code, pwd);
				}
			}
		});
	}

	/*
	 * 获取新密码的接口
	 */
	private void editpwd(String user_name, String code, String pwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="http://www.campus-app.example/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx?";
		RequestParams params = new RequestParams();
		params.put("type", "find_password");
		params.put("user_name", user_name);
		params.put("code", code);
		params.put("new_pwd", pwd);
		// Sent as POST, unlike the GET used for requesting the code.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(PasswordActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						String result_state = obj.getString("result_state");
						String msg = obj.getString("msg");
						// On success the server message is shown, LoginActivity is opened, and
						// this screen finishes. Otherwise the user stays here and can retry.
						if (result_state.equals("true")) {
							Toast.makeText(PasswordActivity.this, msg, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(PasswordActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PasswordActivity.this, "数据解析失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}
	
	/**
	 * Assigned in onCreate. onDestroy cancels it so ticks no longer touch the button after the
	 * activity is gone.
	 */
	private TimeCount time;

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
	
	 /**
	  * Non-static inner class, so it can reach submit directly.
	  */
	 class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	        }

	        @Override
	        public void onFinish() {//计时完毕时触发
	            submit.setText("获取验证码");
	            submit.setClickable(true);
	        }
	        @Override
	        public void onTick(long millisUntilFinished){//计时过程显示
	        	submit.setClickable(false);
	        	// Integer division truncates: 12500 ms left shows as "12秒".
	        	submit.setText(millisUntilFinished / 1000+"秒");
	        }
	    }

}
