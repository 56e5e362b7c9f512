/*
 * Runs on the main looper and reacts to PreviewCallback results. A DECODED message passes its
 * "decoded_data" string to the callback on the UI thread. DECODED_FAILED asks the camera for
 * another frame with a new PreviewCallback, which keeps the scan loop going until a decode
 * succeeds.
 */
package com.torvotra.broker.ui.me.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 接收PreviewCallback的解码结果: 成功时回调解码文字, 失败时继续解下一帧
 */
public class CaptureHandler extends Handler {

    private final CameraManager cameraManager;
    private final OnDecodedCallback callback;

    public interface OnDecodedCallback {
        void onDecoded(String decodedData);
    }

    public CaptureHandler(CameraManager cameraManager, Context context, OnDecodedCallback callback) {
        super(context.getMainLooper());
        this.cameraManager = cameraManager;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == PreviewCallback.DECODED) {
            if (callback != null) {
                callback.onDecoded(msg.getData().getString("decoded_data"));
            }
        } else if (msg.what == PreviewCallback.DECODED_FAILED) {
            cameraManager.requestNextFrame(new PreviewCallback(this, cameraManager));
        }
    }
}
