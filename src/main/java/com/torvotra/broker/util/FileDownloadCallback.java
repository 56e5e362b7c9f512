/*
 * Reports the outcome of a file download, with one variant that also gives the cached file path.
 */
package com.torvotra.broker.util;

public interface FileDownloadCallback {
    public void onDownloadSuccess();

    public void onDownloadFail();

    public void onDownloadSuccessAndCached(String filePath);
}
