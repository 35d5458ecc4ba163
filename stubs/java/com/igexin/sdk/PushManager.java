// Stand-in for the Getui push SDK's PushManager: the delivery receipt is only logged.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** No push service here: logs the receipt and reports it sent. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i("PushManager", "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
		return true;
	}
}
