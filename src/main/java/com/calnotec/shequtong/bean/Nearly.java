package com.calnotec.shequtong.bean;

/**
 * 附近活动
 */
public class Nearly {

}
