/*
 * Immutable event carrying the file path of the ID front photo to use.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 使用身份证正面照片
 */
public class PositivePhotoUseEvent {
    private final String filePath;

    public PositivePhotoUseEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
