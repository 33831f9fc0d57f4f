/*
 * Posts a JSON session payload to a fixed analytics endpoint over HTTP and reports whether any
 * response came back. Each call builds its own client and shuts its connection manager down
 * afterward, so calls share no connection state.
 */
package com.aviary.android.feather.library.tracking;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AviarySessionUploader {
    private static final String ANALYTICS_URL = "http://stats.tracking.example/Receiver.ashx";

    /**
     * Returns true once any HTTP response arrives, whatever its status code, so a 500 reply still
     * yields true; only the three caught exceptions leave it false, after logging their message.
     */
    public boolean uploadSessions (String json) {
        Log.i("Localytics-sdk","AviarySessionUploader::uploadSession");
        boolean result = false;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(ANALYTICS_URL);

        try {
            StringEntity entity = new StringEntity(json, "utf8");
            httpPost.setEntity(entity);

           HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            Log.v("Localytics-sdk", "Upload complete. Status: " + statusCode);
            result = true;
        } catch (UnsupportedEncodingException e) {
            Log.v("Localytics-sdk", "UnsuppEncodingException: " + e.getMessage());
        }
        catch (ClientProtocolException e) {
            Log.v("Localytics-sdk", "ClientProtocolException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.v("Localytics-sdk", "IOException: " + e.getMessage());
        }
        finally {
            // Runs on success and after each caught exception, releasing the connections of the
            // client made for this call.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
