/*
 * Event carrying whether saving the ID photo succeeded.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 身份证照片保存完成
 */
public class PhotoSaveEvent {
    public boolean success;
}
