package com.fenrizo.ui;

import android.graphics.Bitmap;

/**
 * Hands a bitmap from a thumbnail to ImageDetailActivity.
 */
public class MBitmap {
	private static Bitmap bitmap;

	public static Bitmap getBitmap() {
		return bitmap;
	}

	public static void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
