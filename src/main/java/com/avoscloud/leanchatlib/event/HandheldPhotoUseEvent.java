package com.avoscloud.leanchatlib.event;

/**
 * 使用手持身份证照片
 */
public class HandheldPhotoUseEvent {
}
