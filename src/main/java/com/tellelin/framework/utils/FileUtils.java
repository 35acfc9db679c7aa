package com.tellelin.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrizo.ui.ImageDetailActivity;
import com.tellelin.thm.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: the cache of the signed-in user, and the folder of pictures made for upload
 * (compressed copies and photos), which is emptied after a submit.
 */
public class FileUtils {
    public static File getCaches() {
        File dir = Global.getContext().getCacheDir();
        dir.mkdirs();
        return dir;
    }

    /**
     * The upload pictures' folder, ending in a separator.
     */
    public static String getFilePath() {
        File dir = new File(getCaches(), "pictures");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static File getRandomPhotoFile() {
        return new File(getFilePath(), "IMG_" + System.nanoTime() + ".jpg");
    }

    public static String getImageName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * Saves a copy of the picture at path, scaled down to about 480x800 and stored as JPEG, in the
     * upload folder, and returns the copy's path, or "" when the picture cannot be read or written.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(options.outHeight / 800, options.outWidth / 480));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        File copy = getRandomPhotoFile();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return "";
        }
        return copy.getPath();
    }

    public static void delAllPic() {
        File[] files = new File(getFilePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The file path of a picked picture: a file URI's own path, the media store's path, or else a
     * copy of its content in the upload folder.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = getRandomPhotoFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        return copy.getPath();
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        ImageDetailActivity.saveImageToGallery(context, bitmap);
    }
}
