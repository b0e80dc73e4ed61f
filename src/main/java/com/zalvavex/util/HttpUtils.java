/*
 * Makes blocking HTTP GET and POST calls over HttpURLConnection and builds query strings.
 * getRequest and postRawRequest open and set up a connection (timeout in seconds, headers,
 * method). The getResponse overloads then read it as text or bytes, treating status 200 and 201 as
 * success. Query and body strings come from delimit, which joins map entries and URL-encodes their
 * values. Every public call runs on the caller's thread except sendURL, which starts its own.
 */
package com.zalvavex.util;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * http utils. support url querying and posting.
 */
public class HttpUtils {

    /**
     * http base listener
     */
    interface HttpListener {

        public abstract void onFinish(byte [] response);

        public abstract void onError(Exception e);

    }

    private HttpUtils() {

    }

    /**
     * send the url message by get in a background thread.
     * 
     * @param url
     *            the url to request. may be null.
     */
    public static void sendURL(final String url) {
        // A null or invalid URL is ignored without notice. Otherwise the GET runs on a new thread
        // with a one-second timeout, and its result is thrown away.
        if (url != null && URLUtil.isValidUrl(url)) {
            new Thread() {
                @Override
                public void run() {
                    getStringFromUrl(url, 1);
                }
            }.start();
        }
    }

