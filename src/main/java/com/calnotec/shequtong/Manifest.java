/*
 * Holds one permission-name constant for the push service, nested as Manifest.permission in the
 * way Android's own permission constants are.
 */
package com.calnotec.shequtong;

/**
 * 个推服务权限
 */
public final class Manifest {
    public static final class permission {
        public static final String shequtong = "getui.permission.GetuiService.com.calnotec.shequtong"
                ;
    }
}
