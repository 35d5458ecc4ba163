package com.calnotec.shequtong;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用程序入口
 */
public class App extends Application {

    /**
     * Set in the constructor, before any other code runs, since the preference utilities read it
     * when their class loads.
     */
    private static App mInstance = null;

    public App() {
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    private RequestQueue mRequestQueue;

    /** The app's one request queue, so that its dispatcher threads are started once. */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}
