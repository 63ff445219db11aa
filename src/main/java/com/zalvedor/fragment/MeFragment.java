/*
 * Shows the signed-in teacher's profile from local storage, without network access. Text comes
 * from the "test" preferences written by IndexFragment's profile callbacks, and the avatar from
 * the Base64 PNG that IndexFragment's connectNet caches under "image" in "testSP". Values are read
 * once in onCreateView, so data saved later shows only when the view is recreated.
 */
package com.zalvedor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.util.ExitUtil;

import java.io.ByteArrayInputStream;

public class MeFragment extends Fragment {

	/**
	 * zc shows the positional title and tel the phone number, per the view ids bound below.
	 */
	private TextView SchoolName, job, sex, zc, name, address, tel, email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike IndexFragment, this inflates against the container without attaching, so the
		// layout's root parameters apply.
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		SchoolName = (TextView) view.findViewById(R.id.SchoolName);
		job = (TextView) view.findViewById(R.id.TeacherJob);
		sex = (TextView) view.findViewById(R.id.Sex);
		zc = (TextView) view.findViewById(R.id.PositionalTitles);
		name = (TextView) view.findViewById(R.id.TeacherName);
		address = (TextView) view.findViewById(R.id.TeacherAddress);
		tel = (TextView) view.findViewById(R.id.TeacherPhone);
		email = (TextView) view.findViewById(R.id.TeacherEmilAdderss);
		// Shows the cached avatar using the same decoding as IndexFragment.pic, but into
		// iv_teacher.
		pic(view);
		
		SharedPreferences test = getActivity()
				.getSharedPreferences("test", Activity.MODE_PRIVATE);

		// Each key defaults to an empty string, so a profile that has not been saved yet shows
		// blank fields.
		String SchoolName1 = test.getString("SchoolName1", "");
		String TeacherJob1 = test.getString("TeacherJob1", "");
		String Sex1 = test.getString("Sex1", "");
		String PositionalTitles1 = test.getString("PositionalTitles1", "");
		String TeacherEmilAdderss1 = test.getString("TeacherEmilAdderss1", "");
		String TeacherAddress1 = test.getString("TeacherAddress1", "");
		String TeacherPhone1 = test.getString("TeacherPhone1", "");
		String TeacherName1 = test.getString("TeacherName1", "");
	
		SchoolName.setText(SchoolName1);
		job.setText(TeacherJob1);
		sex.setText(Sex1);
		zc.setText(PositionalTitles1);
		email.setText(TeacherEmilAdderss1);
		address.setText(TeacherAddress1);
		tel.setText(TeacherPhone1);
		name.setText(TeacherName1);
		return view;
	}

	// 本地获取图片
	private void pic(View view) {
		// 通过id拿到布局中的控件
		ImageView imageview_bm = (ImageView) view.findViewById(R.id.iv_teacher);

		// 获取存到本地的字符串
		SharedPreferences sp = getActivity().getSharedPreferences("testSP",
				Context.MODE_PRIVATE);
		// Whatever image IndexFragment stored last, downloaded or default, is shown here.
		String image = sp.getString("image", "");

		byte[] bitmapByte = Base64.decode(image, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(bitmapByte);
		Bitmap bitmap = BitmapFactory.decodeStream(bais);
		imageview_bm.setImageBitmap(bitmap);

	}

	// 提示框
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back-key confirmation as IndexFragment: back is consumed and asks whether to exit,
		// other keys go to the host activity.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("确认退出示例校园(教师版)？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ExitUtil.getInstance().exit();

								}
							}).show();
			result = true;
		} else {
			result = super.getActivity().onKeyDown(keyCode, event);
		}
		return result;
	}
}
