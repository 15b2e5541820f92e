/*
 * Plain HttpURLConnection helpers: a GET that returns the body as text, and a form-encoded POST
 * with optional referer, origin and cookie headers. fetchText calls getText with UTF-8, and
 * postData calls postDataWithHeaders with no extra headers. Both read the whole response into
 * memory and return "" on failure instead of throwing, so callers cannot tell an empty body from
 * an error.
 */
package com.quatavio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    /**
     * Connect and read timeout, 90 s, for postDataWithHeaders.
     */
    public static final int POST_TIMEOUT_MS = 90000;

    public static String fetchText(String url) {
        return getText(url, "UTF-8");
    }

    public static String postData(String urlStr,String data) {
        return postDataWithHeaders(urlStr, data, null, null, null);
    }
    /**
     * data is written as-is, so the caller must pass a body that is already form-encoded, such as
     * "a=1&b=2". Each optional header is sent only when it is non-null and non-empty. Any
     * exception makes the result "".
     */
    public static String postDataWithHeaders(String urlStr,String data, String referer, String origin, String cookie) {
        String result;
        PrintWriter os = null;
        InputStream is = null;
        try {
            URL postUrl = new URL(urlStr);
            HttpURLConnection conn = null;
            // An https URL yields an HttpsURLConnection. Either way the rest of the code uses it
            // only through HttpURLConnection.
            if ("https".equals(postUrl.getProtocol())) {
                conn = (HttpsURLConnection) postUrl.openConnection();
            } else {
                conn = (HttpURLConnection) postUrl.openConnection();
            }

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setConnectTimeout(POST_TIMEOUT_MS);
            conn.setReadTimeout(POST_TIMEOUT_MS);

            conn.setDoOutput(true);// 需要输出
            conn.setDoInput(true); // 需要输入
            conn.setRequestMethod("POST"); // 设置POST方式连接
            conn.setUseCaches(false); // Post 请求不能使用缓存

            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");

            if (!"".equals(referer) && referer != null) {
                conn.setRequestProperty("referer", referer);
            }

            if (!"".equals(origin) && origin != null) {
                conn.setRequestProperty("origin", origin);
            }

            if (!"".equals(cookie) && cookie != null) {
                conn.addRequestProperty("cookie", cookie);
            }

            // Every request property is set before connect(), because setRequestProperty throws
            // IllegalStateException once the connection is open.
            conn.connect();
            os = new PrintWriter(conn.getOutputStream());
            // 发送请求参数

            os.print(data);

            // The PrintWriter buffers its output, so it must be flushed before the response is
            // requested or the body may not be sent in full.
            os.flush();

            // Asking for the input stream completes the request and waits for the response. An
            // error status throws here and ends in the catch with "".
            conn.getInputStream();
            is = conn.getInputStream();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] bytes = outStream.toByteArray();
            // The response is always decoded as UTF-8, whatever charset the server declares.
            result = new String(bytes, "utf-8");
        } catch (Exception ex) {
            result = "";
            ex.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Makes a GET request with the desktop USER_AGENT and a 5 s connect timeout, and sets no read
     * timeout. Every IOException, including an unsupported encoding name, is swallowed and "" is
     * returned.
     */
    public static String getText(String url, String encoding) {
        String result = "";
        InputStream inputStream = null;
        try {
            URL postUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", HttpUtils.USER_AGENT);
            conn.setConnectTimeout(5000);
            inputStream = conn.getInputStream();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inputStream.close();
            byte[] data = outStream.toByteArray();
            result = new String(data, encoding);
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * Sent by getText. The field is static and not final, so assigning it changes the header for
     * all later requests.
     */
    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0";
}
