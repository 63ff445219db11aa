/*
 * Shows one student's attendance for one day, reached through a chain of three GET requests to the
 * school portal. initClassId loads the teacher's classes into spinner1. Picking a class stores
 * ClassId and runs initStudent, which loads that class's students into spinner. Picking a student
 * stores StudentId and runs initData for today, and each calendar tap runs initData again for the
 * tapped day. initData copies the last returned record into eight shared fields, writes them to
 * their TextViews and turns a slot red when its state is not the literal "正常".
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.ClickDataListener;
import com.zalvedor.util.ExitUtil;
import com.zalvedor.util.ScreenShotUtils;
import com.zalvedor.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤查询
 */
public class CheckActivity extends Activity {
    /**
     * Student picker, filled by initStudent from data1; its selection sets StudentId and loads
     * today's attendance.
     */
    private Spinner spinner;
    /**
     * Class picker, filled by initClassId from data2; its selection sets ClassId and reloads the
     * student list.
     */
    private Spinner spinner1;
    /**
     * Rows behind spinner, each holding StudentName, which is shown, and StudentId; replaced on
     * every student response.
     */
    private ArrayList<HashMap<String, Object>> data1;
    /**
     * Rows behind spinner1, each holding GradeName and ClassName, which are shown, and ClassId.
     */
    private ArrayList<HashMap<String, Object>> data2;
    /**
     * Empty-state label, shown in place of layou when a day has no records.
     */
    private TextView textview;
    /**
     * Class of the current selection; null until a class is picked, and sent with every attendance
     * request.
     */
    private String ClassId;
    /**
     * Student of the current selection; calendar taps reuse it, so it stays null until the student
     * spinner first reports a selection.
     */
    private String StudentId;
    /**
     * These eight strings hold the last record parsed by initData. They are not cleared between
     * requests, so a day with no records or a parse error leaves the previous values in them.
     */
    private String MorningInTime;
    private String MorningInState;
    private String MorningOutTime;
    private String MorningOutState;
    private String AfternoonInTime;
    private String AfternoonInState;
    private String AfternoonOutTime;
    private String AfternoonOutState;
    /**
     * Container of the attendance rows; initData always sets its visibility opposite to
     * textview's.
     */
    private LinearLayout layou;
    /**
     * Each TextView ending in 1 displays the field of the same name above it.
     */
    private TextView MorningInTime1;
    private TextView MorningInState1;
    private TextView MorningOutTime1;
    private TextView MorningOutState1;
    private TextView AfternoonInTime1;
    private TextView AfternoonInState1;
    private TextView AfternoonOutTime1;
    private TextView AfternoonOutState1;
    private ImageView share;
    /**
     * Labels for the four slots, in the order morning in, morning out, afternoon in, afternoon
     * out; each is recoloured together with its slot.
     */
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExitUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check);
        spinner = findViewById(R.id.spinner);
        spinner1 = findViewById(R.id.spinner1);
        share = findViewById(R.id.share);
        textview = findViewById(R.id.textview);
        layou = findViewById(R.id.list_check);
        MorningInTime1 = findViewById(R.id.MorningInTime);
        MorningInState1 = findViewById(R.id.MorningInState);
        MorningOutTime1 = findViewById(R.id.MorningOutTime);
        MorningOutState1 = findViewById(R.id.MorningOutState);
        AfternoonInTime1 = findViewById(R.id.AfternoonInTime);
        AfternoonInState1 = findViewById(R.id.AfternoonInState);
        AfternoonOutTime1 = findViewById(R.id.AfternoonOutTime);
        AfternoonOutState1 = findViewById(R.id.AfternoonOutState);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        // Starts the request chain. Nothing else loads until the class list arrives and the class
        // spinner reports its first selection.
        initClassId();
        RelativeLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Goes back by starting MainActivity and finishing this activity, so it does not
                // stay on the back stack.
                Intent intent = new Intent(CheckActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        CalendarView calendarview = findViewById(R.id.calendarview);
        calendarview.setClickDataListener(new ClickDataListener() {
            @Override
            public void clickData(String year, String month, String day) {
                // The calendar can pass one-digit month and day strings, and each branch left-pads
                // the short ones with a zero to build yyyy-MM-dd. For example, month "12" and day
                // "5" take this branch and give year-12-05. Only the lengths are checked.
                if (month.length() >= 2 && day.length() < 2) {
                    String datetime = year + "-" + month + "-" + "0" + day;
                    initData(datetime, StudentId);
                } else if (month.length() < 2 && day.length() >= 2) {
                    String datetime = year + "-" + "0" + month + "-" + day;
                    initData(datetime, StudentId);
                } else if (month.length() >= 2 && day.length() >= 2) {
                    String datetime = year + "-" + month + "-" + day;
                    initData(datetime, StudentId);
                } else {
                    String datetime = year + "-" + "0" + month + "-" + "0" + day;
                    initData(datetime, StudentId);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The screenshot call runs first on the same click. The share dialog is then given
                // the fixed path sdcard/gh.png and the text 考勤记录.
                ScreenShotUtils.shotBitmap(CheckActivity.this);
                AndroidShare as = new AndroidShare(CheckActivity.this, "考勤记录", "sdcard/gh.png");
                as.show();
            }
        });
    }

    /**
     * 获取考勤信息
     */
    private void initData(String datetime, String StudentId1) {
        // A new client is made per call. The request returns at once, and the handler is created
        // on the UI thread, so its callbacks can touch views directly.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/AttendanceSummary.ashx?";
        // The user value falls back to an empty string when nothing is saved under "user".
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("user", "");
        RequestParams params = new RequestParams();
        params.put("type", "list");
        params.put("StudentId", StudentId1);
        params.put("user", user);
        // The date arrives as yyyy-MM-dd, either from the calendar padding or from
        // SimpleDateFormat.
        params.put("TodayInfo", datetime);
        params.put("ClassId", ClassId);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network failures are only logged, and the screen keeps what it showed before.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any other status skips the whole body, including the recolouring.
                if (statusCode == 200) {
                    String s = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(s);
                        // The value is discarded, but a missing result_state throws JSONException
                        // and skips the rest of the parsing.
                        obj.getString("result_state");
                        JSONArray arr = obj.getJSONArray("list");
                        // With no records for the day, the rows are hidden and the empty-state
                        // text is shown. The views below are still written, with the previous
                        // field values.
                        if (arr.length() == 0) {
                            textview.setVisibility(View.VISIBLE);
                            layou.setVisibility(View.GONE);
                            textview.setText("无考勤记录");
                        } else {
                            // Each record overwrites the same eight fields, so when several come
                            // back the last one is displayed.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject temp = arr.getJSONObject(i);
                                MorningInTime = temp.getString("MorningInTime");
                                MorningInState = temp.getString("MorningInState");
                                MorningOutTime = temp.getString("MorningOutTime");
                                MorningOutState = temp.getString("MorningOutState");
                                AfternoonInTime = temp.getString("AfternoonInTime");
                                AfternoonInState = temp.getString("AfternoonInState");
                                AfternoonOutTime = temp.getString("AfternoonOutTime");
                                AfternoonOutState = temp.getString("AfternoonOutState");
                                textview.setVisibility(View.GONE);
                                layou.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are logged, and control still falls through to the view
                        // updates with whatever the fields hold.
                        e.printStackTrace();
                    }
                    // Reached after the empty branch, a parse error or a normal parse alike.
                    MorningInTime1.setText(MorningInTime);
                    MorningInState1.setText(MorningInState);
                    MorningOutTime1.setText(MorningOutTime);
                    MorningOutState1.setText(MorningOutState);
                    AfternoonInTime1.setText(AfternoonInTime);
                    AfternoonInState1.setText(AfternoonInState);
                    AfternoonOutTime1.setText(AfternoonOutTime);
                    AfternoonOutState1.setText(AfternoonOutState);
                    // Every view is reset to black first, so red from a previously shown day does
                    // not carry over.
                    MorningInTime1.setTextColor(Color.BLACK);
                    MorningInState1.setTextColor(Color.BLACK);
                    MorningOutTime1.setTextColor(Color.BLACK);
                    MorningOutState1.setTextColor(Color.BLACK);
                    AfternoonInTime1.setTextColor(Color.BLACK);
                    AfternoonInState1.setTextColor(Color.BLACK);
                    AfternoonOutTime1.setTextColor(Color.BLACK);
                    AfternoonOutState1.setTextColor(Color.BLACK);
                    text1.setTextColor(Color.BLACK);
                    text2.setTextColor(Color.BLACK);
                    text3.setTextColor(Color.BLACK);
                    text4.setTextColor(Color.BLACK);
                    // A slot turns red, with its time, state and label together, when its state is
                    // present and differs from "正常". A null state leaves the slot black.
                    if (MorningInState != null && !MorningInState.equals("正常")) {
                        MorningInTime1.setTextColor(Color.RED);
                        MorningInState1.setTextColor(Color.RED);
                        text1.setTextColor(Color.RED);
                    }
                    // The same rule applies to the morning-out slot and text2.
                    if (MorningOutState != null && !MorningOutState.equals("正常")) {
                        MorningOutTime1.setTextColor(Color.RED);
                        MorningOutState1.setTextColor(Color.RED);
                        text2.setTextColor(Color.RED);
                    }
                    // The same rule applies to the afternoon-in slot and text3.
                    if (AfternoonInState != null && !AfternoonInState.equals("正常")) {
                        AfternoonInTime1.setTextColor(Color.RED);
                        AfternoonInState1.setTextColor(Color.RED);
                        text3.setTextColor(Color.RED);
                    }
                    // The same rule applies to the afternoon-out slot and text4.
                    if (AfternoonOutState != null && !AfternoonOutState.equals("正常")) {
                        AfternoonOutTime1.setTextColor(Color.RED);
                        AfternoonOutState1.setTextColor(Color.RED);
                        text4.setTextColor(Color.RED);
                    }
                }
            }
        });
    }

    /**
     * 获取学生的信息
     */
    private void initStudent(String ClassId) {
        // Uses the same request pattern as initData, asking StudentInfo for the students of the
        // given class.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/StudentInfo.ashx?";
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("user", "");
        RequestParams params = new RequestParams();
        params.put("type", "list");
        params.put("user", user);
        params.put("ClassId", ClassId);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String s = new String(responseBody);
                    // A fresh list per response, so students from the previously chosen class are
                    // dropped.
                    data1 = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(s);
                        obj.getString("result_state");
                        // list is read as a string and parsed again, which accepts either a nested
                        // array or a string holding array text.
                        String list = obj.getString("list");
                        JSONArray arr = new JSONArray(list);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp1 = arr.getJSONObject(i);
                            HashMap<String, Object> map1 = new HashMap<>();
                            map1.put("StudentName", temp1.getString("StudentName"));
                            map1.put("StudentId", temp1.getString("StudentId"));
                            data1.add(map1);
                        }
                    } catch (JSONException e) {
                        // On a parse error, the rows parsed before it are still put into the
                        // spinner.
                        e.printStackTrace();
                    }
                    // Only StudentName is bound, to text_spinner; StudentId stays in the row for
                    // the listener.
                    SimpleAdapter adapter = new SimpleAdapter(CheckActivity.this, data1,
                            R.layout.spinner_item, new String[]{"StudentName"},
                            new int[]{R.id.text_spinner});
                    // Setting a non-empty adapter makes the spinner select position 0 and report
                    // it. The first student's attendance for today therefore loads without a tap.
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The rows were built with String values, so reading them through a
                            // HashMap<String, String> cast returns the stored strings.
                            HashMap<String, String> map = (HashMap<String, String>) spinner.getItemAtPosition(position);
                            StudentId = map.get("StudentId");
                            Date date = new Date();
                            // Today's date in the device's default time zone, in the same
                            // yyyy-MM-dd shape the calendar branch builds.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String datetime = sdf.format(date);
                            initData(datetime, StudentId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }

                    });

                }
            }
        });

    }

    /**
     * 获取班级id参数
     */
    private void initClassId() {
        // Fetches the teacher's classes. TeacherId is the saved UserId, which is empty when none
        // is stored, and index is sent as the literal "1".
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?";
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("user", "");
        String UserId = sharedPreferences.getString("UserId", "");
        RequestParams params = new RequestParams();
        params.put("type", "list");
        params.put("TeacherId", UserId);
        params.put("user", user);
        params.put("index", "1");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String s = new String(responseBody);
                    // A fresh list per response, built before parsing so a failed parse still
                    // yields a list for the adapter.
                    data2 = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(s);
                        obj.getString("result_state");
                        String list = obj.getString("list");
                        JSONArray arr = new JSONArray(list);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp1 = arr.getJSONObject(i);
                            HashMap<String, Object> map1 = new HashMap<>();
                            map1.put("GradeName", temp1.getString("GradeName"));
                            map1.put("ClassName", temp1.getString("ClassName"));
                            map1.put("ClassId", temp1.getString("ClassId"));
                            data2.add(map1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // GradeName and ClassName fill the two text views of each row; ClassId is kept
                    // only for the listener.
                    SimpleAdapter adapter = new SimpleAdapter(CheckActivity.this, data2,
                            R.layout.activity_course_item, new String[]{"GradeName", "ClassName"},
                            new int[]{R.id.text_spinner, R.id.text_spinner2});
                    // As with the student spinner, setting the adapter selects the first class
                    // automatically, which starts initStudent.
                    spinner1.setAdapter(adapter);
                    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> map2 = (HashMap<String, String>) spinner1.getItemAtPosition(position);
                            // Stored in the field because initData reads ClassId later, when a
                            // student or a date is chosen.
                            ClassId = map2.get("ClassId");
                            initStudent(ClassId);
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
