package com.garmelin.sayedaty.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the backend, sent as soon as it is created. The body is parsed with Gson into the
 * response class (the raw text when that class is String), and the answer reaches one of the four
 * callbacks on the main thread: onSuccess, onError (a failed request, with the server's message),
 * onAuthentication (401 or 403) or internetError (the server could not be reached). cancel() drops
 * the callbacks of a request that has not answered yet.
 */
public abstract class RestClient<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "RestClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Class<T> responseClass;
    private final String tag;
    private volatile boolean cancelled;

    /** GET of baseUrl + endpoint; the endpoint carries its own query. */
    public RestClient(Context context, String baseUrl, String endpoint, Class<T> responseClass) {
        this(responseClass, endpoint);
        send(baseUrl + endpoint, null, null);
    }

    /** POST of the parameters as a form to baseUrl + endpoint. */
    public RestClient(Context context, String baseUrl, String endpoint, Class<T> responseClass,
                      Map<String, String> params) {
        this(responseClass, endpoint);
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        send(baseUrl + endpoint, "application/x-www-form-urlencoded; charset=UTF-8",
                out -> out.write(form.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Multipart POST of the parts to url. */
    public RestClient(Context context, String url, Class<T> responseClass,
                      Map<String, ? extends ContentBody> parts) {
        this(context, url, responseClass, parts, null, null);
    }

    /** Multipart POST of the parts, and of each file under the name at the same index, to url. */
    public RestClient(Context context, String url, Class<T> responseClass,
                      Map<String, ? extends ContentBody> parts, List<FileBody> files, List<String> fileKeys) {
        this(responseClass, url.substring(url.lastIndexOf('/') + 1));
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, ? extends ContentBody> part : parts.entrySet()) {
            builder.addPart(part.getKey(), part.getValue());
        }
        if (files != null) {
            for (int i = 0; i < files.size(); i++) builder.addPart(fileKeys.get(i), files.get(i));
        }
        HttpEntity entity = builder.build();
        send(url, entity.getContentType().getValue(), entity::writeTo);
    }

    private RestClient(Class<T> responseClass, String endpoint) {
        this.responseClass = responseClass;
        int query = endpoint.indexOf('?');
        this.tag = query < 0 ? endpoint : endpoint.substring(0, query);
    }

    public abstract void onSuccess(Object result);

    public abstract void onError(String message);

    public abstract void onAuthentication(String message);

    public abstract void internetError();

    public void cancel() {
        cancelled = true;
    }

    /** Cancels this request if it went to the given endpoint. */
    public void cancel(String endpoint) {
        if (tag.equals(endpoint)) cancelled = true;
    }

    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private void send(String url, String contentType, Body body) {
        EXECUTOR.execute(() -> {
            int code;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = in == null ? "" : read(in);
                connection.disconnect();
            } catch (IOException e) {
                deliver(this::internetError);
                return;
            }
            answer(code, text);
        });
    }

    private void answer(int code, String text) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            deliver(() -> onAuthentication(messageOf(text)));
        } else if (code >= 300) {
            deliver(() -> onError(messageOf(text)));
        } else if (responseClass == String.class) {
            deliver(() -> onSuccess(text));
        } else {
            Object result;
            try {
                result = new Gson().fromJson(text, responseClass);
            } catch (RuntimeException e) {
                deliver(() -> onError(e.getMessage()));
                return;
            }
            deliver(() -> onSuccess(result));
        }
    }

    private static String messageOf(String text) {
        try {
            JsonObject json = new Gson().fromJson(text, JsonObject.class);
            if (json != null && json.has("message")) return json.get("message").getAsString();
        } catch (RuntimeException e) {
            // not JSON: the text itself is the message
        }
        return text;
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) callback.run();
        });
    }

    /** Escapes what may not stand in a URL (spaces, Arabic text), as callers pass their queries unescaped. */
    private static String escape(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) escaped.append(c);
            else escaped.append(String.format("%%%02X", b & 0xff));
        }
        return escaped.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
