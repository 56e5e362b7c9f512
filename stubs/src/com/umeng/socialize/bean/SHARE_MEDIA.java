// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SMS
}
