package com.calnotec.shequtong;

import android.app.Application;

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
}
