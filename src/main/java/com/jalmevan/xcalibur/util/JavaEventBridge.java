package com.jalmevan.xcalibur.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries events of an engine object to its Java listeners. The engine's listener adapter holds
 * the bridge and calls fire for each event; each listener is added once, however often it is
 * given.
 */
public class JavaEventBridge {
    /**
     * fire walks a snapshot, so listeners added or removed during an event leave that event's
     * delivery as it was.
     */
    private final CopyOnWriteArrayList<Object> listeners_ = new CopyOnWriteArrayList<Object>();

    public void addListener(Object listener) {
        // Uses equals, so a listener equal to one already added is not added again.
        listeners_.addIfAbsent(listener);
    }

    /**
     * Calls the public method of that name and arity on each listener registered now, in the order
     * they were added. A listener's exception is passed on to the caller.
     */
    public void fire(String method, Object... args) throws Throwable {
        for (Object l : listeners_) {
            for (Method m : l.getClass().getMethods()) {
                // Only the first match is called; among overloads of the same arity, which one
                // comes first depends on getMethods order.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true); // listeners of non-public classes (e.g. anonymous ones) too
                        m.invoke(l, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the listener's own exception for the caller; listeners after it
                        // get no call for this event.
                        throw e.getCause();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The live list: changes made through it change the registrations.
     */
    public List<Object> getListeners() {
        return listeners_;
    }

    public void removeAllListeners() {
        listeners_.clear();
    }

    public void removeListener(Object listener) {
        listeners_.remove(listener);
    }
}
