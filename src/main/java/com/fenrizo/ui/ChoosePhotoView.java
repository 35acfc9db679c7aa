/*
 * A layout widget that fills one image slot from the gallery or the camera, shows a downsampled,
 * orientation-corrected copy and saves that copy as a new JPEG. Tapping the add image opens a
 * two-item dialog, and each branch starts an activity for result whose request code is offset by
 * suffix; the camera branch on Marshmallow and up asks for camera and storage permissions first.
 * The host activity must forward its onActivityResult here, which compresses the picture, stores
 * the saved path in imagePath and randomFile, and reports the path to the listener. The delete
 * button puts back the add icon and clears the path.
 */
package com.fenrizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.miderex.bx.R;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChoosePhotoView extends RelativeLayout implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;
	/**
	 * Temp file the camera writes the full-size photo into; takePhoto creates it, and
	 * decodeUriAsBitmap reads it and deletes it after a successful save.
	 */
	private File file;// 创建File对象,用于存储拍照后的图片
	private Uri imgUriOri; // 原始的
	/**
	 * 需要进行检测的文件目录
	 */
	private String pathname;
	/**
	 * 临时文件名的前缀
	 */
	private String pathname2;
	/**
	 * Offset added to REQUEST_CAMERA and REQUEST_PHOTO so several of these views in one activity
	 * get their own request codes; suffix 10 gives 11 for camera and 12 for gallery, so suffixes
	 * less than 2 apart collide (0 and 1 both yield 2).
	 */
	private int suffix;
	private Button btnDel;
	private ImageView ivAdd;
	/**
	 * Empty when the slot has no image, otherwise the path of the saved JPEG copy; a failed
	 * compression also sets it to "".
	 */
	private String imagePath = "";// 图片的路径
	/**
	 * Output file of the last compression; the delete button clears imagePath but leaves this
	 * value, so getImageFile still returns it.
	 */
	private File randomFile;
	private OnChoosePicListener listener;

	public ChoosePhotoView(Context context) {
		super(context);
		initView();
	}

	public ChoosePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChoosePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees 0, 90, 180 or 270; any other tag value,
	 * such as a mirrored one, and any read error give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotating about the origin is enough because createBitmap fits the result to the rotated
		// bounds, so a 300x400 bitmap rotated 90 becomes 400x300; the last argument turns on
		// filtering.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public void setListener(OnChoosePicListener listener) {
		this.listener = listener;
	}

	public int getSuffix() {
		return suffix;
	}

	public void setSuffix(int suffix) {
		this.suffix = suffix;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public File getImageFile() {
		return randomFile;
	}

	/**
	 * Returns the part after the last separator, e.g. "/a/b/c.jpg" gives "c.jpg"; a path with no
	 * separator, including the empty path, gives "".
	 */
	public String getImageName() {
		int index = imagePath.lastIndexOf(File.separator);
		if (index == -1)
			return "";
		return imagePath.substring(index + 1);
	}

	/**
	 * Inflates with this view as root and attaches the children to it, so the returned view is
	 * this layout and the lookups find the children.
	 */
	private void initView() {
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.view_choosephoto, this);
		btnDel = (Button) rl.findViewById(R.id.btn_del);
		ivAdd = (ImageView) rl.findViewById(R.id.iv_add);
		btnDel.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_del:
			ivAdd.setImageResource(R.mipmap.icon_add_image);
			imagePath="";
			btnDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.iv_add:
			choosePic();
			break;

		default:
			break;
		}
	}

	/**
	 * 选择图片
	 */
	private void choosePic() {
		// Item 0 is the gallery and item 1 the camera, matching the which checks below.
		final String bb[] = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(getContext()).setTitle("请选择")
				.setItems(bb, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 这里item是根据选择的方式
						if (which == 0) {
							int currentapiVersion = android.os.Build.VERSION.SDK_INT;
							// Both branches send the same ACTION_PICK intent with request code
							// suffix + REQUEST_PHOTO.
							if (currentapiVersion < Build.VERSION_CODES.KITKAT) {// 低版本api久的方法
								selectPhoto();
							} else {// 高版本api调用的方法
								selectPhotoKitKat();
							}
						} else {
							// Below Marshmallow permissions are granted at install, so the camera
							// starts at once; otherwise takePhoto runs only from the success
							// callback, and a refusal does nothing.
							if (!PermissionUtil.isOverMarshmallow()) {
								takePhoto();
							}else{
								PermissionUtil.requestPermission2(
										getContext(),
										new PermissionInterface() {
											
											@Override
											public PermissionInterface success() {
												takePhoto();
												return null;
											}
											
											@Override
											public PermissionInterface failed() {
												return null;
											}
										},
										                 Permission.Group.CAMERA,
										                 Permission.Group.STORAGE);
							  }
						}
					}
				}).create();
		dlg.setCancelable(true);// 设置点击空白后可取消
		dlg.show();
	}

	/**
	 * 从图库中选择图片
	 */
	private void selectPhotoKitKat() {
		Intent innerIntent = new Intent();
		innerIntent.setAction(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		((Activity) getContext()).startActivityForResult(innerIntent, suffix
				+ REQUEST_PHOTO);
	}

	private void selectPhoto() {
		Intent innerIntent = new Intent();
		innerIntent.setAction(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		((Activity) getContext()).startActivityForResult(innerIntent, suffix
				+ REQUEST_PHOTO);
	}

	/**
	 * Gallery results replace imagePath with the compressed copy's path or "" on failure; camera
	 * results with the saved camera copy's path or "". Cancelled or unmatched results leave
	 * imagePath as it was, yet the listener below is still called with it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == suffix + REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
			String picPath = FileUtils.getPath(getContext(), data.getData());
			// The resolved path is stored first but overwritten right away by the result of
			// compressImage.
			imagePath = picPath;
			imagePath = compressImage(ivAdd, picPath);
		} else if (requestCode == suffix + REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			imagePath = decodeUriAsBitmap(imgUriOri, ivAdd);
		}
		if(listener!=null)listener.onChoosePic(imagePath);
	}

	/**
	 * 对拍照得到的大图进行压缩、旋转并保存
	 * 
	 * @param uri
	 * @param imageView
	 * @return 保存后的路径，失败时为空字符串
	 */
	private String decodeUriAsBitmap(Uri uri, ImageView imageView) {
		// A fresh output file is chosen on each call, before decoding starts.
		randomFile = FileUtils.getRandomPhotoFile();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		try {
			// 计算图片的宽高
			try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}

			options.inJustDecodeBounds = false;
			// 原图高宽
			int hh = options.outHeight;
			int ww = options.outWidth;
			// 压缩倍数
			int i = hh / 800;
			int j = ww / 480;
			int be = i;
			if (i >= j) {
				be = i;
			} else {
				be = j;
			}
			options.inSampleSize = 3;

			// Pixels and the EXIF rotation are read from the temp file path; the Uri was used only
			// for the bounds pass.
			Bitmap bitMap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);

			Bitmap pp = rotaingImageView(readPictureDegree(file
					.getAbsolutePath()), bitMap);

			@SuppressWarnings("unused")
			int width = pp.getWidth(); // 获取宽度
			@SuppressWarnings("unused")
			int height = pp.getHeight(); // 获取高度

			imageView.setImageBitmap(pp); // 设置压缩后的图片到ImageView中

			FileOutputStream fos = new FileOutputStream(randomFile);
			// Written as JPEG at quality 100; the stream is flushed and closed only when compress
			// returns true.
			if (pp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {// 将图片压缩到流中
				fos.flush();
				fos.close();// 关闭流
			}
			// The full-size temp photo is removed once the copy is written; any exception returns
			// "" before this, so the temp file stays.
			file.delete();

		} catch (Exception e) {
			return "";
		}

		return randomFile.getPath();
	}

	/**
	 * 在默认文件夹中创建拍照用的临时文件
	 */
	private File createOriImageFile() throws IOException {
		pathname = getContext().getExternalFilesDir(
				Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ "//";

		// Timestamp prefix; createTempFile appends random digits and ".jpg", so two calls in the
		// same millisecond still get different names.
		pathname2 = "" + System.currentTimeMillis();

		File pathFile = new File(pathname);
		if (!pathFile.exists()) {

			pathFile.mkdirs();
		}

		return File.createTempFile(pathname2, /* 前缀 */
		".jpg", /* 后缀 */
		pathFile /* 文件夹 */
		);

	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 指定调用相机拍照后照片的储存路径
		try {
			file = createOriImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The camera is started only when a temp file is set.
		if (file != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				imgUriOri = Uri.fromFile(file);
			} else {
				/**
				 * 7.0 及以上通过FileProvider提供拍照的Uri
				 */
				imgUriOri = FileProvider.getUriForFile(getContext(),
						"com.miderex.bx.fileprovider", file);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);

			((Activity) getContext()).startActivityForResult(intent, suffix + REQUEST_CAMERA);
		}
	}

	/**
	 * Gallery path: previews a downscaled, rotated copy, saves it as a new JPEG and returns its
	 * path, or "" if the picture cannot be read or written. The picked file is not modified.
	 */
	private String compressImage(ImageView imageView, String picPath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 计算图片的宽高
		BitmapFactory.decodeFile(picPath, options);

		options.inJustDecodeBounds = false;
		// 原图高宽
		int hh = options.outHeight;
		int ww = options.outWidth;
		// 压缩倍数
		int i = hh / 800;
		int j = ww / 480;
		int be = i;
		if (i >= j) {
			be = i;
		} else {
			be = j;
		}

		options.inSampleSize = 3; // 设置压缩比 高宽都是原来的1/3

		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options); // 根据压缩规则得到原始的Bitmap
		// Null when the file cannot be read or is not an image; returns before the view or any
		// output file is touched.
		if (bitmap == null) {
			return "";
		}

		Bitmap pp = rotaingImageView(readPictureDegree(picPath), bitmap); // 旋转图片

		@SuppressWarnings("unused")
		int width = pp.getWidth(); // 获取宽度
		@SuppressWarnings("unused")
		int height = pp.getHeight(); // 获取高度

		imageView.setImageBitmap(pp); // 设置压缩后的图片到ImageView中

		randomFile = FileUtils.getRandomPhotoFile();

		try {
			FileOutputStream fos;

			fos = new FileOutputStream(randomFile);
			if (pp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {// 将图片压缩到流中
				fos.flush();
				fos.close();// 关闭流
			}
		} catch (Exception e) {
			return "";
		}

		return randomFile.getPath();
	}

	/**
	 * Receives the path after each onActivityResult call; "" means no image or a failed save.
	 */
	public interface OnChoosePicListener {
        public void onChoosePic(String photoPath);
	}
}
