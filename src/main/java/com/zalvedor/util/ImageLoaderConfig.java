/*
 * Initializes the library-wide ImageLoader singleton with an unlimited disk cache in the given
 * directory, so every adapter that uses ImageLoader.getInstance() shares this configuration and
 * cache.
 */
package com.zalvedor.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderConfig {

	/** 初始化ImageLoader，图片缓存在cacheDir */
	public static void initImageLoader(Context context, File cacheDir) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).diskCache(new UnlimitedDiskCache(cacheDir)).build();
		// This must run before any displayImage call, because the library refuses to load images
		// until it has been initialized.
		ImageLoader.getInstance().init(config);
	}
}
