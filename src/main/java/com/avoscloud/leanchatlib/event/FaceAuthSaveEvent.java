/*
 * Event carrying whether saving the face photo succeeded.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 人脸照片保存完成
 */
public class FaceAuthSaveEvent {
    public boolean success;
}
