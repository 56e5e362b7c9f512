/*
 * Immutable event carrying the file path of the ID back photo to use.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 使用身份证反面照片
 */
public class OppositePhotoUseEvent {
    private final String filePath;

    public OppositePhotoUseEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
