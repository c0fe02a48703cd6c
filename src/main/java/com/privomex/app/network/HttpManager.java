/*
 * Runs HTTP requests to the portal from static, shared state. A caller sets the method, the URL
 * and any params, then calls getData or getImage, which both go through open. open encodes the
 * params into a query, clears them, and either appends the query to the URL for GET or writes it
 * as a form body for POST. The method and the URL are not reset and stay for the next request.
 * Each request therefore depends on the set-calls made just before it.
 */
package com.privomex.app.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privomex.app.constant.CONF;
import com.privomex.app.constant.STATS;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the portal. Callers set the method, the URL and the params, then call getData (or
 * getImage); the params are cleared after each request.
 */
public class HttpManager {
    /**
     * Any value other than "POST", in any case, is sent as GET.
     */
    private static String method = "GET";
    private static String url = "";
    /**
     * LinkedHashMap keeps the params in the order they were set, so the query lists them in that
     * order. Setting the same name twice keeps only the last value.
     */
    private static Map<String, String> params = new LinkedHashMap<String, String>();

    public static void setMethod(String _method) {
        method = _method;
    }

    public static void setUrl(String _url) {
        url = _url;
    }

    public static void setParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Returns {"status": HTTP status, "data": the body's JSON object}, {"status":
     * STATS.HTTP_NO_HOST} when the host cannot be resolved, or null when the request fails
     * otherwise.
     */
    public static JSONObject getData() {
        try {
            HttpURLConnection connection = open();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            connection.disconnect();

            JSONObject result = new JSONObject();
            result.put("status", status);
            // Only a body that starts with "{" becomes "data". An empty body or a JSON array
            // leaves "data" out. A body starting with "{" that is not valid JSON throws
            // JSONException, and getData then returns null.
            if (body.trim().startsWith("{")) {
                result.put("data", new JSONObject(body));
            }
            return result;
        } catch (UnknownHostException e) {
            try {
                return new JSONObject().put("status", STATS.HTTP_NO_HOST);
            } catch (JSONException ignored) {
                return null;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image at the URL set, or null when it cannot be loaded.
     */
    public static Bitmap getImage() {
        try {
            HttpURLConnection connection = open();
            // getInputStream throws on an error status, which gives null. decodeStream also
            // returns null for data it cannot decode.
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpURLConnection open() throws IOException {
        String query = encodeParams();
        // Params are cleared before the connection is opened, so they are dropped even when
        // connecting fails.
        params.clear();
        boolean post = "POST".equalsIgnoreCase(method);
        String target = url;
        if (!post && !query.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(CONF.HTTP_CONN_TIMEOUT);
        connection.setReadTimeout(CONF.HTTP_SOCKET_TIMEOUT);
        connection.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Writing the body here means the request has already been sent by the time
            // getResponseCode is called.
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static String encodeParams() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value is encoded as empty, giving "name=".
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
