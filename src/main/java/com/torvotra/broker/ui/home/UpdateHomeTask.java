/*
 * Keeps the downloaded home page's version and URL in preferences and replaces the page when the
 * server reports a newer one. checkHomePage sends the stored version (0 if none) to the server. A
 * successful reply with a non-empty url field hands that string and its webVer to updateHomePage.
 * UpdateHome then writes the string into home_page.html in the app's files directory on a
 * background thread, saves the version and file URL, and posts a HomeChangedEvent on the main
 * thread. getHomePageUrl returns the bundled asset page until a write has succeeded.
 */
package com.torvotra.broker.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvotra.broker.app.App;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.PreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class UpdateHomeTask {
    public final static String HOME_PAGE_VER = "home_page_ver";
    public static final String HOME_PAGE_URL = "home_page_url";
    public static final String DEFAULT_HOME_PAGE = "file:///android_asset/www/home/index.html";

    public static void saveHomePageVer(long ver) {
        PreferencesUtil.putLong(HOME_PAGE_VER, ver);
    }

    public static long getHomePageVer() {
        return PreferencesUtil.getLong(HOME_PAGE_VER, 0);
    }

    public static void saveHomePageUrl(String url) {
        PreferencesUtil.putString(HOME_PAGE_URL, url);
    }

    public static String getHomePageUrl() {
        return PreferencesUtil.getString(HOME_PAGE_URL, DEFAULT_HOME_PAGE);
    }

    public static void checkHomePage() {
        long ver = getHomePageVer();
        BrokerServerFace.checkHomePageUpgrade(ver, new BrokerRequestUiCallback<BaseBrokerParser>() {
            @Override
            public void onRequestSuccessful(BaseBrokerParser response) {
                // Only code 0 counts, and webVer defaults to 0 when absent. Request failures are
                // ignored, so the check just runs again the next time HomeFragment calls it.
                if (response.code == 0) {
                    JSONObject data = response.data;
                    long ver = data.optLong("webVer");
                    // The url field's text is passed on as the page content and written verbatim
                    // into the file; an empty value leaves the current page in place.
                    String html = data.optString("url");
                    if (!TextUtils.isEmpty(html)) {
                        updateHomePage(html, ver);
                    }
                }
            }

            @Override
            public void onRequestFailed(ErrorMsg error) {

            }
        });
    }

    public static void updateHomePage(String html, long ver) {
        new UpdateHome(ver).execute(html);
    }

    private static class UpdateHome extends AsyncTask<String, String, String> {

        /**
         * Context from App.getApp(), used for the files directory and openFileOutput.
         */
        private Context mContext = App.getApp();
        private long version;
        private String mFilesPath;

        public UpdateHome(long version) {
            this.version = version;
        }

        @Override
        protected void onPostExecute(String s) {
            EventBus.getDefault().post(new HomeChangedEvent(s));
        }

        @Override
        protected String doInBackground(String... params) {
            // With no argument, nothing is written and null is posted.
            if (params.length == 0) {
                return null;
            }
            String html = params[0];
            FileOutputStream fout = null;
            String url = null;
            try {
                mFilesPath = mContext.getFilesDir().getAbsolutePath();
                File mFile = new File(mFilesPath, "home_page.html");
                // An existing copy triggers removal of every matching home_page*.html file first;
                // otherwise an empty file is created. openFileOutput in private mode then writes
                // the file from the start.
                if (mFile.exists()) {
                    deleteHistoryDbFiles();
                } else {
                    mFile.createNewFile();
                }
                // getBytes encodes with the platform default charset.
                byte[] bytes = html.getBytes();
                fout = mContext.openFileOutput("home_page.html", Context.MODE_PRIVATE);
                fout.write(bytes);
                fout.close();
                // The version and URL are stored only after the write and close succeed. Any
                // exception skips both, leaves url null and is swallowed by the empty catch.
                saveHomePageVer(version);
                url = "file://" + "/" + mFilesPath + "/" + "home_page.html";
                saveHomePageUrl(url);
            } catch (Exception e) {
            } finally {
                // The stream is closed again here to cover the case where write threw before the
                // explicit close.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return url;
        }

        // delete files whose names start with home_page and end with .html
        private void deleteHistoryDbFiles(){
            List<String> listpath = FileUtil.searchFile(mFilesPath,
                    "home_page", ".html");
            for(String str:listpath){
                FileUtil.deleteFile(str);
            }
        }
    }
}
