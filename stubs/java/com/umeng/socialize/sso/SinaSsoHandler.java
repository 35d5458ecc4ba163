// Stand-in for the Umeng social SDK's SinaSsoHandler: inert Sina Weibo sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
