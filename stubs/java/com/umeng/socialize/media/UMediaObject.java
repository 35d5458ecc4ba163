// Stand-in for the Umeng social SDK's UMediaObject: something UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
