/*
 * Lists the payment projects of a class chosen in a spinner. onCreate attaches lifeAdapter to the
 * empty data list and calls initClassId, whose success callback fills the spinner from the
 * teacher's classes; each selection calls initData with that ClassId, which refills data and
 * notifies the adapter. Tapping a row passes that project's fields to LifeDetailActivity and
 * closes this screen. The life_record link to LifeAddActivity is shown only when SysType is
 * "HeadTeacher" or "HeadTeacher,Teacher".
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.LifeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeActivity extends Activity {
    /**
     * initData only clears and refills this same list object and then notifies lifeAdapter; row
     * clicks index into it by position.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private ListView listview; // 缴费情况列表
    private LifeAdapter lifeAdapter; // 适配器
    //班级下拉框
    private Spinner spinner1;
    //班级数据
    private ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life);
        listview = (ListView) findViewById(R.id.listview_life);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        lifeAdapter = new LifeAdapter(this,data);
        listview.setAdapter(lifeAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long id) {
            	// position indexes data, which holds projects in reverse server order because
            	// initData inserts at index 0.
            	HashMap<String, Object> map = data.get(position);
            	String ProgectId = (String) map.get("ProgectId"); //项目id
            	String ProgectName = (String) map.get("ProgectName");  //项目名称
            	String ProgectAmount = (String) map.get("ProgectAmount"); 
            	String ProgectDescript = (String) map.get("ProgectDescript");
            	String EndTime = (String) map.get("EndTime");
            	
				Intent intent = new Intent(LifeActivity.this,LifeDetailActivity.class);
				intent.putExtra("ProgectId", ProgectId); //项目id
				intent.putExtra("ProgectName", ProgectName);  //缴费标题
				intent.putExtra("ProgectAmount", ProgectAmount);
				intent.putExtra("ProgectDescript", ProgectDescript);
				intent.putExtra("EndTime", EndTime);
				startActivity(intent);
				// Finishing means this screen is not left behind the detail screen.
				LifeActivity.this.finish();
            }
   
        });
        initClassId();                   //获取班级列表

        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LifeActivity.this.finish();
			}
		});
        TextView life_record = (TextView) findViewById(R.id.life_record);
        SharedPreferences sharedata1 = getSharedPreferences("userinfo", MODE_PRIVATE);
        String SysType = sharedata1.getString("SysType", "");
        // The empty branch keeps the link visible for these two SysType values; all others hide
        // it.
        if(SysType.equals("HeadTeacher")||SysType.equals("HeadTeacher,Teacher")){
        	
        }else{
        	life_record.setVisibility(View.GONE);
        }
        life_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LifeActivity.this,LifeAddActivity.class));
			}
		});
       
    }
    
  //获取班级的生活代缴项目列表
    private void initData(String ClassId){
    	// POST to ProgectInfo with type=list, user and the chosen ClassId; called once per spinner
    	// selection.
    	AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?";
		SharedPreferences sharedata = getSharedPreferences("userinfo", MODE_PRIVATE);
		final String user = sharedata.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		params.put("ClassId", ClassId); 
		client.post(url, params,  new AsyncHttpResponseHandler()  
		    { 
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if(statusCode == 200){
						// Cleared before parsing; notifyDataSetChanged below only runs if the
						// whole array parses.
						data.clear();
						String s1 = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(s1);
							obj.getString("result_state");
							//返回正确的数据
							JSONArray arr = obj.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ProgectId", temp.getString("ProgectId"));
								map.put("ProgectName", temp.getString("ProgectName"));
								map.put("ProgectAmount", temp.getString("ProgectAmount"));
								map.put("ProgectDescript", temp.getString("ProgectDescript"));
								map.put("EndTime", temp.getString("EndTime"));
								// Inserting at 0 reverses order: server items A, B, C are shown as
								// C, B, A.
								data.add(0, map);
							}
							lifeAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}});
    }
    
  //班级
    private void initClassId(){
    	// GET to TeachCourseInfo with type=list, TeacherId=UserId and user, listing the classes
    	// the spinner offers.
    	AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences sharedata = getSharedPreferences("userinfo", MODE_PRIVATE);
		final String user = sharedata.getString("user", "");
		final String UserId = sharedata.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("TeacherId", UserId);
		params.put("user", user);
		client.get(url, params,  new AsyncHttpResponseHandler()  
		    {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						String s1 = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(s1);
							obj.getString("result_state");
							//返回正确的数据
							String list = obj.getString("list");
							JSONArray arr = new JSONArray(list);
							data2 = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp1 = arr.getJSONObject(i);
								HashMap<String, Object> map1 = new HashMap<String, Object>();
								map1.put("GradeName", temp1.getString("GradeName"));
								map1.put("ClassName", temp1.getString("ClassName"));
								map1.put("ClassId", temp1.getString("ClassId"));
							
								data2.add(map1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Built even after a JSONException, using whatever data2 holds at that
						// point: the earlier list if parsing failed before the reset, or the
						// entries parsed so far.
						SimpleAdapter adapter = new SimpleAdapter(LifeActivity.this,     
				                data2,// 数据源     
				                R.layout.activity_course_item,// 下拉项的XML布局     
				                //数据中对应的键         
				                new String[] {"GradeName","ClassName"},     
				                //布局里两个TextView的ID     
				                new int[] {R.id.text_spinner,R.id.text_spinner2});      
		        spinner1.setAdapter(adapter);
		        // A Spinner also reports its initial selection, so the first class's projects load
		        // without a tap.
		        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// SimpleAdapter returns the data2 map for the row, so its "ClassId" is the
						// value the server sent.
						HashMap<String, Object> item = (HashMap<String, Object>) spinner1.getItemAtPosition(position);
						String ClassId = (String)item.get("ClassId");
						initData(ClassId);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
					}
				}});
    	
    }
    
   
}
