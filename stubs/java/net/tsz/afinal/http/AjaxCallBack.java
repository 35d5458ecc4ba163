// Replacement for afinal's AjaxCallBack: the answer of a FinalHttp request, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of an error answer, 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
