package com.calnotec.shequtong.bean;

/**
 * 我收藏的活动（与我参与的活动字段相同）
 */
public class MyCollection extends MyAttend {
}
