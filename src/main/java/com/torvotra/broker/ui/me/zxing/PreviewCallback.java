/*
 * Decodes barcodes from camera preview frames off the UI thread and reports each outcome through a
 * Handler. Every frame passed to onPreviewFrame starts a new DecodeAsyncTask with the frame's
 * bytes and the current preview size. The task asks the CameraManager to crop the frame to its
 * bounding rectangle, binarizes the crop and runs the shared MultiFormatReader on it.
 * onPostExecute then posts DECODED with the text in a Bundle under "decoded_data", or posts
 * DECODED_FAILED; with a null handler the outcome is dropped.
 */
package com.torvotra.broker.ui.me.zxing;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 预览回调，在后台解码每一帧预览数据
 */
public class PreviewCallback implements Camera.PreviewCallback {
    private final static String TAG = PreviewCallback.class.getSimpleName();

    /**
     * One reader serves every decode task, and doInBackground resets it after each attempt.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    private Handler handler;
    private CameraManager cameraManager;

    /**
     * Message "what" codes that let the receiving Handler tell a decoded frame from a failed one.
     */
    public static int DECODED = 1;
    public static int DECODED_FAILED = 2;

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The size is read per frame so the task crops the byte array with the dimensions it was
        // captured at.
        new DecodeAsyncTask(size.width, size.height).execute(data);
    }

    private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {
        private int width;
        private int height;

        private DecodeAsyncTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result covers three cases: no camera, no luminance source, or a
            // ReaderException during decoding.
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED);
                    Bundle bundle = new Bundle();
                    bundle.putString("decoded_data", result.toString());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED_FAILED);
                    message.sendToTarget();
                }
            }
        }

        @Override
        protected Result doInBackground(byte[]... params) {
            // Returning null here makes onPostExecute post DECODED_FAILED.
            if (!cameraManager.hasCamera()) {
                return null;
            }
            Result rawResult = null;
            // params[0] is the single frame given to execute().
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(params[0], width, height, cameraManager.getBoundingRect());
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } finally {
                    // The reset runs in finally, so state from this frame never carries into the
                    // next decode, whether this one succeeded or threw.
                    multiFormatReader.reset();
                }
            }

            return rawResult;
        }
    }
}
