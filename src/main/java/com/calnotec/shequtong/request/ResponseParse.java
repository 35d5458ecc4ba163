/*
 * Static parsers that turn a server JSON response string into a bean, a list, a flag or a state
 * code. Each method skips blank input, parses it with fastjson, reads "error_code", and reads
 * "data" only when that code equals CODE_SUCCESS. On other codes, many methods show the message
 * that AssetsUtil.getHtmlProperties maps to the code and call isTokenInvalid, which restarts the
 * app through AppManager on CODE_NO_LOGIN. Parse exceptions are caught and reported by a toast or
 * a stack trace, so callers get the method's starting default instead of an exception. The class
 * keeps no state apart from its two constants.
 */
package com.calnotec.shequtong.request;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.AppManager;
import com.calnotec.shequtong.bean.ActionDetail;
import com.calnotec.shequtong.bean.Actions;
import com.calnotec.shequtong.bean.ActivityList;
import com.calnotec.shequtong.bean.Message;
import com.calnotec.shequtong.bean.MyAttend;
import com.calnotec.shequtong.bean.MyCollection;
import com.calnotec.shequtong.bean.MyPublishedAction;
import com.calnotec.shequtong.bean.MyPublishedActionDetail;
import com.calnotec.shequtong.bean.PersonalInfo;
import com.calnotec.shequtong.bean.RegisterBean;
import com.calnotec.shequtong.bean.Sign;
import com.calnotec.shequtong.bean.VersionUpdate;
import com.calnotec.shequtong.utils.AssetsUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of static parsers only; callers pass the raw response body and act on the returned value,
 * while user feedback is given here through ToastUtil.
 */
public class ResponseParse {
	/**
	 * Value of "error_code" that every code-checking parser requires before it reads "data".
	 */
	public static final int CODE_SUCCESS = 0;
	/**
	 * Error code that isTokenInvalid treats as an expired login.
	 */
	public static final int CODE_NO_LOGIN = 1001;

	/**
	 * 判断token是否过期
	 */
	private static void isTokenInvalid(Context context,int errorCode){
		// Only this code restarts the app; other failure codes are left to the caller's toast.
		// Parsers that take no Context never reach this check.
		if(errorCode==CODE_NO_LOGIN){//token过期要重新登录
			AppManager.getInstance().onRestartApp(context);
		}
	}

