/*
 * Resolves the app's MAIN/LAUNCHER intent through the package manager as a launcher would, starts
 * that activity, and renders its window into a 480×800 bitmap saved as a PNG. It uses no
 * AppTestBase helpers and asserts nothing, so it fails only if resolving, starting, drawing or
 * writing throws.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity as the system starts it (MAIN / LAUNCHER of the manifest)
 * and writes a picture of its screen to target/launcher.png.
 * Run with: mvn test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.zalvedor.activity");
		android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(main, 0);
		// The class is read from the resolved info rather than named, so the test follows whatever
		// activity the manifest declares.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		View root = activity.getWindow().getDecorView();
		// No real window sizes the decor view, so exact measure specs and layout fix it at 480×800
		// before drawing; NATIVE graphics mode makes draw produce real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + launcher.getName() + ", screen in target/launcher.png");
	}
}
