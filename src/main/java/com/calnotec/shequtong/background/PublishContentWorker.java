/*
 * Deletes a photo file, but only when its resolved path lies inside the app's /sqt/album
 * directory. The public deletePhoto gets that directory from FileUtil.createFileDir and passes
 * both paths to the private overload. That overload rejects empty input, maps the given path
 * through BitmapUtil.getPhotoPath, and deletes the target only if it is an existing regular file
 * under the album prefix. One shared instance is handed out by getInstance.
 */
package com.calnotec.shequtong.background;

import android.content.Context;

import com.calnotec.shequtong.App;
import com.calnotec.shequtong.utils.BitmapUtil;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.File;

/**
 * @类名: PublishContentWorker
 * @描述: 删除相册目录下的图片
 */
public class PublishContentWorker {

    private static PublishContentWorker mInstance = null;
    private Context mContext = null;
    private final static String TAG = PublishContentWorker.class.getSimpleName();

    private PublishContentWorker() {
        // The application context is used rather than a caller's context, so the shared instance
        // holds no screen-level object.
        mContext = App.getInstance().getApplicationContext();
    }

    /**
     * 获取PublishContentWorker实例对象
     *
     * @return
     */
    public static PublishContentWorker getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one.
        if (mInstance == null) {
            synchronized (PublishContentWorker.class) {
                if (mInstance == null) {
                    mInstance = new PublishContentWorker();
                }
            }
        }
        return mInstance;
    }

    public void deletePhoto(String deletePath) {
        String saveDirPath = null;
        File saveDir = FileUtil.createFileDir("/sqt/album");
        // If the directory cannot be made, saveDirPath stays null and the private overload deletes
        // nothing.
        if (saveDir != null) {
            saveDirPath = saveDir.getAbsolutePath();
        }
        deletePhoto(deletePath, saveDirPath);
    }

    // 只删除位于相册目录下的文件
    private void deletePhoto(String deletePath, String saveDirPath) {
        if (!Tools.isEmpty(deletePath)) {
            if (!Tools.isEmpty(saveDirPath)) {
                String path = BitmapUtil.getPhotoPath(deletePath);
                // The prefix test limits deletion to files under the album directory; a file
                // elsewhere is left in place.
                if (path.startsWith(saveDirPath)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        FileUtil.deleteFile(file);
                    }
                }
            }
        }
    }
}
