/*
 * Hides the soft keyboard for the window that the given view belongs to.
 */
package com.calnotec.shequtong.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtil {

    /**
     * 隐藏软键盘
     */
    public static void hideKb(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window token, and flags 0 hide the keyboard however it was
        // opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
