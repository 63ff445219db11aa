/*
 * Lets the user enter a new project's name, description, end date and amount, then posts them to
 * the server as one JSON entity, with type create and the stored user name. Clicking the time
 * field opens a date picker, which writes the chosen day back into that field as year-month-day.
 * If the reply's msg matches the exact success text, the screen returns to LifeActivity and clears
 * the activities above it. Any other msg is only shown as a toast. The remove button blanks all
 * four fields.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.ExitUtil;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeAddActivity extends Activity{
	
	private EditText name,introduction,money;
	private EditText time;
	/**
	 * Holds the latest end-date text and is rewritten on each date pick and on each submit; being
	 * static, it is shared by every instance of this activity.
	 */
	private static String project_time;
	private static final int DATE_DIALOG = 0;	//用来标识dialog的id
	/**
	 * Reassigned each time the date dialog is built, so it only supplies that dialog's starting
	 * year, month and day.
	 */
	private Calendar c = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);//在activity创建时添加
		super.onCreate(savedInstanceState);
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_life);
		name=(EditText)findViewById(R.id.project_name);
		time=(EditText)findViewById(R.id.project_time);
		//用来显示日期选择器
		time.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
			
		});
		introduction=(EditText)findViewById(R.id.project_introduction);
		money=(EditText)findViewById(R.id.project_money);
		//数字
		money.setInputType(InputType.TYPE_CLASS_PHONE);
		//返回键
		RelativeLayout back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交
		Button submit=(Button)findViewById(R.id.tj_submit);
		submit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// The JSON is built on each click, so it always carries the fields' current
					// contents, including any text typed directly into the time field.
					JSONObject jsonObject=createJSONObject();
					//调用initData（）对json数据进行访问
					initData(jsonObject);
				}
			
		});
		
		//清除
		Button remove=(Button) findViewById(R.id.remove);
		remove.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				name.setText("");
				introduction.setText("");
				time.setText("");
				money.setText("");
				
			}
			
		});
		
	}
	

	//json数据访问
		private void initData(JSONObject jsonObject){
			// A new client is created for every submit; the request runs asynchronously and its
			// callbacks report back to this activity.
			AsyncHttpClient client=new AsyncHttpClient();
			String url="http://www.campus-app.example/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?";
			SharedPreferences sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// Falls back to an empty user name when nothing was stored, and that empty value is
			// still sent.
			String user = sp.getString("user", ""); //获取存储的用户名
			RequestParams params = new RequestParams();
			params.put("type", "create");
			params.put("user", user);
			params.put("entity", jsonObject);
			
			client.post(url,params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(LifeAddActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only status 200 is parsed; any other success status ends silently with no
					// toast.
					if(statusCode==200){
						// Decoded with the platform default charset, so the server reply must be
						// in that encoding to parse.
						String content = new String(responseBody);
						//解析json字符串
						try {
							JSONObject obj = new JSONObject(content);
							// The value is discarded, but a missing result_state key still throws
							// JSONException, which skips both the navigation and the toast.
							obj.getString("result_state");
							//反馈结果提示：返回解析后的msg
							String msg = obj.getString("msg");							
							// Success depends on an exact string match of msg; any other wording,
							// even for a stored project, keeps the user on this form.
							if (msg.equals("提交成功!")){
								Intent intent = new Intent(LifeAddActivity.this, LifeActivity.class);
								// With CLEAR_TOP, an existing LifeActivity in the task is brought
								// forward and the activities above it are removed.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							// The toast is shown in both cases, including after finish has been
							// requested on success.
							Toast.makeText(LifeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			});
		}
		//把需要获取的数据存放在JSONObject 后面做初始化
		private JSONObject createJSONObject(){
			JSONObject jsonObject = new JSONObject();
			String project_name=name.getText().toString();
			String project_introduction=introduction.getText().toString();
			project_time=time.getText().toString();
			String project_money=money.getText().toString();
			// Only the keys listed here are sent, spelled as the server expects; changing a key
			// name breaks the server-side mapping.
			try {
				jsonObject.put("ProgectName", project_name);
				jsonObject.put("ProgectDescript", project_introduction);
				jsonObject.put("EndTime", project_time);
				jsonObject.put("ProgectAmount", project_money);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		//用来显示日期选择器
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			// Only DATE_DIALOG is handled; any other id returns null and no dialog is shown.
			switch (id) {
			case DATE_DIALOG:
				// Android builds a managed dialog once per id and then reuses it, so the picker's
				// initial date is the day of first opening.
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(
					this,  
					// 绑定监听器
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
							time.setText(new StringBuilder()
									.append(year).append("-")
									.append((month + 1)).append("-")
									.append(dayOfMonth));
							project_time=time.getText().toString();
						}
					}, c.get(Calendar.YEAR), // 传入年份
					c.get(Calendar.MONTH), // 传入月份
					c.get(Calendar.DAY_OF_MONTH) // 传入天数
					);
				break;
			}
			return dialog;
		}
		
		
}
