/*
 * Edits an existing project. The fields are prefilled from the intent extras, the end date is
 * changed through a date picker, and submit posts the edited values with type modify, the stored
 * user name and the original ProgectId. A reply whose result_state reads true shows its msg and
 * returns to LifeActivity. Other replies only show msg, and a network failure shows a toast.
 * ProgectId has no input field, so the update always targets the project passed in by
 * LifeDetailActivity.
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

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeModifyActivity extends Activity{
	
	private Button btu_modify;
	//用来显示日期选择器
	private static final int DATE_DIALOG = 0;	//用来标识dialog的id
	private Calendar c = null;
	/**
	 * user_time1 mirrors the picked date text. ProgectId is read once from the extras and sent
	 * unchanged with every submit.
	 */
	private String user_time1,ProgectId;
	private EditText user_project,user_money,user_explain,user_time;
	/**
	 * Hold the values received in the extras; they only prefill the fields, because submit reads
	 * the edited text from the views.
	 */
	private String ProgectAmount,ProgectDescript,EndTime,ProgectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_modify);
		user_project=(EditText)findViewById(R.id.user_project);
		user_money=(EditText)findViewById(R.id.user_money);
		user_explain=(EditText)findViewById(R.id.user_explain);
		user_time=(EditText)findViewById(R.id.user_time);
		btu_modify=(Button)findViewById(R.id.btu_modify);
		// TYPE_NULL keeps the soft keyboard from opening on this field, leaving the picker as the
		// way to set the date.
		user_time.setInputType(InputType.TYPE_NULL);  
		Intent intent=getIntent();
		ProgectId=intent.getStringExtra("ProgectId");
		ProgectName=intent.getStringExtra("ProgectName");
		ProgectAmount=intent.getStringExtra("ProgectAmount");
		ProgectDescript=intent.getStringExtra("ProgectDescript");
		EndTime=intent.getStringExtra("EndTime");
		user_project.setText(ProgectName);
		user_money.setText(ProgectAmount);
		user_explain.setText(ProgectDescript);
		user_time.setText(EndTime);
		//返回键
		RelativeLayout back=(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back discards any edits and opens LifeActivity, rather than returning to the
				// details screen that was finished.
				Intent intent=new Intent(LifeModifyActivity.this,LifeActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		 //用来显示日期选择器
		user_time.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
			
		});
		//提交修改
		btu_modify.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// The JSON is rebuilt on each click from the current field contents, so
					// repeated submits send the latest edits.
					JSONObject jsonObject=createsJSONObject();
					//调用initModify（）对json数据进行访问
					initModify(jsonObject);
				}
			
		});
	}
	
	

	//json数据访问
		private void initModify(JSONObject jsonObject){
			AsyncHttpClient client=new AsyncHttpClient();
			String url="http://www.campus-app.example/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?";
			SharedPreferences sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String user = sp.getString("user", ""); //获取存储的用户名
			RequestParams params = new RequestParams();
			// Posted to the same endpoint the add screen uses; the modify type and the ProgectId
			// inside the entity select an update rather than a create.
			params.put("type", "modify");
			params.put("user", user);
			params.put("entity", jsonObject);
			
			client.post(url,params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(LifeModifyActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Statuses other than 200 get no toast; only the network failure path tells
					// the user.
					if(statusCode==200){
						String content = new String(responseBody);
						//解析json字符串
						try {
							JSONObject obj = new JSONObject(content);
							String result_state = obj.getString("result_state");
							//反馈结果提示：返回解析后的msg
							String msg = obj.getString("msg");							
							// Success is decided by result_state here, not by the msg text, so any
							// wording in msg is acceptable.
							if ("true".equals(result_state)){
								Toast.makeText(LifeModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(LifeModifyActivity.this, LifeActivity.class);
								startActivity(intent);
								// Finishing after starting LifeActivity keeps the edit form off
								// the back stack.
								finish();
							}
							else{
							Toast.makeText(LifeModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			});
		}
		//把需要获取的数据存放在JSONObject 后面做初始化
		protected JSONObject createsJSONObject() {
			JSONObject jsonObject = new JSONObject();
			// These locals shadow the fields with the same names, so the JSON gets the edited text
			// while the fields keep the original extras.
			String ProgectName=user_project.getText().toString();
			String ProgectAmount=user_money.getText().toString();
			String ProgectDescript=user_explain.getText().toString();
			try {
				jsonObject.put("ProgectId", ProgectId);
				jsonObject.put("ProgectName", ProgectName);
				jsonObject.put("ProgectAmount", ProgectAmount);
				// Read directly from the view at submit time, so a value shown only from the
				// extras is sent back unchanged when no new date was picked.
				jsonObject.put("EndTime", user_time.getText().toString());
				jsonObject.put("ProgectDescript", ProgectDescript);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}	
		
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
			case DATE_DIALOG:
				// The picker opens on the current day, not on the project's existing end date, and
				// because the managed dialog is reused it stays on the first-opening day.
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(
					this,  
					// 绑定监听器
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
							user_time.setText(new StringBuilder()
									.append(year).append("-")
									.append((month + 1)).append("-")
									.append(dayOfMonth));
							user_time1=user_time.getText().toString();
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
