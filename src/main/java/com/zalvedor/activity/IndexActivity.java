/*
 * Builds the home screen: a ten-cell menu grid and three header panels that each open another
 * screen, plus a header with a school name, a person's name and a picture. onCreate reads SysType
 * from the "userinfo" preferences and asks one of two server endpoints for profile details. The
 * success callback stores the fields in the "test" preferences, sets the header text and starts a
 * background thread that downloads the picture. That thread saves the picture as Base64 PNG under
 * "image" in "testSP" and posts to a Handler, which shows it on the UI thread; pic() shows the
 * copy saved by an earlier run.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvedor.util.ExitUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	/**
	 * Written by the download thread and read by the Handler; the Handler only runs after the
	 * thread's message, so it reads the value the thread last set.
	 */
	private Bitmap bm; //图像
	/**
	 * Filled by the success callback of initData or initDatame; connectNet builds its URL from
	 * TeacherPic1, so it is started only after these are parsed.
	 */
	private String TeacherId1,TeacherName1,SchoolName1,TeacherPic1,TeacherJob1,TeacherEmilAdderss1,Sex1,PositionalTitles1,TeacherAddress1,TeacherPhone1;//教师信息
	private ImageView student_img;
	private TextView school_name;
	private TextView student_name;
	/**
	 * pic and title are parallel arrays: index i of both forms grid cell i, and the click switch
	 * assumes the same order; the loop in onCreate reads exactly 10 entries of each.
	 */
	int pic[] = { R.drawable.alarm,R.drawable.check, R.drawable.location, R.drawable.replay,
			R.drawable.read, R.drawable.score, R.drawable.course,
			R.drawable.homework,R.drawable.life,R.drawable.account};
    String title[] = {"报警信息", "考勤记录", "学生定位", "轨迹回放", "通知公告","成绩查询",
        	"课程表", "家庭作业", "生活代缴", "班级相册"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Joining ExitUtil lets the back-key dialog's exit() close this screen together with the
		// others registered there.
		ExitUtil.getInstance().addActivity(this);   //添加activity
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		initview();
		SharedPreferences sharedata1 = getSharedPreferences("userinfo", MODE_PRIVATE);
		String SysType = sharedata1.getString("SysType", "");
		// Exact string match; any other value, including a missing key read as the default, uses
		// the TeacherInfo endpoint in initDatame.
		if(SysType.equals("HeadTeacher,Teacher")){
			initData();
		}else{
			initDatame();
		}
		
		// Runs before the student_img field is assigned below, which is why pic() does its own
		// findViewById lookup.
		pic();
		
		// These fields are used by the HTTP callbacks and the Handler, which run after onCreate
		// returns, so they are set by then.
		student_img = (ImageView) findViewById(R.id.student_img);
		school_name = (TextView) findViewById(R.id.school_name);
		student_name = (TextView) findViewById(R.id.student_name);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<10;i++){
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("ItemImage", pic[i]);
        	map.put("ItemText", title[i]);
        	data.add(map);
        }
        // SimpleAdapter binds each map's "ItemImage" int to the ImageView as a drawable resource
        // and "ItemText" to the TextView.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.index_item 
        		, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText }); 
        
        gridview.setAdapter(adapter);
    
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is the grid index, which matches the arrays; e.g. tapping cell 5 (成绩查询)
			// opens ScoreActivity.
			switch (position) {
			case 0:
				//报警信息
				Intent Aintent = new Intent(IndexActivity.this,AlarmActivity.class);
				startActivity(Aintent);
				break;
			case 1:
				//考勤记录
				startActivity(new Intent(IndexActivity.this,CheckActivity.class));
				break;
			case 2:
				//学生定位
				startActivity(new Intent(IndexActivity.this,LocationActivity.class));
				break;
			case 3:
				//轨迹回放
				startActivity(new Intent(IndexActivity.this,ReplayActivity.class));
				break;
			case 4:
				//通知公告
				startActivity(new Intent(IndexActivity.this,NoticeActivity.class));
				break;
			case 5:
				//成绩查询
				startActivity(new Intent(IndexActivity.this,ScoreActivity.class));
				
				break;
			case 6:
				//课程表
				startActivity(new Intent(IndexActivity.this,CourseActivity.class));
				break;
			case 7:
				//家庭作业
				startActivity(new Intent(IndexActivity.this,HomeWorkSeeActivity.class));
				break;
			case 8:
				//生活代缴
				startActivity(new Intent(IndexActivity.this,LifeActivity.class));
				break;
			case 9:
				//班级相册
				startActivity(new Intent(IndexActivity.this,AlbumActivity.class));
				break;

			default:
				break;
			}
			
		}
		});
	}

	/**
	 * Header shortcuts: layou1 opens the same screen as grid cell 4, layou2 as cell 0, and layou3
	 * as cell 1.
	 */
	private void initview() {
		RelativeLayout layou1 = (RelativeLayout) findViewById(R.id.layou1);
		RelativeLayout layou2 = (RelativeLayout) findViewById(R.id.layou2);
		RelativeLayout layou3 = (RelativeLayout) findViewById(R.id.layou3);
		
		layou1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IndexActivity.this,NoticeActivity.class);
				startActivity(intent);
			}
			
		});
		
		layou2.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			//报警信息
			Intent Aintent = new Intent(IndexActivity.this,AlarmActivity.class);
			startActivity(Aintent);
			}
		});
		
		
		layou3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//考勤记录
				startActivity(new Intent(IndexActivity.this,CheckActivity.class));
				
			}
		});
  }
	/**
	 * Returns the open response body on HTTP 200, otherwise disconnects and returns null; URL,
	 * connect-timeout (5000 ms) and I/O errors propagate to the caller. It does network I/O, so it
	 * is only called from the connectNet thread.
	 */
	private InputStream getImageStream(String imgurl) throws Exception{
        //根据网址获得一个URL对象
        URL url = new URL(imgurl);
        //根据url打开联接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置请求方式
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        //判断请求是否成功
        int code = conn.getResponseCode();
        if(code == 200){
            //取到的输入流就是图片
            InputStream is = conn.getInputStream();
            return is;
        }else{
            conn.disconnect();
            return null;
        }
    }
	
	private Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            String imgurl = "http://www.school-app.example"+TeacherPic1;
            try {
                InputStream is = getImageStream(imgurl);
                // When getImageStream returned null, decoding yields no bitmap and the else branch
                // below uses the fallback drawable.
                bm = BitmapFactory.decodeStream(is);
                if(is != null){
                	is.close();
                }
                if(bm != null){
                	//传入bm转为字节数组
                	ByteArrayOutputStream bytestream=new ByteArrayOutputStream();
                	// PNG is lossless, so the quality argument 80 has no effect.
                	bm.compress(Bitmap.CompressFormat.PNG, 80, bytestream);   //使用字节数组流，把bitmap对象转为byte[ ]数组
                	byte[] bys=bytestream.toByteArray();             //将字节数组输出流转变为字节数组byte[ ]
                	//把转成的byte数组转为字符
                	String source = Base64.encodeToString(bys, Base64.DEFAULT);
                	//保存到本地
                    SharedPreferences sharedata = getSharedPreferences("testSP", MODE_PRIVATE);
        			SharedPreferences.Editor editor = sharedata.edit();
        			editor.putString("image", source);
        			// commit() writes synchronously, which is acceptable here because this runs
        			// off the UI thread.
        			editor.commit();
                	
                }else{
                	// The fallback drawable is encoded and saved just like a downloaded picture,
                	// so later starts also show it through pic().
                	bm = BitmapFactory.decodeResource(IndexActivity.this.getResources(),R.drawable.no);
                	//传入bm转为字节数组
                	ByteArrayOutputStream bytestream=new ByteArrayOutputStream();
                	bm.compress(Bitmap.CompressFormat.PNG, 80, bytestream);   //使用字节数组流，把bitmap对象转为byte[ ]数组
                	byte[] bys=bytestream.toByteArray();             //将字节数组输出流转变为字节数组byte[ ]
                	//把转成的byte数组转为字符
                	String source = Base64.encodeToString(bys, Base64.DEFAULT);
                	//保存到本地
                    SharedPreferences sharedata = getSharedPreferences("testSP", MODE_PRIVATE);
        			SharedPreferences.Editor editor = sharedata.edit();
        			editor.putString("image", source);
        			editor.commit();
                	
                }
                 
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the fallback is shown but not saved, so the stored "image" keeps
                // its earlier value.
                bm = BitmapFactory.decodeResource(IndexActivity.this.getResources(),R.drawable.no);
            }
            // Sent on every path, including after an exception, so the Handler always updates the
            // header image.
            handler.sendEmptyMessage(0);
            
            
        }
    };
    //读取本地转为图片
     private void pic(){
    	 // Local lookup because the student_img field is still unassigned when onCreate calls
    	 // this.
    	 ImageView student_img = (ImageView) findViewById(R.id.student_img);
			SharedPreferences sharedata = getSharedPreferences("testSP", MODE_PRIVATE);
			String imageString = sharedata.getString("image", "");
			//先转成字节数组
			byte[] bytes=Base64.decode(imageString, Base64.DEFAULT);
			ByteArrayInputStream bs = new ByteArrayInputStream(bytes);//将字节数组放在字节数组流中，转成输入流
			Bitmap bitmap = BitmapFactory.decodeStream(bs);           //解码输入流，变成bitmap图片      
			student_img.setImageBitmap(bitmap);
     }
    /**
     * Created during construction on the main thread, so handleMessage runs there, where views may
     * be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //更新ui（由图片来显示）
            student_img.setImageBitmap(bm);
        }
    };
	 
	 
	 //班主任数据显示
	private void initData(){
    	// Used when SysType is "HeadTeacher,Teacher": GET to ClassInfo with type=detail, id=UserId
    	// and user, all read from "userinfo".
    	AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/ClassInfo.ashx?";
		SharedPreferences sharedata = getSharedPreferences("userinfo", MODE_PRIVATE);
		final String user = sharedata.getString("user", "");
		final String UserId = sharedata.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "detail");
		params.put("id", UserId);
		params.put("user", user); 
		client.get(url, params,  new AsyncHttpResponseHandler()  
		    {
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}

				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						String s1 = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(s1);
							// The value is not checked; getString only requires the key to exist,
							// and a missing key throws JSONException, which returns without text
							// or picture.
							obj.getString("result_state");
							//返回正确的数据
							JSONObject info = obj.getJSONObject("entity");
							
							// The keys differ from TeacherInfo's (HeadPic vs TeacherPic, etc.),
							// but both land in the same fields and the same "test" keys, so
							// readers get one format.
							SchoolName1 = info.getString("SchoolName");
							TeacherPic1 = info.getString("HeadPic");
							TeacherJob1 = info.getString("HeadJob");
							Sex1 = info.getString("Sex");
							PositionalTitles1 =	info.getString("PositionalTitles");
							TeacherEmilAdderss1 = info.getString("Email");
							TeacherAddress1 = info.getString("HeadAddress");
							TeacherPhone1 = info.getString("Phone");
							TeacherName1 = info.getString("HeadTeacherName");
							TeacherId1 = info.getString("HeadTeacherId");
								SharedPreferences sharedata = getSharedPreferences("test", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedata.edit();
								editor.putString("SchoolName1", SchoolName1);
								editor.putString("TeacherPic1", TeacherPic1);
								editor.putString("TeacherJob1", TeacherJob1);
								editor.putString("Sex1", Sex1);
								editor.putString("PositionalTitles1", PositionalTitles1);
								editor.putString("TeacherEmilAdderss1", TeacherEmilAdderss1);
								editor.putString("TeacherAddress1", TeacherAddress1);
								editor.putString("TeacherPhone1", TeacherPhone1);
								editor.putString("TeacherName1", TeacherName1);
								editor.putString("TeacherId1", TeacherId1);
								editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
							// Returning skips the download and header text, leaving the layout's
							// text and the image pic() showed.
							return;
						}
						// Started only after TeacherPic1 is set, which the URL in connectNet
						// needs.
						new Thread(connectNet).start();
						
						// The HTTP callback runs on the main thread, so the views can be set
						// directly here.
						school_name.setText(SchoolName1);
						student_name.setText(TeacherName1);
						
					}
		}});
    }
	
	/**
	 * Same request as initData but to TeacherInfo, used for every SysType other than
	 * "HeadTeacher,Teacher".
	 */
	private void initDatame(){
    	AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.school-app.example/WebHandler/m_handler/SysAdmin/TeacherInfo.ashx?";
		SharedPreferences sharedata = getSharedPreferences("userinfo", MODE_PRIVATE);
		final String user = sharedata.getString("user", "");
		final String UserId = sharedata.getString("UserId", "");
		RequestParams params = new RequestParams();
		params.put("type", "detail");
		params.put("id", UserId);
		params.put("user", user); 
		client.get(url, params,  new AsyncHttpResponseHandler()  
		    {
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}

				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						String s1 = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(s1);
							obj.getString("result_state");
							//返回正确的数据
							String entity =obj.getString("entity");
							JSONObject info = new JSONObject(entity);
							
							SchoolName1 = info.getString("SchoolName");
							TeacherPic1 = info.getString("TeacherPic");
							TeacherJob1 = info.getString("TeacherJob");
							Sex1 = info.getString("Sex");
							PositionalTitles1 =	info.getString("PositionalTitles");
							TeacherEmilAdderss1 = info.getString("TeacherEmilAdderss");
							TeacherAddress1 = info.getString("TeacherAddress");
							TeacherPhone1 = info.getString("TeacherPhone");
							TeacherName1 = info.getString("TeacherName");
							TeacherId1 = info.getString("TeacherId");
							
							SharedPreferences sharedata = getSharedPreferences("test", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedata.edit();
							editor.putString("SchoolName1", SchoolName1);
							editor.putString("TeacherPic1", TeacherPic1);
							editor.putString("TeacherJob1", TeacherJob1);
							editor.putString("Sex1", Sex1);
							editor.putString("PositionalTitles1", PositionalTitles1);
							editor.putString("TeacherEmilAdderss1", TeacherEmilAdderss1);
							editor.putString("TeacherAddress1", TeacherAddress1);
							editor.putString("TeacherPhone1", TeacherPhone1);
							editor.putString("TeacherName1", TeacherName1);
							editor.putString("TeacherId1", TeacherId1);
							editor.commit();
							
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						new Thread(connectNet).start();
						
						school_name.setText(SchoolName1);
						student_name.setText(TeacherName1);
						
					}
		}});
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnStatus ;
		// Returning true consumes the key so the default back action does not finish the screen;
		// Cancel only closes the dialog.
		if  (keyCode == KeyEvent.KEYCODE_BACK) {
		    //按返回键时弹出退出确认框
		    new AlertDialog.Builder(this).setTitle("提示")
		    .setMessage("确认退出智学家园教师版？")
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		     public void onClick(DialogInterface arg0, int arg1) {
		    }
		    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
		      @Override
		      public void onClick(DialogInterface dialog, int whichButton) {
		           // Closes through ExitUtil, which this screen joined in onCreate.
		           ExitUtil.getInstance().exit();
		      }
		      
		    }).show();
		    returnStatus =true;
		    }
		    else{
		
		    // All other keys get the default handling.
		    returnStatus = super.onKeyDown(keyCode, event);
		    }
		return returnStatus;
		}

	
}
