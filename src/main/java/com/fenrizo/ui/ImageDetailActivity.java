/*
 * Shows one zoomable bitmap taken from the static MBitmap holder. A tap closes the screen. A long
 * press opens a one-entry menu that saves that bitmap as a JPEG in the public Pictures folder and
 * then asks the media scanner to index it. Pressing back clears the holder.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_layout);
		final TouchImageView zoomImageView = (TouchImageView) findViewById(R.id.zoom_image_view);
		// Shows whatever bitmap MBitmap holds at the moment the activity is created.
		zoomImageView.setImageBitmap(MBitmap.getBitmap());
		zoomImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				List<String> menus = new ArrayList<String>();
				menus.add("保存到手机");
				new MenuDialog(ImageDetailActivity.this, menus,
						new MenuDialog.MenuDialogOnButtonClickListener() {

					@Override
					public void onButtonClick(String name) {
						// Reads MBitmap again when the button is clicked, rather than using the
						// image already on screen.
						saveImageToGallery(ImageDetailActivity.this, MBitmap.getBitmap());

					}
				}).show();
				return false;
			}
		});
	}

	/**
	 * Writes a JPEG at quality 100 into Pictures/Bx, named by the current time in milliseconds.
	 * On a write error the user is told it failed, and no scan is broadcast.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bx");
		// mkdir creates only the last directory, so the Pictures directory itself must already
		// exist.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// The file is named by the current time in milliseconds, so two saves in the same
		// millisecond would write to the same file.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		// Try-with-resources closes the stream on both success and failure.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file
				.getAbsolutePath()))));
		// The message spells the folder as lowercase "bx", while the directory created above is
		// "Bx".
		Toast.makeText(context, "图片已保存至" + Environment.DIRECTORY_PICTURES + "/bx/文件夹", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// The holder is cleared only on back. Leaving through a tap on the image does not clear
		// it.
		MBitmap.setBitmap(null);
		super.onBackPressed();
	}
}
