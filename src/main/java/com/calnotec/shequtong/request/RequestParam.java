/*
 * Assembles request data for the server API at Const.HOST_URL_API, where an action parameter
 * selects the operation. It returns three forms: GET URLs, AjaxParams for the afinal HTTP client,
 * and plain Maps shaped like BaseRequest's mParam. Session values are read from UserPreferenceUtil
 * on each call: the token under "_token" and the numeric user id under "_uid". Apart from the
 * nickname and the order name, URL values are appended without encoding.
 */
package com.calnotec.shequtong.request;

import android.util.Log;

import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class RequestParam {
     /**
      * 根据uuid获取推荐活动
      * @param uuid
      * @return
      */
	public static String getRecommendIndex(String uuid,int major,int minor) {
		// The token is sent empty and the count is fixed at 20. position joins major and minor as
		// text, so major 3 and minor 12 give "312", the same as major 31 and minor 2.
		StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=recommend_index");
		sb.append("&token=");
		sb.append("&num=20");
		sb.append("&position=" + major + minor);
		sb.append("&uuid=" + uuid);
		return sb.toString();
	}
	   /**
     * 根据cid获取推荐活动
     * @param cid
     * @return
     */
	public static String getRecommendIndex(int cid) {
		// position is always sent empty here. cid is added only when it is positive, so 0 or below
		// asks without any cid.
		StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=recommend_index");
		sb.append("&token=");
		sb.append("&num=20");
		sb.append("&position=");
		if(cid > 0){
			sb.append("&cid=" + cid);
		}
		return sb.toString();
	}
	public static String getMyAttend(String token,int pageSize,int page) {
		// Unlike most builders, this returns only the query string starting with "?", so the
		// caller must put the base URL in front. num is the page size and limit carries the page
		// number.
		StringBuilder sb = new StringBuilder();
		sb.append("?action=mine_join_list");
		sb.append("&token=" + token);
		sb.append("&num=" + pageSize);
		sb.append("&limit=" + page);
		return sb.toString();
	}
	public static String getMyCollection(String token,int pageSize,int page) {
		// Same shape as getMyAttend, for the collection list, and likewise without the base URL.
		StringBuilder sb = new StringBuilder();
		sb.append("?action=mine_collect_list");
		sb.append("&token=" + token);
		sb.append("&num=" + pageSize);
		sb.append("&limit=" + page);
		return sb.toString();
	}

	public static String getAction(int pageSize, int page, int classify, int cid, int time) {
		// Every filter is an int and is sent even when zero; the token is empty.
		StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=activity_list");
		sb.append("&token=");
		sb.append("&num=" + pageSize);
		sb.append("&limit=" + page);
		sb.append("&classify=" + classify);
		sb.append("&cid=" + cid);
		sb.append("&time=" + time);

		return sb.toString();
	}
	public static String getActivityDetail(long actionId,String actionResource) {
		// The stored token is read at call time; actionResource is sent as the table parameter.
		String token =UserPreferenceUtil.getInstance().getValue("_token");
		StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=activity_detail");
		sb.append("&token=" + token);
		sb.append("&id=" + actionId);
		sb.append("&table=" + actionResource);
		return sb.toString();

	}
	public static String getJoinCollection(long actionId) {
		// aid carries the activity id.
		String token =UserPreferenceUtil.getInstance().getValue("_token");
		StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=collect_activity");
		sb.append("&token=" + token);
		sb.append("&aid=" + actionId);
		return sb.toString();

	}
	
	public static String getOrderAction(long actionId, String name, String phone, String time) {
		String token =UserPreferenceUtil.getInstance().getValue("_token");
		StringBuilder sb = new StringBuilder();
		// If encoding throws, nothing has been appended yet, so an empty string is returned
		// instead of a partial URL. Only name is encoded; phone and time go in raw.
		String encodedName = "";
		try {
			encodedName = URLEncoder.encode(name, "UTF-8");
			sb.append(Const.HOST_URL_API);
			sb.append("?action=order_submit");
			sb.append("&token=" + token);
			sb.append("&name=" + encodedName);
			sb.append("&phone=" + phone);
			sb.append("&time=" + time);
			sb.append("&aid=" + actionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	public static AjaxParams getFeedback(String content,String phone) {
		// Identifies the user by the stored uid rather than the token.
		AjaxParams params = new AjaxParams();
		long uid =UserPreferenceUtil.getInstance().getLongValue("_uid");
		params.put("action", "send_message");
		params.put("uid", uid+"");
		params.put("phone", phone);
		params.put("message", content);
		return params;
	}
	/**
	 * 修改关于用户的信息
	 * 
	 * @param field
	 *            值
	 * @param type
	 *            类型：1 表示nickname 3表示phone 4 表示mail 5表示avator
	 *            6表示学校(sid) 7表示性别
	 * @return
	 */
	public static String getInfoField(String field, int type) {
		// One field is added per call, chosen by type. A type outside 1, 3, 4, 5, 6 and 7 (2, for
		// example) yields a URL with just action and token. Only the nickname is URL-encoded. If
		// that encoding throws, the URL built so far is returned without a field.
		String token =UserPreferenceUtil.getInstance().getValue("_token");
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(Const.HOST_URL_API);
			sb.append("?action=user_info_modify");
			sb.append("&token=" + token);
			if (type == 5) {
				sb.append("&avator=" + field);
			} else if (type == 1) {
				String content = URLEncoder.encode(field, "utf-8");
				sb.append("&nickname=" + content);
			} else if (type == 3) {
				sb.append("&phone=" + field);
			} else if (type == 4) {
				sb.append("&email=" + field);
			} else if (type == 6) {
				sb.append("&sid=" + field);
			} else if (type == 7) {
				sb.append("&gender=" + field);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	  /** 修改用户信息的头像，头像为base64编码的png图片*/
    public static AjaxParams getInfoAvatar(String avatar){
    	String token =UserPreferenceUtil.getInstance().getValue("_token");
    	AjaxParams params = new AjaxParams();
    	params.put("action", "user_info_modify");
    	params.put("token",token);
    	// The avatar is sent as a data URI whose prefix ends with a comma and a space before the
    	// base64 text; the key "avator" matches the one in getInfoField.
    	params.put("avator", "data:image/png;base64, " + avatar);
    	return params;
    }
    public static String getUserInfo(){
    	String token=UserPreferenceUtil.getInstance().getValue("_token");
    	StringBuilder sb = new StringBuilder();
		sb.append(Const.HOST_URL_API);
		sb.append("?action=user_info");
		sb.append("&token=" + token);
		return sb.toString();
    }
   
    /***
     * 获取修改密码的url；原始密码(oldpsw)和新密码(newpsw)放在POST请求体里，不进url
     */
    public static String getModifyPassword() {
        // Sends the uid as id and no token.
        long id = UserPreferenceUtil.getInstance().getLongValue("_uid");
        StringBuilder sb = new StringBuilder();
        sb.append(Const.HOST_URL_API);
        sb.append("?action=password_modify");
        sb.append("&id=" + id);
        return sb.toString();
    }
    /*** 版本升级 */
    public static AjaxParams getVersionUpdate(){
    	// Only the action is sent.
    	AjaxParams params =new AjaxParams();
    	params.put("action", "app_version");
    	return params;
    }
    
    public static String getMessage() {
        StringBuilder sb = new StringBuilder();
        // Only the token identifies the user here.
        String token = UserPreferenceUtil.getInstance().getValue("_token");
        sb.append(Const.HOST_URL_API);
        sb.append("?action=user_message");
        sb.append("&token=" + token);
        return sb.toString();
    }
	
	
	public static AjaxParams sendSms(String phone){
		// Both SMS builders key the phone number as mobile, while getRegister and getLogin send it
		// as username.
		AjaxParams params =new AjaxParams();
		params.put("action", "forget_password");
		params.put("mobile", phone);
		return params;
	}
	public static AjaxParams sendSmsVerify(String phone , String verify){
		AjaxParams params =new AjaxParams();
		params.put("action", "val_pwd_code");
		params.put("mobile", phone);
		params.put("vcode", verify);
		return params;
	}
	public static AjaxParams getRegister(String phone){
		AjaxParams params =new AjaxParams();
		params.put("action", "signup");
		params.put("username", phone);
		return params;
	}
	public static AjaxParams getResetPassword(String mobile,String verify,String password1,String password2){
		// Both password entries are passed as given; nothing here checks that they match.
		AjaxParams params =new AjaxParams();
		params.put("action", "reset_password");
		params.put("mobile", mobile);
		params.put("vcode", verify);
		params.put("password1", password1);
		params.put("password2", password2);
		return params;
	}
	public static AjaxParams getLogin(String account , String password){
		AjaxParams params =new AjaxParams();
		params.put("action", "login");
		params.put("username", account);
		params.put("password", password);
		return params;
	}
	/** 获取我的发布的活动*/
	public static AjaxParams getMyPublishedAction(int page){
		// page is sent as text and content_type asks for xml, whereas the detail call below asks
		// for json.
		String token=UserPreferenceUtil.getInstance().getValue("_token");
		AjaxParams params =new AjaxParams();
		params.put("action", "ahd_mylist");
		params.put("token", token);
		params.put("page", page+"");
		params.put("content_type", "xml");
		return params;
	}
	/*** 获取我的活动的详情，一次只能获取一个 */
	public static AjaxParams getMyPublishedActionDetail(long actionId){
		String token=UserPreferenceUtil.getInstance().getValue("_token");
		AjaxParams params =new AjaxParams();
		params.put("action", "ahd_getinfo");
		params.put("token", token);
		params.put("id", actionId+"");
		params.put("content_type", "json");
		return params;
	}
	/*** 获取签到列表*/
	public static Map<String,String> getSignList(String uuid,int major , int minor){
		// position is built as in getRecommendIndex; the log line leaves out uuid.
		long uid =UserPreferenceUtil.getInstance().getLongValue("_uid");
		Map<String,String> map = new HashMap<String, String>();
		map.put("action", "activity_device");
		map.put("uid", uid+"");
		map.put("uuid", uuid);
		map.put("position", major+""+minor);
		Log.i("lwl", "action=activity_device&uid=" + uid  + "&position="+major+""+minor);
		return map;
	}
	public static String getSignLists(String uuid,int major , int minor){
		// Carries the same values as getSignList, but as a ready GET URL with uuid last.
		long uid =UserPreferenceUtil.getInstance().getLongValue("_uid");
		return Const.HOST_URL_API + "?action=activity_device"+"&uid=" + uid+"&position="+major+""+minor+"&uuid=" + uuid;
		
	}
	/*** 活动签到*/
	public static Map<String,String> getSign(int actionId){
		// qd is always the literal "true"; hd_id is the activity id.
		long uid =UserPreferenceUtil.getInstance().getLongValue("_uid");
		Map<String,String> map = new HashMap<String, String>();
		map.put("action", "activity_qd");
		map.put("uid", uid+"");
		map.put("hd_id", actionId+"");
		map.put("qd", "true");
		return map;
		
	}
	
	/*** 删除发布的活动 */
	public static Map<String,String> getDeletePublished(int activityId){
		// Keyed by token, unlike getSign, which sends the uid.
		String token=UserPreferenceUtil.getInstance().getValue("_token");
		Map<String,String> map = new HashMap<String, String>();
		map.put("action", "ahd_del");
		map.put("token", token);
		map.put("id", activityId+"");
		return map;
	}
	
	}
