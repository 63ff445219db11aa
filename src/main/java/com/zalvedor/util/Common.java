/*
 * Holds the server host and the relative handler paths used for the app's network requests, plus
 * two helpers that read the version code and version name of one fixed installed package through
 * PackageManager. The constants carry no state. Each path begins with a slash and ends with a
 * question mark, so a query string can follow it directly. Several constants hold the same string;
 * for example, record, send, count and chat all name HomeSchoolHandler.ashx.
 */
package com.zalvedor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Common {
	
	//版本号
	public final static String version="/WebHandler/m_handler/Handler.Manual/VersionHandler.ashx?";
	//登录
	public final static String login="/WebHandler/m_handler/Handler.Manual/UserLogin.ashx?";
	//班级号
	public final static String classid="/WebHandler/m_handler/SysAdmin/TeachCourseInfo.ashx?"; 
	//秀动态
	public final static String progect="/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?"; 
	//删除秀动态
	public final static String delay="/WebHandler/m_handler/Handler.Manual/ProgectInfoHanlder.ashx?"; 
	//修改秀动态
	public final static String modify="/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?"; 
	//班级秀
	public final static String life="/WebHandler/m_handler/SysAdmin/ProgectInfo.ashx?";
	//班级
	public final static String person="/WebHandler/m_handler/SysAdmin/ClassInfo.ashx?";
	//点评
	public final static String record="/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
	//发送点评
	public final static String send="/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
	//统计
	public final static String count="/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
	//发送短信
	public final static String sendmsg="/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx?";
	//更改密码
	public final static String epwd="/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx?";
	//获取验证码
	public final static String fpwd="/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx?";
	//获取学生在班级资讯信息
	public final static String studentid="/WebHandler/m_handler/SysAdmin/StudentInfo.ashx?";
	//获取班级的专辑名称
	public final static String album="/WebHandler/m_handler/SysAdmin/ClassAlbumCover.ashx?";
	//获取班级的专辑的内容
	public final static String albuminfo="/WebHandler/m_handler/SysAdmin/ClassAlbumInfo.ashx?";
	//获取发布消息
	public final static String notice="/WebHandler/m_handler/SysAdmin/NoticeInfo.ashx?";
	//获取教师个人信息
	public final static String me="/WebHandler/m_handler/SysAdmin/TeacherInfo.ashx?";
	//获取考勤信息
	public final static String check="/WebHandler/m_handler/SysAdmin/AttendanceSummary.ashx?";
	//获取作业信息
	public final static String homework="/WebHandler/m_handler/SysAdmin/HomeworkInfo.ashx?";
	//获取报警信息
	public final static String alarm="/WebHandler/m_handler/SysAdmin/AlarmInfo.ashx?";
	//获取学期信息
	public final static String TermInfo="/WebHandler/m_handler/SysAdmin/TermInfo.ashx?";
	//获取课程表
	public final static String course="/WebHandler/m_handler/SysAdmin/StudentCourseInfo.ashx?";
	//获取成绩表
	public final static String score="/WebHandler/m_handler/SysAdmin/ScoreInfo.ashx?";
	//获取消息的内容
		public final static String chat="/WebHandler/m_handler/Handler.Manual/HomeSchoolHandler.ashx?";
	//上传头像
	public final static String upload="/Plupload/uploader.ashx?";
	/**
	 * The host has no trailing slash, and every path starts with "/", so URL + path joins them
	 * with exactly one slash; URL + login, for example, ends in "/UserLogin.ashx?".
	 */
	public final static String URL="http://www.campus-service.example";
	
	//学生位置上传
	public final static String location="/WebHandler/m_handler/Handler.Manual/PathRecordHandle.ashx?";
	
	//查找轨迹
		public final static String replay="/WebHandler/m_handler/Handler.Manual/PathRecordHandle.ashx?";

	/**
	 * 获取应用的版本号，取不到时返回 -1
	 */
	public static int getVerCode(Context context) {
		// -1 stays as the result when the lookup below throws.
		int versionCode = -1;
		// Only NameNotFoundException is caught, so the default is kept only when no package named
		// com.zalvedor.activity is installed.
		try {
			// “com.zalvedor.activity”是本应用的包名，这里写死
			versionCode = context.getPackageManager().getPackageInfo(
					"com.zalvedor.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged under tag "msg"; callers learn of it only through the -1
			// result.
			Log.e("msg", e.getMessage());
		}
		return versionCode;
	}

	/** 
	 * 获取应用的版本名，取不到时返回空字符串
	 */
	public static String getVerName(Context context) {
		// The empty string is returned when the lookup throws, so callers get a non-null value in
		// that case.
		String verName = "";
		try {
			// This uses the same fixed package name as getVerCode, so both helpers describe the
			// same package.
			verName = context.getPackageManager().getPackageInfo(
					"com.zalvedor.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return verName;
	}
}
