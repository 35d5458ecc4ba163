/*
 * Build switches: a debug flag and the environment code chosen for release, currently the online
 * development one.
 */
package com.calnotec.shequtong.utils;

public class Config {

    public static final boolean DEBUG_VERSION = true;// 调试版本
    
    public static final int VERSION_DEV_INET = 4;       		// 线上开发环境
    
    public static final int VERSION_DEV_LOCAL = 2;       	// 本地开发环境
    
    public static final int RELEASE_VERSION = VERSION_DEV_INET;	// 发布版本切换
}
