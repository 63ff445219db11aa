/*
 * Draws the activity's decor view into a bitmap of the same size and writes it as a PNG to
 * sdcard/gh.png.
 */
package com.zalvedor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of the activity's window to sdcard/gh.png, the file AndroidShare sends.
 */
public class ScreenShotUtils {

	public static void shotBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// createBitmap throws for a width or height of zero, so this works only after the window
		// has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The relative path resolves against the process's current directory.
		File file = new File("sdcard/gh.png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
