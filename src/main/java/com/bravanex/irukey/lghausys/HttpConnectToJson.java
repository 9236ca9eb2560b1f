/*
 * Makes one blocking JSON POST and returns the response text. Android does not allow network calls
 * on the main thread, so callers must run it on another thread.
 */
package com.bravanex.irukey.lghausys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpConnectToJson {
    /**
     * POSTs json to url and returns the answer's body, or null on an I/O error or a status that is
     * not 2xx.
     */
    public String SendPostJson(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading are each capped at ten seconds; a timeout raises an
            // IOException, which ends in null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes(StandardCharsets.UTF_8));
            // The body is written in full and the stream closed before getResponseCode, which
            // sends the request and waits for the answer.
            os.close();

            int status = conn.getResponseCode();
            // Any status outside 200 to 299 returns null before the body is read; for example 500
            // gives null, and 204 gives an empty string.
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            is.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, the early null returns included, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }
}
