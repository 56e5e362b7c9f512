/*
 * Posts a JSON body on a new background thread using Apache HttpClient and reports the result
 * through OnHttpRequestListener. The listener runs on that worker thread, so any UI work inside it
 * must be posted to the main thread.
 */
package com.torvotra.broker.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil
{
	public static void doPost(final String url, JSONObject data, final OnHttpRequestListener l) throws IllegalArgumentException{
        // Serializes the JSONObject and delegates; a null data throws NullPointerException on the
        // caller's thread.
        doPost(url, data.toString(), l);
    }
	public static void doPost(final String url, final String dataStr, final OnHttpRequestListener l) throws IllegalArgumentException{
        // This check runs before the thread starts, so a missing listener fails on the caller's
        // thread.
        if(l==null)
            throw new IllegalArgumentException("监听不能为空");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    StringEntity entity = new StringEntity(dataStr, "utf-8");
                    entity.setContentEncoding("UTF-8");
                    entity.setContentType("application/json");
                    post.setEntity(entity);
                    // Both the socket timeout and the connection timeout are 10000 ms.
                    post.getParams().setParameter("http.socket.timeout", 10000);
                    post.getParams().setParameter("http.connection.timeout", 10000);
                    HttpResponse result = client.execute(post);
                    int httpCode = result.getStatusLine().getStatusCode();
                    // Only status 200 counts as success; any other status goes to onRequestFail
                    // with that code.
                    if(httpCode==HttpStatus.SC_OK) {
                        String resultStr = EntityUtils.toString(result.getEntity());

                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(resultStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A 200 response whose body is not a JSON object is reported as a
                            // failure with code 200.
                            l.onRequestFail(httpCode);
                            return;
                        }
                        // Missing fields default to code -1 and an empty message.
                        int businessCode = jobj.optInt("code",-1);
                        String msg = jobj.optString("msg","");
                        l.onRequestSuc(businessCode, msg, jobj);
                    }else{
                        l.onRequestFail(httpCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Network errors and other exceptions report -1, which is distinct from any
                    // real HTTP status.
                    l.onRequestFail(-1);
                }
            }
        }).start();
	}

    public interface OnHttpRequestListener{
        /**
         * The second parameter receives the response's "msg" field.
         */
        public void onRequestSuc(int businessCode, String obj, JSONObject jobj);
        public void onRequestFail(int httpCode);
    }
}