	/**
	 * 首页推荐活动列表
	 * @param response
	 * @return
	 */
	public static List<ActivityList> recommendIndex(String response) {
		// Starts as an empty list so a blank or failed response still yields something to iterate;
		// a successful parse replaces it with whatever parseArray returns.
		List<ActivityList> result = new ArrayList<ActivityList>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				// getInteger returns a boxed Integer, so a missing "error_code" fails when unboxed
				// into int; that exception is caught below and the default is returned.
				int ret_code = json.getInteger("error_code");
				// Non-success codes fall through silently here, with no toast and no token check.
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					result = JSONArray.parseArray(data, ActivityList.class);
				}
			} catch (Exception e) {
				// Only logged, so a parse failure looks the same to the caller as an empty list.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 活动列表
	 * @param response
	 * @return
	 */
	public static List<MyAttend> getMyAttend(String response, Context context) {
		List<MyAttend> result = new ArrayList<MyAttend>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					result = JSONArray.parseArray(data,MyAttend.class);
				} else {
					// The toast with the mapped message is issued before isTokenInvalid, so on
					// code 1001 it is shown before the restart is triggered.
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context, ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return result;
	}

	/**
	 * 我收藏的活动
	 * @param response
	 * @return
	 */
	public static List<MyCollection> getMyCollection(String response,
			Context context) {
		List<MyCollection> result = new ArrayList<MyCollection>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					result = JSONArray.parseArray(data, MyCollection.class);
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context, ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return result;
	}

	/**
	 * xx俱乐部所有活动
	 * @param response
	 * @return
	 */
	public static List<Actions> getActions(String response) {
		List<Actions> result = new ArrayList<Actions>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					// Failure codes are ignored and there is no Context, so an expired login is
					// not handled by this parser.
					result = JSONArray.parseArray(data, Actions.class);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return result;
	}

	/**
	 * 活动详情
	 * @param response
	 * @return
	 */
	public static ActionDetail getActivityDetail(String response) {
		ActionDetail modelActionDetail = new ActionDetail();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				// Stored before the success check so that a failure code still reaches the caller
				// on the otherwise empty bean.
				modelActionDetail.setmCode(ret_code);
				if(ret_code==CODE_SUCCESS){
					JSONArray dataArray = json.getJSONArray("data");
					// "data" is expected to be an array and only its first element is used; an
					// empty array throws, and the catch returns the earlier bean still carrying
					// the code.
					String data = dataArray.getString(0);
					modelActionDetail = JSONObject.parseObject(data,
							ActionDetail.class);
					// parseObject builds a new instance and drops the bean that held the code, so
					// the code must be set again on the result.
					modelActionDetail.setmCode(ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return modelActionDetail;
	}

	/**
	 * 收藏
	 * @param response
	 * @return
	 */
	public static int joinCollection(String response, Context context) {
		// Result codes: 0 for no change or any failure, 1 after collecting, 2 after un-collecting.
		// Example: data {"state":2} gives 2 and the cancel toast.
		int code = 0;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");

				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					// getIntValue yields 0 when "state" is absent, which matches neither branch
					// and leaves the result at 0 with no toast.
					int state = js.getIntValue("state");

					if(state==1){
						code = 1;
						ToastUtil.makeText("收藏成功");
					} else if(state==2){
						code = 2;
						ToastUtil.makeText("取消收藏");
					}
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("收藏数据解析异常");
			}
		}
		return code;
	}

	/**
	 * 活动报名
	 * @param response
	 * @return
	 */
	public static int orderAction(String response, Context context) {
		int code = 0;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					// Only state 1 counts as a successful sign-up; any other state returns 0 with
					// no message.
					int state = js.getIntValue("state");

					if(state==1){
						code = 1;
						ToastUtil.makeText("报名成功");
					}
				} else{
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("解析异常");
			}
		}
		return code;
	}

	/**
	 * 我的发布
	 * @param response
	 * @return
	 */
	public static boolean myPublish(String response, Context context) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				// "data" is not read; the error code alone decides the result.
				if(ret_code==CODE_SUCCESS){
					code = true;
					ToastUtil.makeText("发布成功");
				} else {
					code = false;
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("发布解析异常");
			}
		}
		return code;
	}

	/**
	 * 获取个人信息
	 * @param response
	 * @return
	 */
	public static PersonalInfo userInfo(String response, Context context) {
		// Returns null on blank input, failure code or parse error. Failure codes here produce no
		// toast and no token check, even though a Context is passed.
		PersonalInfo info = null;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");

					info = JSONObject.parseObject(data, PersonalInfo.class);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return info;
	}

	/**
	 * 修改个人信息
	 * @param response
	 * @return
	 */
	public static PersonalInfo userModify(String response, Context context) {
		PersonalInfo info = null;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					int state = js.getIntValue("state");

					if(state==1){
						// The updated profile is nested under data.info, not in "data" itself.
						String str = js.getString("info");
						info = JSONObject.parseObject(str, PersonalInfo.class);
					} else{
						ToastUtil.makeText("修改失败");
					}
				} else{
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return info;
	}

	/**
	 * 修改密码
	 * @param response
	 * @return
	 */
	public static boolean modifyPassword(String response, Context context) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject ja = json.getJSONObject("data");
					int state = ja.getIntValue("state");

					if(state==1){
						code = true;
						ToastUtil.makeText("修改成功");
					} else{
						code = false;
						ToastUtil.makeText("修改失败");
					}
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return code;
	}

	/**
	 * 版本更新
	 * @param response
	 * @return
	 */
	public static VersionUpdate versionUpdate(String response) {
		// Does not look at "error_code"; it reads data.android directly. A missing "data" throws,
		// which is caught, toasted and leaves null.
		VersionUpdate mVersionUpdate = null;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);

				JSONObject js = json.getJSONObject("data");
				String str = js.getString("android");
				mVersionUpdate = JSONObject.parseObject(str,
						VersionUpdate.class);
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return mVersionUpdate;
	}

	/**
	 * Parses the message list; failure codes are toasted and checked for login expiry, and the
	 * list stays empty.
	 */
	public static List<Message> getMessage(String response, Context context) {
		List<Message> result = new ArrayList<Message>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					result = JSONArray.parseArray(data, Message.class);
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);

					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return result;
	}

	/**
	 * Returns true only when the code is success and data.state is 1. With no Context, login
	 * expiry is only toasted, never acted on.
	 */
	public static boolean feedBack(String response) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					int state = js.getIntValue("state");

					if(state==1){
						code = true;
						ToastUtil.makeText("发送成功");
					} else{
						code = false;
						ToastUtil.makeText("发送失败");
					}
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return code;
	}

	/**
	 * Success depends on the error code alone. On failure the text shown comes from data.message
	 * rather than the code table, with a fixed fallback when it is empty.
	 */
	public static boolean sendSMS(String response) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");

				if(ret_code==CODE_SUCCESS){
					code = true;
				}else {
					// If "data" is missing on a failure response, this throws and the catch shows
					// the generic parse message instead.
					JSONObject js = json.getJSONObject("data");
					String msg = js.getString("message");
					if(Tools.isEmpty(msg)){
						msg = "发送失败";
					}
					ToastUtil.makeText(msg);
					code = false;
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return code;
	}

	/**
	 * Any non-success code is reported to the user as a wrong verification code, whatever the
	 * server's reason.
	 */
	public static boolean sendSmsVerify(String response) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");


				if(ret_code==CODE_SUCCESS){
					code = true;
				}else {
					ToastUtil.makeText("验证码不正确");
					code = false;
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return code;
	}

	/**
	 * True only for data.state 1. State 2 means the account already exists; other states get a
	 * generic failure toast. Failure codes show the mapped message.
	 */
	public static boolean register(String response) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					int state = js.getIntValue("state");

					if(state==1){
						code = true;
					} else if(state==2){
						ToastUtil.makeText("已经被注册过,请跳转到忘记密码中找回");
					} else{
						ToastUtil.makeText("注册失败");
					}
				} else{
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return code;
	}

	/**
	 * Returns a bean only when the code is success and data.state is 1; otherwise null after a
	 * toast.
	 */
	public static RegisterBean login(String response) {
		RegisterBean bean = null;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					int status = js.getIntValue("state");
					if(status==1){
						// The token is read from "data" beside "info" and copied onto the bean
						// parsed from "info"; the null check covers an absent "info".
						String str = js.getString("token");
						String data = js.getString("info");
						bean = JSONObject
								.parseObject(data, RegisterBean.class);
						if (bean != null) {
							bean.setToken(str);
						}
					} else if(status==2){
						ToastUtil.makeText("已经被注册过");
					} else{
						ToastUtil.makeText("注册失败");
					}
				}else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return bean;
	}

	/**
	 * Same token-and-bean pairing as login, but the user object is under "user_info" and there is
	 * no state check.
	 */
	public static RegisterBean resetPassword(String response) {
		RegisterBean bean = null;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");

				if(ret_code==CODE_SUCCESS){
					JSONObject jsonObject = json.getJSONObject("data");
					String str = jsonObject.getString("token");
					String data = jsonObject.getString("user_info");
					bean = JSONObject
							.parseObject(data, RegisterBean.class);
					if(bean!=null){
						bean.setToken(str);
					}
				} else{
					// As in sendSMS, the failure text comes from data.message with a fixed
					// fallback.
					JSONObject js = json.getJSONObject("data");
					String msg = js.getString("message");
					if(Tools.isEmpty(msg)){
						msg = "发送失败";
					}
					ToastUtil.makeText(msg);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return bean;
	}

	public static List<MyPublishedAction> myPublishedAction(String response, Context context) {
		List<MyPublishedAction> list = new ArrayList<MyPublishedAction>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){
					JSONObject js = json.getJSONObject("data");
					// Here the list is nested under data.list, whereas other list parsers read
					// "data" itself as the array.
					String data = js.getString("list");
					list = JSONArray.parseArray(data, MyPublishedAction.class);
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context,ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return list;
	}

	/**
	 * 我发布的活动详情
	 * @param response
	 * @return
	 */
	public static MyPublishedActionDetail myPublishedActionDetail(String response) {
		// Same code-tracking pattern as getActivityDetail, except "data" is parsed directly as one
		// object rather than as an array's first element.
		MyPublishedActionDetail modelActionDetail = new MyPublishedActionDetail();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				modelActionDetail.setmCode(ret_code);
				if(ret_code==CODE_SUCCESS){
					String data = json.getString("data");
					modelActionDetail = JSONObject.parseObject(data,
							MyPublishedActionDetail.class);
					// Must be set again because parseObject returned a new instance; if it
					// returned null, this throws, and the method returns null.
					modelActionDetail.setmCode(ret_code);
				}
			} catch (Exception e) {
				ToastUtil.makeText("数据解析异常");
			}
		}
		return modelActionDetail;
	}

	/**
	 * 参加活动的签到列表
	 * @param response
	 * @param context
	 * @return
	 */
	public static List<Sign> signList(String response, Context context) {
		// Non-success codes show the mapped message and run the login-expiry check; parse errors
		// are only logged, leaving the list empty.
		List<Sign> list = new ArrayList<Sign>();
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){

					final String data = json.getString("data");
					list = JSONArray.parseArray(data, Sign.class);
				}
				else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context, ret_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 签到
	 * @param response
	 * @param context
	 * @return
	 */
	public static boolean signAction(String response, Context context) {
		// True only on a success code. On failure the mapped message is shown, or a retry prompt
		// when the code has no mapped text.
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){

					code = true;
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					// Covers codes for which getHtmlProperties returns nothing, so the user still
					// sees a reason.
					if(Tools.isEmpty(codeMsg)){
						codeMsg = "签到失败,请重新签到";
					}
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context, ret_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * Same shape as signAction: success code gives true; otherwise the mapped or fallback message
	 * is shown and login expiry is checked.
	 */
	public static boolean deletePublished(String response, Context context) {
		boolean code = false;
		if(!Tools.isEmpty(response)){
			try {
				JSONObject json = JSONObject.parseObject(response);
				int ret_code = json.getInteger("error_code");
				if(ret_code==CODE_SUCCESS){

					code = true;
				} else {
					String codeMsg = AssetsUtil.getHtmlProperties(ret_code);
					if(Tools.isEmpty(codeMsg)){
						codeMsg = "删除失败";
					}
					ToastUtil.makeText(codeMsg);
					isTokenInvalid(context, ret_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return code;
	}
}
