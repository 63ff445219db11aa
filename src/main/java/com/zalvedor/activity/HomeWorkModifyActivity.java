/*
 * Edits the text and due date of a homework entry and sends the change to the server. onCreate
 * reads the extras the details screen sends and fills the task and date fields. It turns off
 * keyboard input on the date field, so tapping it opens a date picker instead. Submit builds a
 * JSON entity from the edited text, the current date text and the unchanged attachment strings,
 * and initmodify sends it with type "modify". On success it returns to HomeWorkSeeActivity,
 * clearing the screens above it.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import com.zalvedor.adapter.ModifyAdapter;
import com.zalvedor.bean.Modify;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkModifyActivity extends Activity {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private Button cancel, submit;
	/**
	 * Static fields are shared by every instance and hold the values from the most recent
	 * onCreate.
	 */
	private static String Homework, HomeworkId, SubmitTime,
	AttachmentInfo, PicAttachment;
	private Calendar c = null;
	private EditText task,completetime;
	private ModifyAdapter adapter;
	private String sdate;
	private ArrayList<Modify> data = new ArrayList<Modify>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_modify);
		// 绑定
		cancel = (Button) findViewById(R.id.cancel);
		submit = (Button) findViewById(R.id.submit);
		task = (EditText) findViewById(R.id.task);
		completetime = (EditText) findViewById(R.id.complete_time);
		// TYPE_NULL stops the soft keyboard from opening, so the date is changed through the
		// picker.
		completetime.setInputType(InputType.TYPE_NULL);
		
		Intent intent = getIntent();
		Homework = intent.getStringExtra("Homework");
		HomeworkId = intent.getStringExtra("HomeworkId");
		SubmitTime = intent.getStringExtra("SubmitTime");
		AttachmentInfo = intent.getStringExtra("AttachmentInfo");
		PicAttachment = intent.getStringExtra("PicAttachment");

		initImageLoader(this);
		
		completetime.setText(SubmitTime);
		task.setText(Homework);
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The entity is built at click time, so it carries whatever the fields hold at
				// that moment.
				JSONObject  jsonObject = createsJSONObject();
				initmodify(jsonObject);
			}		
		});
		completetime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// showDialog calls onCreateDialog only the first time for an id and reuses that
				// dialog afterwards, so the Calendar there is read once.
				showDialog(DATE_DIALOG);
			}
		});
	}
	// 配置imageLoader
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Collects the edit into one JSON object. JSONObject.put with a null value removes the key, so
	 * a missing PicAttachment or AttachmentInfo extra leaves that key out. A thrown exception is
	 * only logged, and the object is returned with whatever keys were already set.
	 */
	protected JSONObject createsJSONObject() {

		JSONObject jsonObject = new JSONObject();
		String ttask = task.getText().toString();
		try {
			jsonObject.put("HomeworkId", HomeworkId);
			jsonObject.put("HomeWork", ttask);
			jsonObject.put("PicAttachment", PicAttachment);
			jsonObject.put("AttachmentInfo", AttachmentInfo);
			// The date text is sent whether it came from the picker or was prefilled from
			// SubmitTime.
			jsonObject.put("SubmitTime", completetime.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	/**
	 * Sends a GET with type=modify, the user from the "userinfo" preferences (an empty string if
	 * none is saved) and the entity object.
	 */
	private void initmodify(JSONObject jsonObject ) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-portal.example/WebHandler/m_handler/SysAdmin/HomeworkInfo.ashx?";
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		String user = sp.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "modify");
		params.put("user", user);
		params.put("entity", jsonObject);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// Unlike the delete request on the details screen, a network failure here tells
				// the user.
				Toast.makeText(HomeWorkModifyActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Other status codes fall through silently.
				if (statusCode == 200) {
					String slejson = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(slejson);
						String result_state = obj.getString("result_state");
						String msg = obj.getString("msg");
						if (result_state.equals("true")) {
							Toast.makeText(HomeWorkModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									HomeWorkModifyActivity.this,
									HomeWorkSeeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
					        finish();
						} else {
							Toast.makeText(HomeWorkModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A body without result_state or msg, or one that isn't JSON, gets a
						// generic failure toast.
						Toast.makeText(HomeWorkModifyActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});		
	}
	//返回日期弹出框
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The picker starts on today's date, not on the date already in the field.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {
					// 获取日期并显示
					completetime.setText(new StringBuilder().append(year)
							.append("-").append((month + 1)).append("-")
							.append(dayOfMonth).toString());
					sdate = completetime.getText().toString();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
					.get(Calendar.DAY_OF_MONTH));
			break;
		// Any other id returns null, so no dialog is shown for it.
		default:
			break;
		}
		return dialog;
	}
}
