/*
 * Posts status-bar notifications through the older Notification constructor. sendNotification
 * posts a plain entry that plays a sound, clears itself when tapped and opens the given Intent.
 * showProgressNotify fills a custom layout with a progress bar and a percent label.
 * sendAppVersionNotify uses showProgressNotify for the app download under one fixed id, so each
 * update replaces the last.
 */
package com.calnotec.shequtong.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calnotec.shequtong.R;

public class NotifyUtil {

    /**
     * A fixed id, so repeated notify calls replace the same entry rather than stacking new ones.
     */
    public static final int NOTIFY_ID_APP = 1001;

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void sendNotification(int notifyId, Context context,
            String notifyTitle, String title, String content, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;// 通知icon
        long when = System.currentTimeMillis();// 时间
        Notification notification = new Notification(icon, notifyTitle, when); // notify='显示在状态栏的提示信息'
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 可清除,点击之后清除通知
        notification.defaults = Notification.DEFAULT_SOUND;// 开启声音
        // The notify id doubles as the request code; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing pending intent for that code.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 点击响应的intent
        notification.setLatestEventInfo(context, title, content, contentIntent);// title和content为在通知中显示的标题与内容
        mNotificationManager.notify(notifyId, notification);
    }

    public static void sendAppVersionNotify(Context context,
            NotificationManager pManager, int downLoadProgress) {
        String notifyTitle = "社区通下载";
        Intent intent = new Intent();
        showProgressNotify(NOTIFY_ID_APP, context, pManager, downLoadProgress,
                notifyTitle, intent);
    }

    public static void showProgressNotify(int notifyId, Context context,
            NotificationManager manager, int curProgress, String notifyTitle,
            Intent intent) {
        final int maxProgress = 100;

        // 显示在状态栏的标题
        Notification notification = new Notification(
                R.drawable.ic_launcher, notifyTitle, System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notify_version);

        contentView.setProgressBar(R.id.downloadbar, maxProgress,
                curProgress, false);
        // Turns progress into a whole percent: 45 gives 0.45, then 45, shown as "45%". Values are
        // not clamped to 0–100.
        float num = ((float) curProgress) / ((float) maxProgress);
        int result = (int) (num * 100);

        contentView.setTextViewText(R.id.result, result + "%");
        notification.icon = R.drawable.ic_launcher;
        // 启动activity
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;

        // Only a value of exactly 100 adds auto-cancel and sound; the updates before it are posted
        // silently under the same id.
        if (curProgress == maxProgress) { // 下载完成之后
            // The flags are assigned rather than ORed, so only auto-cancel is set on the finished
            // notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND; // 是否开启声音
            manager.notify(notifyId, notification);
        } else {
            manager.notify(notifyId, notification);
        }
    }
}
