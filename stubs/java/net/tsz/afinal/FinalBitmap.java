package net.tsz.afinal;

import android.content.Context;

/**
 * Stand-in for the afinal library's FinalBitmap, with only the members this app calls.
 */
public class FinalBitmap {
	private int loadingImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		// Only kept here; afinal shows this picture while an image loads.
		this.loadingImage = resId;
		return this;
	}
}
