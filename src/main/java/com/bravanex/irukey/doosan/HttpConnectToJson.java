package com.bravanex.irukey.doosan;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Hands an account's code to a login page: POSTed as JSON for a web push, or as the query
 * parameter "code" of a GET for a PC login. Each answers the response body, or null when the
 * connection fails or the server answers outside 2xx.
 */
public class HttpConnectToJson {
    private static final int TIMEOUT_MILLIS = 10000;

    public String SendHttpJson(String url, String code) {
        return send(url, new ChangeType().AutoLoginToJson(code));
    }

    public String SendGetJson(String url, String code) {
        return send(Uri.parse(url).buildUpon().appendQueryParameter("code", code).build().toString(), null);
    }

    /** POSTs json as application/json when it is given, else GETs url. */
    private String send(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            return readBody(connection);
        } catch (IOException e) {
            LogWrapper.log("Sending the code to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private String readBody(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) return null;
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        in.close();
        return body.toString("UTF-8");
    }
}
