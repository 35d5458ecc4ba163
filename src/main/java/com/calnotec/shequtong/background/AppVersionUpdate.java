/*
 * Asks the server for the latest version and offers to download and install it. updateVersion
 * posts the version request. If the parsed reply has a higher version code than the running app
 * and a download address, a dialog asks the user. On confirm, the package is downloaded to a fixed
 * file, and an install screen opens only when that file's package name and signatures match the
 * installed app. A failed version request has no handler here, so nothing is shown.
 */
package com.calnotec.shequtong.background;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calnotec.shequtong.bean.VersionUpdate;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.AppUtil;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 启动时的版本检查：服务器版本号更高时提示更新（与设置中的版本更新相同，但不提示失败和已是最新）
 */
public class AppVersionUpdate {

    /**
     * Created on the first getInstance call; its single FinalHttp client then serves every check
     * and download.
     */
    private static AppVersionUpdate mInstance = null;

    private FinalHttp mHttp = new FinalHttp();

    private AppVersionUpdate() {
    }

    public static AppVersionUpdate getInstance() {
        if (mInstance == null) {
            mInstance = new AppVersionUpdate();
        }
        return mInstance;
    }

    /**
     * @param context 用于显示对话框的Activity
     */
    public void updateVersion(final Context context) {
        mHttp.post(Const.HOST_URL_API, RequestParam.getVersionUpdate(), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                // A reply that fails to parse gives null here and shows nothing.
                VersionUpdate bean = ResponseParse.versionUpdate(response);
                // Strictly less than: equal codes mean up to date. E.g. installed 12 and server 12
                // show nothing; server 13 shows the dialog.
                if (bean != null && AppUtil.getVersionCode() < bean.getVersionCode()
                        && !Tools.isEmpty(bean.getDownloadUrl())) {
                    // The dialog is built from the caller's context, which must still be a showing
                    // activity when the reply arrives.
                    showUpdateDialog(context, bean.getDownloadUrl(), bean.getDescription());
                }
            }
        });
    }

    private void showUpdateDialog(final Context context, final String url, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新新版本？");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downLoad(context, url);
            }
        });
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton("暂不更新", null);
        builder.show();
    }

    /**
     * 下载到 /sqt/app.apk，签名与本应用相同才安装
     */
    private void downLoad(final Context context, String url) {
        final LoadingProgressDialog dialog = new LoadingProgressDialog(context, true, true);
        dialog.show();
        // Every download uses this same path.
        String appLocation = FileUtil.createFileDir("/sqt").getAbsolutePath() + "/app.apk";
        mHttp.download(url, appLocation, new AjaxCallBack<File>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The progress dialog is cancelled on both outcomes, before any toast or install
                // screen.
                dialog.cancel();
                ToastUtil.makeText("请求失败");
            }

            @Override
            public void onSuccess(File file) {
                dialog.cancel();
                // A null file, or one whose package or signatures differ, counts as a failed
                // download; such a file is deleted.
                if (file != null && isSignedLikeThisApp(context, file)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    // NEW_TASK lets the install screen start even when the context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    if (file != null) {
                        file.delete();
                    }
                    ToastUtil.makeText("请求失败");
                }
            }
        });
    }

    private boolean isSignedLikeThisApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            // Rejects archives that cannot be parsed, carry no signatures, or declare a different
            // package name.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element, so both must list the same
            // signatures in the same order.
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if this app's own package name cannot be found.
            return false;
        }
    }
}
