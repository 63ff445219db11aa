/*
 * Shows one student's subject scores for a chosen term, driven by three spinners whose contents
 * all come from asynchronous HTTP GET requests that return JSON with a "list" array. Choosing a
 * class in spinner2 loads that class's students into spinner1, and choosing a student there sets
 * StudentId. Choosing a term in spinner sets data. Both the student and term selections call
 * initData, which fetches the scores and fills ten TextViews, showing any score below 60 in red.
 * The fields StudentId, ClassId and data carry the current selections between these callbacks.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.util.ScreenShotUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {
	/**
	 * Id of the student picked in spinner1; it stays null until a student is selected, so earlier
	 * score requests go out without it.
	 */
	private String StudentId;
	/**
	 * Term name currently picked in the term spinner, reused when the student selection changes so
	 * the scores reload for the same term.
	 */
	private String data;
	private TextView ChineseScore;
	private TextView MathScore;
	private TextView EnglishScore;
	private TextView ChemistryScore;
	private TextView BiontScore;
	private TextView PhysicsScore;
	private TextView GeographyScore;
	private TextView PoliticalScore;
	private TextView HistoryScore;
	private TextView PeScore;
	/**
	 * Raw score strings from the last element of the score response; an empty string means no
	 * score and clears the matching view.
	 */
	private String Chinese;
	private String Math;
	private String English;
	private String Chemistry;
	private String Biont;
	private String Physics;
	private String Geography;
	private String Political;
	private String History;
	private String Pe;
	private String TermName;
	private TextView tv_term;
	/**
	 * Student rows for spinner1, each map holding "StudentName" (shown) and "StudentId" (read back
	 * on selection).
	 */
	private ArrayList<HashMap<String, Object>> data1;
	/**
	 * Class rows for spinner2, each map holding "GradeName", "ClassName" and "ClassId".
	 */
	private ArrayList<HashMap<String, Object>> data2;
	private Spinner spinner;
	private Spinner spinner1;
	private Spinner spinner2;
	private ImageView share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen with ExitUtil before anything else so it is included in whatever
		// that utility tracks across activities.
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		// Starts the class request first; its callback arrives later on the main thread, after the
		// views below have been looked up.
		initClassId();
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		ChineseScore = (TextView) findViewById(R.id.ChineseScore);
		MathScore = (TextView) findViewById(R.id.MathScore);
		EnglishScore = (TextView) findViewById(R.id.EnglishScore);
		ChemistryScore = (TextView) findViewById(R.id.ChemistryScore);
		BiontScore = (TextView) findViewById(R.id.BiontScore);
		PhysicsScore = (TextView) findViewById(R.id.PhysicsScore);
		GeographyScore = (TextView) findViewById(R.id.GeographyScore);
		PoliticalScore = (TextView) findViewById(R.id.PoliticalScore);
		HistoryScore = (TextView) findViewById(R.id.HistoryScore);
		PeScore = (TextView) findViewById(R.id.PeScore);
		tv_term = (TextView) findViewById(R.id.tv_term);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The term adapter holds plain Strings, so the item can be cast directly; a
				// spinner reports its first item as selected once its adapter is set, so this runs
				// as soon as terms load.
				data = (String) spinner.getItemAtPosition(position);
				tv_term.setText(data);
				initData(data);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		share = (ImageView) findViewById(R.id.share);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back starts MainActivity explicitly and then finishes this screen, so it
				// is not left on the back stack.
				Intent intent = new Intent(ScoreActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Takes a screenshot through ScreenShotUtils and then opens a share dialog that is given
		// the image path "sdcard/gh.png".
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调用截屏方法
				ScreenShotUtils.shotBitmap(ScoreActivity.this);
				// 分享
				AndroidShare as = new AndroidShare(ScoreActivity.this,
								"成绩查询", "sdcard/gh.png");
						as.show();
			}
		});
		// Fetches the term list; it runs in parallel with the class request started earlier, and
		// either may finish first.
		init();
	}

	/**
	 * Loads the term names for the stored user and makes them the items of the term spinner.
	 */
	private void init() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.campus-portal.example/WebHandler/m_handler/SysAdmin/TermInfo.ashx?";
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String user = preferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 response is handled; other codes and failures leave the spinner
				// without items.
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					// A fresh list on each response, so the spinner never shows stale or
					// duplicated terms.
					arrayList = new ArrayList<String>();
					try {
						JSONObject obj = new JSONObject(responseText);
						// The value is ignored, but the call throws if "result_state" is absent,
						// which skips the loop and leaves the spinner with an empty list.
						obj.getString("result_state");
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							String TermName = temp.getString("TermName");
							arrayList.add(TermName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is built even when parsing failed, in which case it holds
					// whatever terms were added before the error.
					adapter = new ArrayAdapter<String>(ScoreActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							arrayList);
					// 设置下拉框布局
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// 设置给下拉框适配
					spinner.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * Requests the scores for the given term, the current student and class, and the stored user,
	 * then updates all ten score views.
	 */
	private void initData(String data) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.campus-portal.example/WebHandler/m_handler/SysAdmin/ScoreInfo.ashx?";
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String user = preferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		// StudentId and ClassId are whatever the spinner callbacks last set; if the term loads
		// first, both are still null here.
		params.put("StudentId", StudentId);
		params.put("user", user);
		params.put("ClassId", ClassId);
		params.put("TermName", data);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(responseText);
						obj.getString("result_state");
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						// An empty list means no record for this combination, and the else branch
						// below blanks every score view.
						if (arr.length() != 0) {
							// Each element overwrites the same fields, so with several rows only
							// the last one is displayed.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								Chinese = temp.getString("ChineseScore");
								Math = temp.getString("MathScore");
								English = temp.getString("EnglishScore");
								Chemistry = temp.getString("ChemistryScore");
								Biont = temp.getString("BiontScore");
								Physics = temp.getString("PhysicsScore");
								Geography = temp.getString("GeographyScore");
								Political = temp.getString("PoliticalScore");
								History = temp.getString("HistoryScore");
								Pe = temp.getString("PeScore");
								TermName = temp.getString("TermName");
							}
							// The same rule is repeated for each subject: "59.5" turns red, "60"
							// or "85" stays black, and "" clears the view. A value that does not
							// parse as a number throws NumberFormatException here, which stops the
							// updates, so this subject and all later ones keep their previous
							// text.
							if (!Chinese.equals("")) {
									if(Double.valueOf(Chinese) < 60){
										ChineseScore.setText(Chinese);
										ChineseScore.setTextColor(Color.RED);
									}else{
										ChineseScore.setText(Chinese);
										ChineseScore.setTextColor(Color.BLACK);
									}
							} else {
								ChineseScore.setText("");
							}
							if (!Math.equals("")) {
								if(Double.valueOf(Math) < 60){
									MathScore.setText(Math);
									MathScore.setTextColor(Color.RED);
								}else{
									MathScore.setText(Math);
									MathScore.setTextColor(Color.BLACK);
								}
							} else {
								MathScore.setText("");
							}
							if (!English.equals("")) {
								if(Double.valueOf(English) < 60){
									EnglishScore.setText(English);
									EnglishScore.setTextColor(Color.RED);
								}else{
									EnglishScore.setText(English);
									EnglishScore.setTextColor(Color.BLACK);
								}
							} else {
								EnglishScore.setText("");
							}
							if (!Chemistry.equals("")) {
								if(Double.valueOf(Chemistry) < 60){
									ChemistryScore.setText(Chemistry);
									ChemistryScore.setTextColor(Color.RED);
								}else{
									ChemistryScore.setText(Chemistry);
									ChemistryScore.setTextColor(Color.BLACK);
								}
							} else {
								ChemistryScore.setText("");
							}
							if (!Biont.equals("")) {
								if(Double.valueOf(Biont) < 60){
									BiontScore.setText(Biont);
									BiontScore.setTextColor(Color.RED);
								}else{
									BiontScore.setText(Biont);
									BiontScore.setTextColor(Color.BLACK);
								}
							} else {
								BiontScore.setText("");
							}
							if (!Physics.equals("")) {
								if(Double.valueOf(Physics) < 60){
									PhysicsScore.setText(Physics);
									PhysicsScore.setTextColor(Color.RED);
								}else{
									PhysicsScore.setText(Physics);
									PhysicsScore.setTextColor(Color.BLACK);
								}
							} else {
								PhysicsScore.setText("");
							}
							if (!Geography.equals("")) {
								if(Double.valueOf(Geography) < 60){
									GeographyScore.setText(Geography);
									GeographyScore.setTextColor(Color.RED);
								}else{
									GeographyScore.setText(Geography);
									GeographyScore.setTextColor(Color.BLACK);
								}
							} else {
								GeographyScore.setText("");
							}
							if (!Political.equals("")) {
								if(Double.valueOf(Political) < 60){
									PoliticalScore.setText(Political);
									PoliticalScore.setTextColor(Color.RED);
								}else{
									PoliticalScore.setText(Political);
									PoliticalScore.setTextColor(Color.BLACK);	
								}
							} else {
								PoliticalScore.setText("");
							}
							if (!History.equals("")) {
								if(Double.valueOf(History) < 60){
									HistoryScore.setText(History);
									HistoryScore.setTextColor(Color.RED);
								}else{
									HistoryScore.setText(History);
									HistoryScore.setTextColor(Color.BLACK);
								}
							} else {
								HistoryScore.setText("");
							} 
							if (!Pe.equals("")) {
								if(Double.valueOf(Pe) < 60){
									PeScore.setText(Pe);
									PeScore.setTextColor(Color.RED);
								}else{
									PeScore.setText(Pe);
									PeScore.setTextColor(Color.BLACK);
								}
							} else {
								PeScore.setText("");
							}
						} else {
							// Clears text only; each view keeps the color it had from its last
							// score.
							ChineseScore.setText("");
							MathScore.setText("");
							EnglishScore.setText("");
							ChemistryScore.setText("");
							BiontScore.setText("");
							PhysicsScore.setText("");
							GeographyScore.setText("");
							PoliticalScore.setText("");
							HistoryScore.setText("");
							PeScore.setText("");
						}
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 班级查询
	private void initStudent() {
		// Loads the students of the class in ClassId into spinner1 and wires its selection to
		// reload the scores.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.campus-portal.example/WebHandler/m_handler/SysAdmin/StudentInfo.ashx?";
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String user = preferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		params.put("ClassId", ClassId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					// Replaced on each response, so switching classes fully replaces the previous
					// student list.
					data1 = new ArrayList<HashMap<String, Object>>();
					try {
						JSONObject obj = new JSONObject(responseText);
						obj.getString("result_state");
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp1 = arr.getJSONObject(i);
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("StudentName", temp1
									.getString("StudentName"));
							map1.put("StudentId", temp1.getString("StudentId"));
							data1.add(map1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only "StudentName" is bound to the row layout; "StudentId" stays in the map
					// for the selection listener.
					SimpleAdapter adapter = new SimpleAdapter(
							ScoreActivity.this, data1,
							R.layout.spinner_item,
							new String[] { "StudentName" },
							new int[] { R.id.text_spinner });
					spinner1.setAdapter(adapter);
					// 添加点击事件
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The item is the HashMap<String, Object> built above; the cast to
							// String values holds because only Strings were put into it.
							HashMap<String, String> map = (HashMap<String, String>) spinner1
									.getItemAtPosition(position);
							StudentId = map.get("StudentId");
							// Reloads the scores for the newly chosen student using the term
							// already selected; if no term has been chosen yet, data is still
							// null.
							initData(data);
							System.out.println(StudentId + "-----------------");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			}
		});
	}

	// 年级班级
	private String ClassId;
	/**
	 * Adapter for the term spinner, created in the term response callback.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Term names parsed from the most recent term response.
	 */
	private List<String> arrayList;

	/**
	 * Fetches the classes taught by the stored UserId and fills spinner2; selecting a class starts
	 * the whole chain class → students → scores.
	 */
	private void initClassId() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.campus-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String user = preferences.getString("user", "");
		String UserId = preferences.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("TeacherId", UserId);
		params.put("user", user);
		params.put("index", "1");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					// Rebuilt on each response, so it holds only the classes from the latest
					// reply.
					data2 = new ArrayList<HashMap<String, Object>>();
					try {
						JSONObject obj = new JSONObject(responseText);
						obj.getString("result_state");
						String list = obj.getString("list");
						JSONArray arr = new JSONArray(list);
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
					// Each row shows the grade and class names in two text views; "ClassId" is
					// kept in the map for the listener.
					SimpleAdapter adapter = new SimpleAdapter(ScoreActivity.this,
							data2, R.layout.activity_course_item,
							new String[] { "GradeName", "ClassName" },
							new int[] { R.id.text_spinner, R.id.text_spinner2 });
					spinner2.setAdapter(adapter);
					// 添加点击事件
					spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							HashMap<String, String> map = (HashMap<String, String>) spinner2
									.getItemAtPosition(position);
							// Sets ClassId before calling initStudent, which reads it when it
							// builds its request.
							ClassId = map.get("ClassId");
							initStudent();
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
