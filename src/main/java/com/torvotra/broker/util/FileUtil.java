/*
 * Manages files on local storage: it makes sure the image directory exists, deletes single files,
 * lists files by name pattern, and downloads a URL into a cache folder under that directory. The
 * download reuses initPath, so the cache folder always sits inside the image directory. Results go
 * through the callback instead of a return value.
 */
package com.torvotra.broker.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件：图片目录、按名称查找/删除、下载并缓存
 */
public class FileUtil {

    /**
     * 拍照、裁剪等图片的保存目录（以 / 结尾），不存在时创建
     */
    public static String initPath() {
        File dir = new File(Constants.SAVED_IMAGE_DIR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Constants.SAVED_IMAGE_DIR_PATH;
    }

    /**
     * Only regular files are removed; a directory or a path that does not exist is left alone, and
     * no result is reported.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * 目录下名称包含 fuzzyName 且以 filenameExtension 结尾的文件
     */
    public static List<String> searchFile(String dirPath, final String fuzzyName, final String filenameExtension) {
        List<String> list = new ArrayList<String>();
        // An empty dirPath yields an empty list without touching the file system.
        if (!"".equals(dirPath)) {
            File[] files = new File(dirPath).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Both tests are case-sensitive: "img" with ".jpg" matches "img_01.jpg" but
                    // not "IMG_01.JPG".
                    return file.getName().endsWith(filenameExtension) && file.getName().contains(fuzzyName);
                }
            });
            // listFiles returns null when the path is not a readable directory; the result stays
            // an empty list then.
            if (files != null) {
                for (File file : files) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * 下载文件并缓存到图片目录下的 cache/（同一地址已缓存则直接返回缓存），在调用线程中执行
     */
    public static void downloadAndCacheFile(String url, FileDownloadCallback callback) {
        File dir = new File(initPath(), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = Integer.toHexString(url.hashCode());
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot);
        }
        File file = new File(dir, name);
        // A non-empty cached file counts as a hit; only onDownloadSuccessAndCached is called then,
        // not onDownloadSuccess.
        if (file.exists() && file.length() > 0) {
            callback.onDownloadSuccessAndCached(file.getAbsolutePath());
            return;
        }
        // Data goes to a .tmp file and is renamed at the end, so an interrupted download never
        // leaves a partial file under the cached name for the check above to accept.
        File temp = new File(dir, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200, including redirects, is reported as failure before a temp
            // file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onDownloadFail();
                return;
            }
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
            if (!temp.renameTo(file)) {
                callback.onDownloadFail();
                return;
            }
            callback.onDownloadSuccess();
            callback.onDownloadSuccessAndCached(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partial temp file so the next call starts over.
            temp.delete();
            callback.onDownloadFail();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
