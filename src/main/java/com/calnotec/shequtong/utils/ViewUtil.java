package com.calnotec.shequtong.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框格式
 */
public class ViewUtil {

    /**
     * 手机号输入: digits typed at the end are grouped "3 4 4" with spaces, for example
     * "138 0013 8000", at most 13 characters. Other characters are dropped.
     */
    public static InputFilter[] phoneEditView() {
        InputFilter phoneFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Deletions and edits inside the text are kept as typed.
                if (end <= start || dstart != dest.length()) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!Character.isDigit(c)) {
                        continue;
                    }
                    int length = dest.length() + sb.length();
                    if (length == 3 || length == 8) {
                        sb.append(' ');
                    }
                    sb.append(c);
                }
                return sb;
            }
        };
        return new InputFilter[]{phoneFilter, new InputFilter.LengthFilter(13)};
    }
}
