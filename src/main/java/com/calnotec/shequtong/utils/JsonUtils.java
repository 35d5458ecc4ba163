package com.calnotec.shequtong.utils;

import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

/**
 * json解析
 */
public class JsonUtils {

    /**
     * The value under key as text; a nested object or array comes back as its json text. A
     * missing key or text that is not a json object throws JSONException.
     */
    public static String getKeyResult(String json, String key) throws JSONException {
        return new org.json.JSONObject(json).getString(key);
    }

    /**
     * json转为对象
     */
    public static <T> T parseToObjectBean(String json, Class<T> cls) {
        return JSONObject.parseObject(json, cls);
    }
}
