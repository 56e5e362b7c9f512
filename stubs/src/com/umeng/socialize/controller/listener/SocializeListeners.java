// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): share listeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** code: StatusCode.ST_CODE_SUCCESSED (200) or an error code */
        void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
    }
}
