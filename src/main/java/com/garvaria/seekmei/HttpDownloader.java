/*
 * Fetches a URL over HttpURLConnection and returns the whole response body in memory, or null on
 * any failure.
 */
package com.garvaria.seekmei;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader {
    public HttpDownloader() {
    }

    public static byte[] downloadBytes(String url) {
        byte[] ret = null;
        InputStream is;
        ByteArrayOutputStream bos;
        byte[] buffer;

        try {
            HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
            // Only the read timeout is set, at 30 s per read; connecting uses the platform
            // default.
            con.setReadTimeout(30000);
            con.setDoInput(true);
            con.setUseCaches(false);
            // Requesting identity encoding keeps the body uncompressed, so the returned bytes are
            // exactly those sent.
            con.setRequestProperty("Accept-Encoding", "identity");

            is = con.getInputStream();

            if (is == null) {
                return ret;
            }

            bos = new ByteArrayOutputStream();
            buffer = new byte[1024];
        }
        catch (Exception e) {
            e.printStackTrace();
            // Each of these ends here with null: a malformed URL, a failed connect, or an error
            // status that makes getInputStream throw.
            return null;
        }

        // 到达流末尾后等待 100 毫秒再读一次，连续两次到达末尾才结束
        boolean isEndReached = false;
        int len = 0;

        try {
            do {
                // Each call fills at most 1024 bytes, and a zero-length read just loops again.
                len = is.read(buffer);

                if (-1 == len) {
                    if (isEndReached) {
                        break;
                    }

                    isEndReached = true;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                isEndReached = false;

                if (len > 0) {
                    bos.write(buffer, 0, len);
                }
            }
            while (true);

            ret = bos.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                is.close();
            }
            catch (Exception e2) {
            }
            // A read error discards everything read so far instead of returning a partial body.
            return null;
        }

        // A close error does not discard the data already read.
        try {
            bos.close();
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
