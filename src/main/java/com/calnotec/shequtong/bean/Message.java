package com.calnotec.shequtong.bean;

/**
 * 消息
 */
public class Message {

}
