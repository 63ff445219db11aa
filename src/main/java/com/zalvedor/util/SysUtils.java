/*
 * Returns a PopupWindow that fills its parent with the given view and is focusable, so it takes
 * key and touch input while shown.
 */
package com.zalvedor.util;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class SysUtils {

	/** 全屏、可获得焦点的弹出窗口 */
	public static PopupWindow getFillPopup(View view) {
		return new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
	}
}
