/*
 * Keeps one list of activities for the whole process: screens add themselves in onCreate, and
 * exit() finishes each registered activity in order and then empties the list.
 */
package com.zalvedor.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the opened activities so that exit() can finish them all.
 */
public class ExitUtil {
	/**
	 * Created on first use, without synchronization, so it is meant to be called from one thread.
	 */
	private static ExitUtil instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitUtil() {
	}

	public static ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied after the loop, so exit() can run again without finishing the same
		// activities twice.
		activityList.clear();
	}
}
