package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMMobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Server-sent events over HttpURLConnection: a GET with Accept: text/event-stream, read on a
 * thread of its own. Each block of lines up to a blank line is one event. The stream is not
 * reopened when it ends.
 */
class MMEventSource implements EventSource {
    private final URL url;
    private final Map<String, String> headers;
    private volatile EventSourceListener listener;
    private volatile HttpURLConnection connection;
    private volatile boolean closed;

    MMEventSource(URL url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void setEventSourceListener(EventSourceListener listener) {
        this.listener = listener;
    }

    /**
     * Connects on the reading thread: onOpen on a 200 answer, then onMessage per event; onError on
     * any other answer or an I/O error. The end of the stream is not an error.
     */
    @Override
    public void open() throws IOException {
        // openConnection does not connect; the request goes out on the reading thread at
        // getResponseCode, so open throws only for openConnection errors.
        final HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (headers != null)
            for (Map.Entry<String, String> h : headers.entrySet())
                c.setRequestProperty(h.getKey(), h.getValue());
        // Set after the caller's headers, so it replaces any Accept given there.
        c.setRequestProperty("Accept", "text/event-stream");
        // 15 seconds to connect; a read timeout of 0 waits without limit, since events may be far
        // apart.
        c.setConnectTimeout(15000);
        c.setReadTimeout(0);
        // Kept so that close can disconnect it.
        connection = c;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(c);
            }
        }, "MMEventSource " + url);
        // Daemon, so an endless stream does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void read(HttpURLConnection c) {
        try {
            // Any code but 200, even another 2xx, is an error.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MMMobile.logMessage("MMEventSource: " + url + " answered " + c.getResponseCode());
                error();
                return;
            }
            // closed is checked before every listener call, so nothing is heard after close.
            if (!closed && listener != null)
                listener.onOpen();
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder block = new StringBuilder();
            // A blocked readLine returns only when data comes or disconnect breaks it.
            for (String line; !closed && (line = in.readLine()) != null; ) {
                // A blank line ends an event; blank lines with nothing before them are skipped,
                // and a block cut off by the end of stream is dropped.
                if (!line.isEmpty()) {
                    block.append(line).append('\n');
                } else if (block.length() > 0) {
                    MessageEvent event = new MessageEvent(block.toString());
                    block.setLength(0);
                    if (!closed && listener != null)
                        listener.onMessage(event);
                }
            }
        } catch (IOException e) {
            MMMobile.logMessage("MMEventSource: " + url + " failed: " + e);
            error();
        } finally {
            // Runs on every path, including a non-200 answer.
            c.disconnect();
        }
    }

    private void error() {
        if (!closed && listener != null)
            listener.onError();
    }

    /**
     * The listener hears nothing more. The connection is let go on a thread of its own, because
     * disconnect waits for a read in progress to return.
     */
    @Override
    public void close() {
        // Set first, so the reader stops calling the listener before the disconnect.
        closed = true;
        // null if open was never called.
        final HttpURLConnection c = connection;
        if (c != null) {
            Thread closer = new Thread(new Runnable() {
                @Override
                public void run() {
                    c.disconnect();
                }
            }, "MMEventSource close");
            closer.setDaemon(true);
            closer.start();
        }
    }
}
