/*
 * Shows one project's details, which arrive as intent extras, and asks the server on entry whether
 * that project may be delayed. The is_delay reply sets the delay label, and any result other than
 * true also hides the delay button. Pressing delay posts a delay request for the same ProgectId
 * and returns to LifeActivity on success. Pressing modify forwards all five extras to
 * LifeModifyActivity. Both requests send the user name from the userinfo preferences, along with
 * the ProgectId read in onCreate.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeDetailActivity extends Activity{
	
	private TextView user_project,user_money,user_explain,user_time,user_delay;
	private Button btu_delay,btu_modify;
	/**
	 * Filled once from the intent extras in onCreate; the requests and the modify hand-off read
	 * them from here.
	 */
	String ProgectId,ProgectAmount,ProgectDescript,EndTime,ProgectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_details);
		user_project=(TextView)findViewById(R.id.user_project);
		user_money=(TextView)findViewById(R.id.user_money);
		user_explain=(TextView)findViewById(R.id.user_explain);
		user_time=(TextView)findViewById(R.id.user_time);
		user_delay=(TextView)findViewById(R.id.user_delay);
		btu_delay=(Button)findViewById(R.id.btu_delay);
		btu_modify=(Button)findViewById(R.id.btu_modify);
		Intent intent=getIntent();
		// ProgectId has to be read before initDelay runs, because that request sends it.
		ProgectId=intent.getStringExtra("ProgectId");
		ProgectName=intent.getStringExtra("ProgectName");
		ProgectAmount=intent.getStringExtra("ProgectAmount");
		ProgectDescript=intent.getStringExtra("ProgectDescript");
		EndTime=intent.getStringExtra("EndTime");
		
		// The reply arrives asynchronously, so the delay label keeps its layout default and the
		// delay button stays visible until the response is handled.
		initDelay();
		user_project.setText(ProgectName);
		user_money.setText(ProgectAmount);
		user_explain.setText(ProgectDescript);
		user_time.setText(EndTime);
		//返回键
		RelativeLayout back=(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starts LifeActivity explicitly and finishes this screen rather than only
				// finishing it.
				Intent intent=new Intent(LifeDetailActivity.this,LifeActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		//申请延期
		btu_delay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				init();
			}
			
		});
		//修改
		btu_modify.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                // Forwards the values received in the extras, not anything changed on this screen.
                Intent intent=new Intent(LifeDetailActivity.this,LifeModifyActivity.class);
                intent.putExtra("ProgectId", ProgectId);
                intent.putExtra("ProgectName", ProgectName);
                intent.putExtra("ProgectAmount", ProgectAmount);
                intent.putExtra("ProgectDescript", ProgectDescript);
                intent.putExtra("EndTime", EndTime);
                startActivity(intent);
                finish();
			}
			
		});
		
		
	}
	//json数据访问
			private void init(){
				AsyncHttpClient client = new AsyncHttpClient();
				String url1 = "http://www.campus-app.example/WebHandler/m_handler/Handler.Manual/ProgectInfoHanlder.ashx?";				
				//获取用户信息，便于进行客户端的交互，在app中，我们用SharePreference存储用户名字方便信息交互。
				SharedPreferences sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				//获取存储的用户名字
				String user = sp.getString("user", ""); 
				RequestParams params = new RequestParams();
				// Asks the server to delay this project; the button only stays visible when the
				// earlier is_delay check did not report false.
				params.put("type", "delay");
				params.put("user",user);
				params.put("ProgectId",ProgectId);
				// 异步访问，下面两个方法是访问结果响应
				client.post(url1,params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Non-200 statuses are dropped without a message; network failures only
						// print a stack trace.
						if(statusCode == 200){
							String content = new String(responseBody);
							//解析json字符串
							try {
								JSONObject obj = new JSONObject(content);
								//反馈结果提示：解析状态
								String result_state = obj.getString("result_state");
								//反馈结果提示：返回解析后的msg
								String msg = obj.getString("msg");							
								// getString turns a JSON boolean true into the text true, so
								// either form of the field passes this check.
								if("true".equals(result_state)){
									//反馈结果
									Toast.makeText(LifeDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
									// On success the list screen is reopened and this screen
									// finished, so pressing back does not return to the old
									// details.
									Intent intent=new Intent(LifeDetailActivity.this,LifeActivity.class);
									startActivity(intent);
									finish();
									}
								else{
									//反馈结果
									Toast.makeText(LifeDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				});
			}					
			//是否可以延期
			private void initDelay(){
				AsyncHttpClient client = new AsyncHttpClient();
				String url1 = "http://www.campus-app.example/WebHandler/m_handler/Handler.Manual/ProgectInfoHanlder.ashx?";				
				//获取用户信息，便于进行客户端的交互，在app中，我们用SharePreference存储用户名字方便信息交互。
				SharedPreferences sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				//获取存储的用户名字
				String user = sp.getString("user", ""); 
				RequestParams params = new RequestParams();
				// This check runs once per onCreate; the label and button reflect the server's
				// answer at the time the screen opened.
				params.put("type", "is_delay");
				params.put("user",user);
				params.put("ProgectId",ProgectId);
				// 异步访问，下面两个方法是访问结果响应
				client.post(url1,params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(statusCode == 200){
							String content = new String(responseBody);
							//解析json字符串
							try {
								JSONObject obj = new JSONObject(content);
								//反馈结果提示：解析状态
								String result_state = obj.getString("result_state");
								// Any value other than the text true, including false or an
								// unexpected string, counts as not delayable.
								if("true".equals(result_state)){
									//反馈结果
									user_delay.setText("可延期");
									}
								else{
									//反馈结果
									user_delay.setText("不可延期");
									//隐藏延期按钮
									btu_delay.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								// If the reply is malformed, the label and button stay as the
								// layout defined them.
								e.printStackTrace();
							}
						}
					}
					
				});
			}
}