    /**
     * http get data from url
     * 
     * @param surl
     *            the url to request. may not be null.
     * @param timeout
     *            the timeout to connect . -1 when no limit.
     * @return the return byte array. null when error or no result;
     */
    public static byte[] getByteFromUrl(String surl, int timeout) {
        // Unlike the string variant, a status other than 200 or 201 still returns data, namely the
        // bytes of the error stream. Any exception, including one from a null error stream, ends
        // in null.
        try {
            HttpURLConnection conn = getRequest(surl, null, null, null, timeout);
            return HttpUtils.getResponse(conn, null, "byte");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http get data from url
     * 
     * @param surl
     *            the url to request. may not be null.
     * @param timeout
     *            the timeout to connect . -1 when no limit.
     * @return the return string. null when error or no result;
     */
    public static String getStringFromUrl(String surl, int timeout) {
        try {
            HttpURLConnection conn = getRequest(surl, null, null, null, timeout);
            // Only 200 and 201 count as success; any other status gives null, as an error does.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
                    && conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                return null;
            }
            return getResponse(conn, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the GET connection but does not connect it; the first getResponseCode call sends the
     * request.
     */
    private static HttpURLConnection getRequest(String url, String content,
            Map<String, String> headers, String encoding, int timeout)
            throws IOException {
        if (encoding == null || encoding.length() <= 0) {
            encoding = "UTF-8";
        }
        URL serverUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();

        // The timeout is in seconds and applies to both connect and read. For example, 5 gives
        // 5000 ms each, and -1 keeps the platform defaults.
        if (timeout != -1) {
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
        }

        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        }

        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        return conn;
    }

    /**
     * builds the method parameter string.
     */
    public static String createPara(String method, Params params){
        // Params.toUrl puts an '&' before each pair, so method "x" with a=1 gives "method=x&a=1".
        // Values are not URL-encoded here.
        return "method=" + method + params.toUrl();
    }

    /**
     * Values are URL-encoded but keys are not. The query is joined with '&' if the path already
     * has a '?', otherwise with '?'. For example, path "/p?x=1" with {a: "b c"} gives
     * "/p?x=1&a=b+c". A null or empty map returns the path unchanged.
     */
    public static String buildUrl(String path, Map<String, String> params,
            String encoding) {
        if (encoding == null || encoding.length() <= 0) {
            encoding = "UTF-8";
        }
        CharSequence buffer = params == null ? "" : delimit(params.entrySet(),
                "&", "=", encoding);
        if (params != null && params.size() > 0) {
            if (path.indexOf("?") >= 0) {
                path += "&" + buffer.toString();
            } else {
                path += "?" + buffer.toString();
            }
        }
        return path;
    }

    /**
     * Gives null only if UTF-8 is unsupported, and every Java platform must support UTF-8.
     */
    public static String urlEncode(String s){
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A null value becomes the empty string. An unknown encoding name leaves the value unencoded
     * after printing a trace.
     */
    private static String encode(CharSequence target, String encoding) {
        String result = target != null ? target.toString() : "";
        try {
            result = URLEncoder.encode(result, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Puts the delimiter between pairs, never before the first, in the map's iteration order. With
     * a null or empty encoding the values are added raw, so a null value shows up as "null".
     */
    private static CharSequence delimit(
            Collection<Map.Entry<String, String>> entries,
            CharSequence delimiter, CharSequence equals, String encoding) {
        StringBuilder buffer = new StringBuilder();
        if (entries == null || entries.isEmpty())
            return buffer;

        boolean notFirst = false;
        for (Map.Entry<String, String> entry : entries) {
            if (notFirst)
                buffer.append(delimiter);
            else
                notFirst = true;
            CharSequence value = entry.getValue();
            buffer.append(entry.getKey())
                    .append(equals)
                    .append(
                            (encoding == null || encoding.length() <= 0) ? value
                                    : encode(value, encoding));
        }
        return buffer;
    }

    /**
     * Uses no extra headers and a UTF-8 body.
     */
    public static String postRequest(String url, Map<String, String> params,
            int timeout) {
        return postRequest(url, params, null, "UTF-8", timeout);
    }

    /**
     * The encoding goes to delimit without a default, so a null encoding leaves the values
     * unencoded, while the body bytes are then written as UTF-8 further on. A null map sends an
     * empty body.
     */
    public static String postRequest(String url, Map<String, String> params,
            Map<String, String> headers, String encoding, int timeout) {
        CharSequence buffer = params == null ? "" : delimit(params.entrySet(),
                "&", "=", encoding);
        return postRequest(url, buffer.toString(), headers, encoding, timeout);
    }

    /**
     * Unlike getStringFromUrl, a status other than 200 or 201 does not give null. It gives
     * "[http_status=N]" followed by the error body. Only an IOException gives null.
     */
    public static String postRequest(String url, String content,
            Map<String, String> headers, String encoding, int timeout) {
        if (encoding == null || encoding.length() <= 0) {
            encoding = "UTF-8";
        }
        try {
            HttpURLConnection conn = postRawRequest(url, content, headers,
                    encoding, timeout);
            return getResponse(conn, encoding);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Method and headers are set before connect because HttpURLConnection rejects them once
     * connected. The body is written in the given encoding.
     */
    private static HttpURLConnection postRawRequest(String url, String content,
            Map<String, String> headers, String encoding, int timeout)
            throws IOException {
        if (encoding == null || encoding.length() <= 0) {
            encoding = "UTF-8";
        }
        URL serverUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();

        if (timeout != -1) {
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
        }

        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        }

        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        // doOutput must be true before connecting, or getOutputStream throws.
        conn.setDoOutput(true);
        conn.connect();
        conn.getOutputStream().write(content.getBytes(encoding));

        return conn;
    }

    /**
     * For a status other than 200 or 201 the result is a status prefix plus the error text. For
     * example, a 404 with body "nf" gives "[http_status=404]nf".
     */
    private static String getResponse(HttpURLConnection conn, String encoding)
            throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
                && conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
            StringBuffer ret = new StringBuffer();
            ret.append("[http_status=").append(conn.getResponseCode())
                    .append("]");
            if (conn.getErrorStream() != null) {
                ret.append(HttpUtils.toString(conn.getErrorStream(), encoding));
            }
            return ret.toString();
        } else {
            return HttpUtils.toString(conn.getInputStream(), encoding);
        }
    }

    /**
     * Only the mode string "byte" reads anything; any other mode returns null.
     */
    private static byte[] getResponse(HttpURLConnection conn, String encoding,
            String result) throws Exception {
        if (result.equals("byte")) {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
                    && conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                return readInputStream(conn.getErrorStream());
            } else {
                return readInputStream(conn.getInputStream());
            }
        }

        return null;
    }

    /**
     * A null or empty encoding returns "" without reading the stream, and so does a null stream. A
     * read error, including an unknown charset, returns null. Once reading starts, the stream is
     * closed in every case.
     */
    private static String toString(InputStream is, String encoding) {
        if (encoding == null || encoding.length() <= 0) {
            return "";
        }
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(is,
                        encoding));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return writer.toString();
        }
        return "";
    }

    /**
     * Closes the stream; the caller must pass a non-null stream.
     */
    private static byte[] readInputStream(InputStream inStream)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the stream even when a read fails part way through.
            inStream.close();
        }
        return outStream.toByteArray();
    }

}
