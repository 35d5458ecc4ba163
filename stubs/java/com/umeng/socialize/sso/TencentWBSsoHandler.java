// Stand-in for the Umeng social SDK's TencentWBSsoHandler: inert Tencent Weibo sign-on handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
