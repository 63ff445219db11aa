package com.zalvedor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Notice pictures: the same cells as the homework pictures.
 */
public class NoticeGridViewAdapter extends TestGridViewAdapter {
	/**
	 * Adds nothing, so notice picture paths get the same host prefix as homework pictures.
	 */
	public NoticeGridViewAdapter(Context context, ArrayList<String> list, ImageLoader mImageLoader) {
		super(context, list, mImageLoader);
	}
}
