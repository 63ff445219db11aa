/*
 * Shows the signed-in teacher's classes in a spinner and the homework for whichever class is
 * chosen. onCreate binds the list view to a HomeWorkAdapter over the data field, then calls
 * initClassId. When that request returns, it fills data2, builds the spinner adapter and registers
 * a selection listener. Each selection calls initData, which refills data in place and notifies
 * the adapter. Both requests read "user" from the "userinfo" preferences. Tapping a row opens
 * HomeWorkDetailsActivity with that row's fields, and the add label opens HomeWorkActivity.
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
import com.zalvedor.adapter.HomeWorkAdapter;
import com.zalvedor.bean.HomeWork;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史作业
 */
public class HomeWorkSeeActivity extends Activity {
	private Spinner spinner;
	private TextView text_add;
	/**
	 * This list is handed to HomeWorkAdapter in onCreate and is afterwards only cleared and
	 * refilled, never reassigned, so the instance the adapter received is the one that changes.
	 */
	private List<HomeWork> data=new ArrayList<HomeWork>();
    private ListView list_homework;
    private HomeWorkAdapter homeworkadapter;
    /**
     * Spinner rows, each a map holding GradeName, ClassName and ClassId strings; a fresh list
     * replaces it on every successful class response.
     */
    private ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_homework_see);
		list_homework=(ListView) findViewById(R.id.list_homework);
		// The adapter starts over an empty list; rows appear only after a class is selected and
		// initData returns.
		homeworkadapter=new HomeWorkAdapter(HomeWorkSeeActivity.this, data);
		spinner=(Spinner) findViewById(R.id.spinner);
		list_homework.setAdapter(homeworkadapter);
		text_add=(TextView) findViewById(R.id.text_add);
		// Starts the class request; homework loading depends on its spinner listener.
		initClassId();
		RelativeLayout back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeWorkSeeActivity.this.finish();
			}
		});
		text_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent intent=new Intent(HomeWorkSeeActivity.this,HomeWorkActivity.class);
			HomeWorkSeeActivity.this.startActivity(intent);	
			}
		});
	}
 //初始化数据
	private void initData(String ClassId){
		   // AsyncHttpClient delivers the callbacks below on the main thread when the handler is
		   // created there, which is why they can update views directly.
		   AsyncHttpClient client=new AsyncHttpClient();
		   String url="http://www.school-portal.example/WebHandler/m_handler/SysAdmin/HomeworkInfo.ashx?";
		   SharedPreferences userinfo = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
		   String user = userinfo.getString("user", "");
		   RequestParams params=new RequestParams();
		   params.put("type", "list");
		   params.put("ClassId", ClassId);
		   params.put("user", user);
		   client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request is only logged, so the list keeps whatever rows it showed
				// before.
				error.printStackTrace();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any other status reaching onSuccess is ignored.
				if(statusCode==200){
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						// getString throws if result_state is absent, jumping to the catch before
						// data.clear runs, so the old rows stay.
						obj.getString("result_state");
						JSONArray arr = obj.getJSONArray("list");
						data.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							HomeWork homeworks = new HomeWork();
							String Homework = temp.getString("Homework");
							String HomeworkId = temp.getString("HomeworkId");
							String SubmitTime = temp.getString("SubmitTime");
							String s=temp.getString("ArrangementTime");
							// Keeps the text before the last space, so "A B C" becomes "A B". A
							// value with no space gives index -1, and substring then throws
							// StringIndexOutOfBoundsException, which the JSONException catch does
							// not handle.
							String ArrangementTime =s.substring(0, s.lastIndexOf(' '));
							String PicAttachment = temp.getString("PicAttachment");
							String AttachmentInfo = temp.getString("AttachmentInfo");
							String ArrangementPeople = temp.getString("ArrangementPeople");
							homeworks.setHomework(Homework);
							homeworks.setHomeworkId(HomeworkId);
							homeworks.setSubmitTime(SubmitTime);
							homeworks.setArrangementTime(ArrangementTime);
							homeworks.setPicAttachment(PicAttachment);
							homeworks.setAttachmentInfo(AttachmentInfo);
							homeworks.setArrangementPeople(ArrangementPeople);
							data.add(homeworks);
						}
						 // Must follow the refill, or the list view keeps drawing the old rows.
						 homeworkadapter.notifyDataSetChanged();
						 // The listener is re-registered on every successful load, replacing the
						 // previous one.
						 list_homework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// The cast relies on the adapter returning HomeWork objects for each
							// position.
							HomeWork homework = (HomeWork) list_homework.getItemAtPosition(position);
							String Homework = homework.getHomework();
							String HomeworkId = homework.getHomeworkId();
							String SubmitTime = homework.getSubmitTime();
							String ArrangementTime = homework.getArrangementTime();
							String AttachmentInfo = homework.getAttachmentInfo();
							String PicAttachment = homework.getPicAttachment();
							String ArrangementPeople = homework.getArrangementPeople();
							// Each field goes as a string extra under the same key name the JSON
							// used.
							Intent intent = new Intent(HomeWorkSeeActivity.this,HomeWorkDetailsActivity.class);
							intent.putExtra("Homework", Homework);
							intent.putExtra("HomeworkId", HomeworkId);
							intent.putExtra("SubmitTime", SubmitTime);
							intent.putExtra("ArrangementTime", ArrangementTime);
							intent.putExtra("AttachmentInfo", AttachmentInfo);
							intent.putExtra("PicAttachment", PicAttachment);
							intent.putExtra("ArrangementPeople", ArrangementPeople);
							HomeWorkSeeActivity.this.startActivity(intent);
					}					
				});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	private void initClassId() {
		  // Asks for the teacher's classes, with the TeacherId taken from the stored UserId and
		  // index fixed at "1".
		  AsyncHttpClient client=new AsyncHttpClient();
		  String url="http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		  SharedPreferences sharedPreferences = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
		  String user = sharedPreferences.getString("user", "");
		  String UserId = sharedPreferences.getString("UserId", "");
		  RequestParams params=new RequestParams();
		  params.put("type", "list");
		  params.put("TeacherId", UserId);
		  params.put("user", user);
		  params.put("index", "1");
		  client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
		}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode==200){
					String s1 = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s1);
						obj.getString("result_state");
						// The list is read as a string and parsed separately; a value that is not
						// a JSON array text throws here.
						String list = obj.getString("list");
	       				JSONArray arr = new JSONArray(list);
						// A new list is created rather than cleared, because the spinner adapter
						// is built afterwards from whatever this field holds.
						data2 = new ArrayList<HashMap<String, Object>>();
	       				for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
					       HashMap<String, Object> map=new HashMap<String, Object>();
					       map.put("GradeName",temp.getString("GradeName"));
					       map.put("ClassName", temp.getString("ClassName"));
					       map.put("ClassId", temp.getString("ClassId"));
					       data2.add(map);
					       
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

                       // This runs even after a parse error, binding the spinner to the previous,
                       // initially empty, data2. GradeName and ClassName fill the two text views
                       // of each row.
                       SimpleAdapter adapter=new SimpleAdapter(HomeWorkSeeActivity.this, data2, R.layout.activity_course_item, new String[]{"GradeName","ClassName"}, new int[]{R.id.text_spinner,R.id.text_spinner2});
                       spinner.setAdapter(adapter);
                       // Spinner normally reports its initial selection once the adapter is set,
                       // so the first class's homework loads without a tap.
                       spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// The selected row's ClassId string is the only value passed on to
							// initData.
							String ClassId=(String) ((HashMap<String, Object>)spinner.getItemAtPosition(position)).get("ClassId");
							initData(ClassId);
							System.out.println("----------------"+ClassId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}		 
  });
}

	}
