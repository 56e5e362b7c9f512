/*
 * Handles WeChat SDK callbacks for a login authorization and sends the returned code to a
 * registered listener. handleAuthorizeIntent must run first. It stores the activity that onReq and
 * onResp finish, creates the API once, and hands the activity's intent to the SDK, which calls
 * back into this object. On an OK SendAuth response, the code goes to the callback set through
 * setWXAuthorizeListener.
 */
package com.obdatro.kingbroker.wxapi;

import android.app.Activity;

import com.torvotra.broker.app.App;
import com.torvotra.broker.util.UIUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAuthorizeEventHandler implements IWXAPIEventHandler {


    private Activity mContext;
    private IWXAPI api;

    /**
     * Can be called again with a new activity: mContext is replaced, but the API created on the
     * first call is reused.
     */
    public void handleAuthorizeIntent(Activity context) {
        mContext = context;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context,
                    "YOUR_WEIXIN_APP_ID", false);
        }
        api.handleIntent(context.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        mContext.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only authorization responses are processed; other OK responses and any error
                // code just fall through to cleanup.
                if (resp instanceof SendAuth.Resp) {
                    processErrOK((SendAuth.Resp)resp);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            default:
                break;
        }
        // Unregisters this handler from App, so later callback intents reach the default handling
        // in WXEntryActivity until a new handler is registered.
        App.getApp().setAuthorizeEventHandler(null);
        mContext.finish();
    }

    public void processErrOK(SendAuth.Resp resp) {
        String code = resp.code;
        int ErrCode = resp.errCode;
        if (ErrCode != 0) {
            UIUtil.toastShort(App.getApp(), "微信授权失败");
        } else {
            UIUtil.toastShort(App.getApp(), "微信授权成功");
            if (callback != null){
                // The callback is optional; with none set, the only visible result is the success
                // toast.
                callback.WXAuthorizeCode(ErrCode, code);
            }
        }
    }

    public void setWXAuthorizeListener(WXAuthorizeListener callback) {
        this.callback = callback;
    }

    private WXAuthorizeListener callback;

    public interface  WXAuthorizeListener {
        public void WXAuthorizeCode(int ErrCode, String code);
    }
}
