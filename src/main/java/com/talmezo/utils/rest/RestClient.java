package com.talmezo.utils.rest;

import com.talmezo.utils.CallbackFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Sends JSON requests over HTTP to one host and port, each on the given executor, and answers
 * through the callbacks.
 */
public class RestClient {
    private final String host;
    private final int port;
    private final ExecutorService executor;

    public RestClient(String host, int port, ExecutorService executor) {
        this.host = host;
        this.port = port;
        this.executor = executor;
    }

    /**
     * Sends method path (with its query) and the JSON body, if any. A 2xx answer goes to success,
     * any other answer or an I/O error to failure.
     */
    public void send(final String method, final String path, final String jsonBody,
                     final CallbackFunction<RestClientSuccessfulResult> success, final CallbackFunction<RestClientFailureResult> failure) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    if (jsonBody != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    failure.call(new RestClientFailureResult(method + " " + path + " failed: " + e, body, code, e));
                    return;
                }
                if (code >= 200 && code < 300)
                    success.call(new RestClientSuccessfulResult(code, body));
                else
                    failure.call(new RestClientFailureResult(method + " " + path + " answered " + code, body, code, null));
            }
        });
    }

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
