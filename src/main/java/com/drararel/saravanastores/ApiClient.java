/*
 * Fetches a URL with a plain HTTP GET and reads the whole response body into memory. It parses
 * that body as one JSONObject in UTF-8. Every failure returns null after the stack trace is
 * printed: a failed connection, a timeout, an error status (getInputStream throws for these) or
 * JSON that does not parse. Callers must check for null.
 */
package com.drararel.saravanastores;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

    /**
     * GETs the url and parses the body as a JSON object. Null on any failure. Not for the main thread.
     */
    public static JSONObject fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each phase waits up to 15000 ms, so a silent server makes the call give up after
            // about 15 s per phase instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A read may fill less than the 4096-byte buffer, so only its first n bytes are
            // copied. -1 marks the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
