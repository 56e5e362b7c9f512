// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): result codes of a post.
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_ERROR_CANCEL = 40000;
    public static final int ST_CODE_ERROR = 40002;
    /** the platform's app (WeChat) is not installed */
    public static final int ST_CODE_ERROR_NOT_INSTALL = 40003;
}
