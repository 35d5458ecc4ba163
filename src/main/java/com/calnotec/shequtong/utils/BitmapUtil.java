package com.calnotec.shequtong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * Longest side of the copy that getSaveImage writes.
     */
    private static final int SAVE_IMAGE_SIZE = 1280;

    /**
     * Decodes the file scaled down by a power of two while it stays at least reqWidth x
     * reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decode(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示用的图片, as decode.
     */
    public static Bitmap decodeBigPicture(String path, int width, int height) {
        return decode(path, width, height);
    }

    /**
     * 缩略图: the longest side is at most maxSize. Null when the file cannot be decoded.
     */
    public static Bitmap getThumbnail(String path, int maxSize) {
        Bitmap bitmap = decode(path, maxSize, maxSize);
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= maxSize) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / max,
                bitmap.getHeight() * maxSize / max, true);
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG bytes. Null on failure.
     */
    public static ByteArrayOutputStream compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return out;
    }

    /**
     * A smaller JPEG copy of the picture, saved under /sqt/album. When no copy can be made, the
     * picture's own file.
     */
    public static File getSaveImage(String path) {
        Bitmap bitmap = getThumbnail(path, SAVE_IMAGE_SIZE);
        ByteArrayOutputStream bytes = compressImage(bitmap);
        if (bytes != null) {
            File file = new File(FileUtil.createFileDir("/sqt/album"),
                    System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes.toByteArray());
                out.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new File(path);
    }

    /**
     * The local file path of a photo in the editor: the entry itself.
     */
    public static String getPhotoPath(String photo) {
        return photo;
    }

    /**
     * The address of a photo already on the server (an "http" entry), or "" for a local one.
     */
    public static String getPhotoResUrl(String photo) {
        if (photo != null && photo.startsWith("http")) {
            return photo;
        }
        return "";
    }
}
