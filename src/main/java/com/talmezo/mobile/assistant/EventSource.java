package com.talmezo.mobile.assistant;

import java.io.IOException;

/**
 * A stream of server-sent events.
 */
interface EventSource {

    /**
     * MMEventSource calls these on its reading thread, not the caller's.
     */
    interface EventSourceListener {
        /** The server accepted the stream. */
        void onOpen();

        void onMessage(MessageEvent event);

        /** The stream could not be opened or broke off. */
        void onError();
    }

    void setEventSourceListener(EventSourceListener listener);

    /** Starts listening; the listener hears the outcome. */
    void open() throws IOException;

    /** Stops listening; the listener hears nothing more. */
    void close();
}
