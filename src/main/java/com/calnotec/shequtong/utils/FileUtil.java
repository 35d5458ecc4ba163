package com.calnotec.shequtong.utils;

import android.os.Environment;

import com.calnotec.shequtong.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * The folder at the given path under external storage, e.g. "/sqt/album", made if missing.
     * The File is returned even when it could not be made, so callers check exists().
     */
    public static File createFileDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除文件, a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    deleteFile(item);
                }
            }
        }
        file.delete();
    }

    /**
     * 拍照/裁剪用的新图片文件 under /sqt/album, named by the current time.
     */
    public static File cameraImageFile() {
        return new File(createFileDir("/sqt/album"), System.currentTimeMillis() + ".jpg");
    }

    /**
     * The cache file of a gif url, in the app's cache folder. A local path is its own file.
     */
    public static File getGifFile(String url) {
        if (!url.startsWith("http")) {
            return new File(url);
        }
        return new File(App.getInstance().getCacheDir(), MD5Util.getMD5(url) + ".gif");
    }

    /**
     * 数据导出: copies the database files to /sqt/dump. True when all were copied.
     */
    public static boolean dataDump() {
        File dbDir = App.getInstance().getDatabasePath("sheQuTong.db").getParentFile();
        File[] files = dbDir.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        File dumpDir = createFileDir("/sqt/dump");
        try {
            for (File file : files) {
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(new File(dumpDir, file.getName()));
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
