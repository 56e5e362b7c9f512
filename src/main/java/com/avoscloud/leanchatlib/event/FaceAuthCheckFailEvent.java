package com.avoscloud.leanchatlib.event;

/**
 * 人脸照片检测失败
 */
public class FaceAuthCheckFailEvent {
}
