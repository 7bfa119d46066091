/*
 * Sends one GET with 15-second connect and read limits, accepts only status 200, and returns the
 * whole body decoded as UTF-8, closing the stream and the connection on every path.
 */
package com.studio.weather.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A blocking HTTP GET. Call it off the main thread.
 */
public class HttpHelper {
    private static final int TIMEOUT_MS = 15000;

    /**
     * The body of the reply; an answer other than 200 throws.
     */
    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // The request is sent here, and any code other than exactly 200 fails, so even 201 or
            // 204 ends in an IOException carrying the code.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Decoding once, after all reads, keeps intact a multi-byte UTF-8 character that
                // was split across two 8192-byte chunks.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
