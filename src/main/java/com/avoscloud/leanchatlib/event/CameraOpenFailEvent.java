package com.avoscloud.leanchatlib.event;

/**
 * 相机打开失败
 */
public class CameraOpenFailEvent {
}
