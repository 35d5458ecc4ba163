/*
 * Handles broadcasts from the push SDK by branching on the integer "action" extra. For a message
 * it sends a receipt through PushManager and tries to read title and content from the JSON text.
 * It then stores the content with MessageDao, records the raw text in static fields and posts a
 * notification that opens an activity in this app. For a client id it keeps the id in the static
 * ClientId field, and the third case only logs its extras. The static fields live for the whole
 * process, so other code can read the latest payload or id after the broadcast is handled.
 */
package com.calnotec.shequtong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calnotec.shequtong.dao.MessageDao;
import com.calnotec.shequtong.utils.JsonUtils;
import com.igexin.sdk.PushManager;

/**
 * 接收个推推送消息的广播接收器
 */
public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * Every payload received in this process, each followed by a newline; nothing here ever
     * shortens it.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Raw text of the most recent payload; empty until one arrives.
     */
    public static String lastData = "";
    /**
     * Last client id delivered by the SDK; empty until that case has run.
     */
    public static String ClientId = "";

    /**
     * Fixed notification id, so each new message replaces the previous notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_FLAG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo",
                "onReceive() action=" + bundle.getInt("action"));

        // Any action value not listed falls to default and is ignored.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid,
                        messageid, 90001);
                // The receipt result is only printed; a failed receipt does not stop the message
                // from being stored and shown.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                System.out.println("taskid" + taskid
                        + "---messageid" + messageid + "---byte[] payload"
                        + payload);

                if (payload != null) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    String title = "";
                    String content = data;
                    // If reading title throws, title stays empty and content stays the raw text;
                    // if only reading content throws, the title is kept and content stays the raw
                    // text, so a non-JSON payload is shown as is.
                    try {
                        title = JsonUtils.getKeyResult(data, "title");
                        content = JsonUtils.getKeyResult(data, "content");
                    } catch (Exception e) {
                    }
                    // Nothing is stored when the parsed content is null, but the notification is
                    // still posted.
                    if (content != null) {
                        MessageDao.getInstance().insert("", content, 0);
                    }
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);


                    payloadData.append(data);
                    payloadData.append("\n");

                    lastData = data;
                    System.out.println("alvin" + data);

                    NotificationManager mn = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    Log.i("123", "data=" + data);

                    // Tapping the notification fires an activity intent with this action, kept to
                    // this app's package. Title, content and the raw payload travel as extras.
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("com.sqt.push.message.jg");
                    messageIntent.setPackage(context.getPackageName());
                    messageIntent.putExtra("title", title);
                    messageIntent.putExtra("content", content);
                    messageIntent.putExtra("data", data);

                    // With the fixed request code 0 and FLAG_UPDATE_CURRENT, the one PendingIntent
                    // is reused and its extras are replaced by the newest message's.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            messageIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.shequtong28)
                            .setTicker(content)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setContentIntent(
                                    pendingIntent).getNotification();

                    // Assigning rather than OR-ing leaves only auto-cancel set, so the
                    // notification disappears once tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    mn.notify(NOTIFICATION_FLAG,
                            notification);

                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The id is then kept in the static ClientId field, replacing any earlier one.
                System.out.println("^^^^" + cid);

                // 记录cid
                ClientId = cid;
                break;

            // Only logs these extras; nothing is stored.
            case 10006:
                String appid = bundle.getString("appid");
                String taskid2 = bundle.getString("taskid");
                String actionid = bundle.getString("actionid");
                String resultText = bundle.getString("result");
                long timestamp = bundle.getLong("timestamp");

                Log.d("GetuiSdkDemo", "appid = " + appid);
                Log.d("GetuiSdkDemo", "taskid = " + taskid2);
                Log.d("GetuiSdkDemo", "actionid = " + actionid);
                Log.d("GetuiSdkDemo", "result = " + resultText);
                Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
                System.out.println("^##^^");
                break;

            default:
                break;
        }
    }

}
