/*
 * Builds an ACTION_SEND intent carrying the picture at imagePath as a stream and shows the system
 * chooser, titled with title; the given activity launches it.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Offers a picture file to the apps that can share it.
 */
public class AndroidShare {
	private Activity activity;
	private String title;
	private String imagePath;

	public AndroidShare(Activity activity, String title, String imagePath) {
		this.activity = activity;
		this.title = title;
		this.imagePath = imagePath;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is fixed to PNG, whatever the file holds.
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
