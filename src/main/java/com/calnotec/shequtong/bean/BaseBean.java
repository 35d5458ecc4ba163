/*
 * Serializable base for beans, carrying a response code that stays -100 until set.
 */
package com.calnotec.shequtong.bean;

import java.io.Serializable;

/**
 * 类名: BaseBean
 * 描述: Bean基础类
 */
public abstract class BaseBean implements Serializable {

    public int mCode = -100;

	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}
}
