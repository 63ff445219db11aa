/*
 * An Application subclass that, when the process starts, sets up the shared image loader to cache
 * images in a folder on external storage.
 */
package com.zalvedor.view;

import android.app.Application;
import android.os.Environment;

import com.zalvedor.util.ImageLoaderConfig;

import java.io.File;

public class MyApplication extends Application {
	
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
    public static final String BASE_PATH=SD_PATH+"/listviewViewpager/";
	/**
	 * The folder name repeats, giving .../listviewViewpager/listviewViewpager/images/.
	 */
	public static final String BASE_IMAGE_CACHE = BASE_PATH+"listviewViewpager/images/";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfig.initImageLoader(this, new File(BASE_IMAGE_CACHE));
	}
}
