/*
 * Makes one synchronous request and reports the result through the two-method callback, exactly
 * once on every path. On a normal answer the body is read fully into a UTF-8 string and the
 * connection is disconnected before the callback runs.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.AppConfig;

/**
 * Blocking HTTP requests to the more-apps server at AppConfig.apiBaseUrl. Call it off the main
 * thread.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(int code, String body);

        void onFailure(int code, String body);
    }

    /**
     * GETs AppConfig.apiBaseUrl + path (the one request the app makes passes no params and no
     * POST). A 2xx answer goes to onSuccess; an error answer, or a server that can't be reached
     * (code -1), goes to onFailure.
     */
    public static void request(String params, String path, boolean post, ApiCallback callback) {
        int code = -1;
        String body = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.apiBaseUrl + path).openConnection();
            code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream. That stream can be
            // null, hence the check, which leaves the body empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                body = read(in);
            }
            conn.disconnect();
        } catch (IOException e) {
            // code is still -1 if the failure came before a status arrived; the exception text
            // takes the place of the body.
            callback.onFailure(code, e.toString());
            return;
        }
        // Codes in the 3xx range go to onFailure along with errors.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
