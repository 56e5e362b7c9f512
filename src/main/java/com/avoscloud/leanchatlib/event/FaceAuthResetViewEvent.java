package com.avoscloud.leanchatlib.event;

/**
 * 重置人脸拍照界面
 */
public class FaceAuthResetViewEvent {
}
