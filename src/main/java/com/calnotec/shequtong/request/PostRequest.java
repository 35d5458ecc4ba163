/*
 * Sends a Volley POST whose form fields are the map given to the constructor, and passes the
 * response text to the listener.
 */
package com.calnotec.shequtong.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * POST表单请求
 */
public class PostRequest extends StringRequest {

    private Map<String, String> mParams;

    public PostRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley calls this when it builds the request body, so the map is read then, not when the
        // request is constructed.
        return mParams;
    }
}
