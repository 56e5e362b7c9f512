/*
 * Event carrying whether saving the raw face photo succeeded.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 人脸原图保存完成
 */
public class FaceAuthRawSaveEvent {
    public boolean success;
}
