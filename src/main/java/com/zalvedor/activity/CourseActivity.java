/*
 * Shows the timetable of a class the teacher picks. initClassId loads the teacher's classes, each
 * with a SubjectName, into spinner. Picking one saves SubjectName and calls initData with its
 * ClassId. initData fetches StudentCourseInfo, rebuilds data as one Course per returned row with
 * its Week and eight sections, then tells CourseAdapter to refresh the grid. Both requests send
 * the "user" value from the "userinfo" SharedPreferences.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.adapter.CourseAdapter;
import com.zalvedor.bean.Course;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.util.ScreenShotUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表
 */
public class CourseActivity extends Activity {

    /**
     * Class picker, filled from data1 by initClassId.
     */
    private Spinner spinner;
    private ImageView share;

    /**
     * The timetable grid, fed through adapter.
     */
    private GridView listview;
    private CourseAdapter adapter;
    /**
     * Created at declaration because onCreate hands this same list object to CourseAdapter.
     * initData clears and refills it in place rather than assigning a new list.
     */
    private ArrayList<Course> data = new ArrayList<Course>();
    /**
     * Rows behind spinner, each with GradeName, ClassName, ClassId and SubjectName.
     */
    private ArrayList<HashMap<String, Object>> data1;
    /**
     * Subject of the last picked class, copied into every Course built when a timetable response
     * arrives.
     */
    private String SubjectName;

    protected void onCreate(Bundle savedInstanceState) {
        ExitUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since Android refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //显示界面
        setContentView(R.layout.activity_course);
        spinner = findViewById(R.id.spinner);
        share = findViewById(R.id.share);

        listview = findViewById(R.id.listview);
        // The adapter starts on the empty list; rows appear only after initData refills it.
        adapter = new CourseAdapter(this, data);
        listview.setAdapter(adapter);
        // Starts loading classes. The timetable loads only once a class is selected.
        initClassId();
        RelativeLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns by launching MainActivity and finishing this activity.
                Intent intent = new Intent(CourseActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Takes the screenshot first, then opens the share dialog with the fixed path
                // sdcard/gh.png and the text 课程表.
                ScreenShotUtils.shotBitmap(CourseActivity.this);
                AndroidShare as = new AndroidShare(CourseActivity.this, "课程表", "sdcard/gh.png");
                as.show();
            }
        });

    }

    /**
     * 获取课程列表
     */
    private void initData(String ClassId) {
        // A new asynchronous client per request. The handler is made on the UI thread, so its
        // callbacks may update the adapter directly.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/StudentCourseInfo.ashx?";
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("user", "");
        RequestParams params = new RequestParams();
        params.put("type", "list");
        params.put("ClassId", ClassId);
        params.put("user", user);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any other status leaves the grid unchanged.
                if (statusCode == 200) {
                    String s = new String(responseBody);
                    // Old rows are dropped before parsing, so a parse error leaves only the rows
                    // read before it.
                    data.clear();
                    try {
                        JSONObject obj = new JSONObject(s);
                        // The value is discarded, but a missing key still throws and skips
                        // parsing, leaving data empty.
                        obj.getString("result_state");
                        // Fetched as a string and reparsed, which accepts either a nested array or
                        // a string holding array text.
                        String list = obj.getString("list");
                        JSONArray arr = new JSONArray(list);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp = arr.getJSONObject(i);
                            Course courses = new Course();
                            String Week = temp.getString("Week");
                            String FirstSection = temp.getString("FirstSection");
                            String SecondSection = temp.getString("SecondSection");
                            String ThirdSection = temp.getString("ThirdSection");
                            String FourthSection = temp.getString("FourthSection");
                            String FifthSection = temp.getString("FifthSection");
                            String SixthSection = temp.getString("SixthSection");
                            String SeventhSection = temp.getString("SeventhSection");
                            String EighthSection = temp.getString("EighthSection");
                            courses.setWeek(Week);
                            courses.setFirstSection(FirstSection);
                            courses.setSecondSection(SecondSection);
                            courses.setThirdSection(ThirdSection);
                            courses.setFourthSection(FourthSection);
                            courses.setFifthSection(FifthSection);
                            courses.setSixthSection(SixthSection);
                            courses.setSeventhSection(SeventhSection);
                            courses.setEighthSection(EighthSection);
                            // Every row gets the same subject: the value of SubjectName when this
                            // response arrives, not when the request was sent.
                            courses.setSubjectName(SubjectName);
                            data.add(courses);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even after a parse error, so the grid shows the cleared or partial
                    // list.
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 获取班级 参数id
     */
    private void initClassId() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("user", "");
        // The teacher id is the saved UserId, or an empty string when none is stored.
        String UserId = sharedPreferences.getString("UserId", "");
        RequestParams params = new RequestParams();
        params.put("type", "list");
        params.put("TeacherId", UserId);
        params.put("user", user);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String s = new String(responseBody);
                    // A fresh list per response, so classes from an earlier load do not remain.
                    data1 = new ArrayList<HashMap<String, Object>>();
                    try {
                        JSONObject obj = new JSONObject(s);
                        obj.getString("result_state");
                        String list = obj.getString("list");
                        JSONArray arr = new JSONArray(list);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp1 = arr.getJSONObject(i);
                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("GradeName", temp1.getString("GradeName"));
                            map1.put("ClassName", temp1.getString("ClassName"));
                            map1.put("ClassId", temp1.getString("ClassId"));
                            map1.put("SubjectName", temp1.getString("SubjectName"));
                            data1.add(map1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only GradeName and ClassName are shown; ClassId and SubjectName stay in the
                    // row for the listener.
                    SimpleAdapter adapter = new SimpleAdapter(CourseActivity.this, data1,
                            R.layout.activity_course_item, new String[]{"GradeName", "ClassName"},
                            new int[]{R.id.text_spinner, R.id.text_spinner2});
                    // Setting the adapter makes the spinner report position 0 as selected, so the
                    // first class's timetable loads without a tap.
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The rows were filled with String values, so the cast to
                            // HashMap<String, String> reads them back as strings.
                            HashMap<String, String> map = (HashMap<String, String>) spinner.getItemAtPosition(position);
                            String ClassId = map.get("ClassId");
                            // Saved before the request is sent, so the response handler can stamp
                            // it on each Course.
                            SubjectName = map.get("SubjectName");
                            initData(ClassId);
                            System.out.println("----------------" + ClassId);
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
