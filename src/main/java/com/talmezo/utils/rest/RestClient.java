package com.talmezo.utils.rest;

import com.talmezo.utils.CallbackFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends JSON requests over HTTP to one host and port, or to paths under a base URL, each on an
 * executor, and answers through the callbacks.
 */
public class RestClient {
    private final String baseUrl;
    private final int timeoutMs;
    private final ExecutorService executor;

    public RestClient(String host, int port, ExecutorService executor) {
        // No base path and timeout 0, so connects and reads wait without limit; this class never
        // shuts the executor down.
        this(executor, "http://" + host + ":" + port, 0);
    }

    /**
     * A client for paths under baseUrl, with connect and read timeouts of timeoutSec seconds; the
     * requests run on daemon threads of its own.
     */
    public RestClient(String baseUrl, int timeoutSec) {
        // Daemon threads never keep the program alive. timeoutSec must stay below 2147484 for the
        // milliseconds to fit an int: 30 gives 30000.
        this(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "RestClient " + baseUrl);
            t.setDaemon(true);
            return t;
        }), baseUrl, timeoutSec * 1000);
    }

    private RestClient(ExecutorService executor, String baseUrl, int timeoutMs) {
        this.baseUrl = baseUrl;
        this.timeoutMs = timeoutMs;
        this.executor = executor;
    }

    /** POSTs body (a JSONObject or JSONArray, sent as its JSON text) with the headers. */
    public void post(String path, Object body, Map<String, String> headers,
                     CallbackFunction<RestClientSuccessfulResult> success, CallbackFunction<RestClientFailureResult> failure) {
        // toString of a JSONObject or JSONArray is its JSON text; a null body sends no content and
        // no Content-Type.
        send("POST", path, body == null ? null : body.toString(), headers, success, failure);
    }

    public void get(String path, Map<String, String> headers,
                    CallbackFunction<RestClientSuccessfulResult> success, CallbackFunction<RestClientFailureResult> failure) {
        send("GET", path, null, headers, success, failure);
    }

    public void delete(String path, Map<String, String> headers,
                       CallbackFunction<RestClientSuccessfulResult> success, CallbackFunction<RestClientFailureResult> failure) {
        send("DELETE", path, null, headers, success, failure);
    }

    /** The base URL (http://host:port for the host and port form). */
    @Override
    public String toString() {
        return baseUrl;
    }

    /**
     * Sends method path (with its query) and the JSON body, if any. A 2xx answer goes to success,
     * any other answer or an I/O error to failure.
     */
    public void send(final String method, final String path, final String jsonBody,
                     final CallbackFunction<RestClientSuccessfulResult> success, final CallbackFunction<RestClientFailureResult> failure) {
        send(method, path, jsonBody, null, success, failure);
    }

    /** send with extra request headers (null for none), which replace the standard ones of the same name. */
    private void send(final String method, final String path, final String jsonBody, final Map<String, String> headers,
                      final CallbackFunction<RestClientSuccessfulResult> success, final CallbackFunction<RestClientFailureResult> failure) {
        // Callbacks run on an executor thread, and requests may finish in any order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                try {
                    URL url = new URL(baseUrl + (baseUrl.endsWith("/") || path.startsWith("/") ? "" : "/") + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    if (jsonBody != null)
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Set last, so an extra header of the same name replaces a standard one.
                    if (headers != null)
                        for (Map.Entry<String, String> h : headers.entrySet())
                            connection.setRequestProperty(h.getKey(), h.getValue());
                    if (jsonBody != null) {
                        // Must precede getOutputStream.
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    // From 400 on, getInputStream throws, so the body comes from the error stream,
                    // which can be null.
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    // Code is 0 unless the status line arrived first. Only IOException lands here;
                    // an unchecked exception ends the task with no callback.
                    failure.call(new RestClientFailureResult(method + " " + path + " failed: " + e, body, code, e));
                    return;
                }
                // Only 2xx is success; a 3xx that was not followed also goes to failure.
                if (code >= 200 && code < 300)
                    success.call(new RestClientSuccessfulResult(code, body));
                else
                    failure.call(new RestClientFailureResult(method + " " + path + " answered " + code, body, code, null));
            }
        });
    }

    /**
     * Null without a stream; otherwise closes it and decodes UTF-8, whatever charset the answer
     * declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null)
            return null;
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
