package netprobe.http.client.util;

import fairy.easy.httpmodel.resource.http.HttpBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the netprobe http client's HttpProbe (not served): one GET of the URL; the result
 * holds the HTTP status (-1 when no answer came), the body's size in KB and the time taken.
 */
public class HttpProbe {
    private final String url;
    private HttpURLConnection connection;

    public HttpProbe(String url) {
        this.url = url;
    }

    public HttpBean run() {
        HttpBean bean = new HttpBean();
        long start = TimeUtil.now();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            long bytes = 0;
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) bytes += n;
                in.close();
            }
            bean.setError(code);
            bean.setSize(bytes / 1024.0);
        } catch (IOException e) {
            bean.setError(-1);
        }
        bean.setTime(TimeUtil.elapsedSince(start));
        return bean;
    }

    public void close() {
        if (connection != null) connection.disconnect();
    }
}
