/*
 * Uploads a local file to a URL via HTTP PUT off the main thread and reports the outcome to a
 * listener. The caller passes one JSON string holding the authorization header, target url and
 * filePath. doInBackground sends the file and packs the status code, plus the response body on
 * status 200, into a JSON string. onPostExecute parses that string back and calls onSuc or onFail.
 */
package com.torvotra.broker.util.ufile;

import android.os.AsyncTask;
import android.util.Log;

import com.torvotra.broker.util.XLog;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil extends AsyncTask<String,String,String> {

    private static String TAG ="UFile_put";

    private OnUploadListener onUploadListener;

    private int code;

    private String url;

    /**
     * The listener receives the outcome on the main thread, from onPostExecute.
     */
    public UploadUtil(OnUploadListener onUploadListener){
        this.onUploadListener = onUploadListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Only the first argument is read; optString turns a missing key into an empty string.
            JSONObject data = new JSONObject(strings[0]);
            String authorization = data.optString("authorization");
            String contentType = "text/plain";
            String url =data.optString("url");
            HttpPut requestPost = new HttpPut(url);

            File file = new File(data.optString("filePath"));

            requestPost.setHeader("Content-Type",contentType);
            requestPost.setHeader("Authorization", authorization);

            // Values are milliseconds: 120000 is two minutes waiting for data, 30000 is thirty
            // seconds to connect.
            requestPost.getParams().setParameter("http.socket.timeout", 120000);
            requestPost.getParams().setParameter("http.connection.timeout", 30000);

            HttpClient client = new DefaultHttpClient();
            // The file is streamed as the body with its length declared up front, rather than read
            // into memory.
            InputStreamEntity isEntity = new InputStreamEntity(new FileInputStream(file),file.length());

            requestPost.setEntity(isEntity);
            HttpResponse httpResponse = client.execute(requestPost);
            Log.d(TAG, httpResponse.getStatusLine().getStatusCode()+"");
            Log.d(TAG, "Response content length: " + httpResponse.getEntity().getContentLength());
            JSONObject responseJson = new JSONObject();
            responseJson.put("code",httpResponse.getStatusLine().getStatusCode());
            // The body is read only for status 200, so other statuses yield just the code, e.g.
            // {"code":403}.
            if (httpResponse.getStatusLine().getStatusCode()==200) {
                String responseMsg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                responseJson.put("data", responseMsg);
            }
            client.getConnectionManager().shutdown();
            return responseJson!=null?responseJson.toString():null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing, file opening or the request throws, so the caller sees null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null result means doInBackground failed, and it is reported as code 1000.
        if(s == null){
            XLog.e("response is null");
            onUploadListener.onFail(1000);
        }else{
            XLog.e("response"+s);
            if(onUploadListener == null){
                throw new IllegalArgumentException("OnUploadListener can not be null");
            }
            try {
                JSONObject object = new JSONObject(s);
                // optInt returns 0 when code is absent, which leads to onFail(0).
                if(object.optInt("code") == 200){
                    onUploadListener.onSuc(object.optString("data"));
                }else{
                    onUploadListener.onFail(object.optInt("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * onSuc gets the response body text; onFail gets the HTTP status, or 1000.
     */
    public interface OnUploadListener{
        void onSuc(String result);
        void onFail(int code);

    }
}
