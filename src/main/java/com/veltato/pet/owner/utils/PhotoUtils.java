package com.veltato.pet.owner.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked or captured images into local files that are small enough to upload.
 */
public class PhotoUtils {

    /**
     * Folder for camera captures and the compressed copies made before upload.
     */
    public static final String TEMPORARY_IMG_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/PetOwnerImg/temp";

    /**
     * The longest side of a compressed copy is at most this many pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Returns the file path behind a file or content Uri. A content provider that gives no path
     * has its data copied into TEMPORARY_IMG_PATH. Returns null when nothing can be read.
     */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        } catch (Exception e) {
            // No DATA column: fall through to copying the content.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = newTempFile();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Decodes the image at path scaled down to at most MAX_SIDE pixels and writes it as a JPEG
     * into TEMPORARY_IMG_PATH. Returns the new file, or null if the image cannot be decoded or
     * written.
     */
    public static File bitmapToPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = newTempFile();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    private static File newTempFile() {
        File dir = new File(TEMPORARY_IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".jpeg");
    }
}
