/*
 * Event carrying whether saving the handheld ID photo succeeded.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 手持身份证照片保存完成
 */
public class HandheldPhotoSaveEvent {
    public boolean success;
}
