package com.jalmevan.xcalibur.itf;

/**
 * Java peer of a reference counted C++ object of the engine. The handle is the engine's pointer to
 * the object; the engine wraps the objects it returns through each subclass's protected (long)
 * constructor, and each wrapper holds one engine reference until it is disposed.
 */
public class RefObject {
    static {
        // Runs once, when the class is initialised, before any wrapper's natives are called.
        com.talmezo.cds.cdslib.Library.init();
    }

    /**
     * 0 means disposed or a null engine object; isNull, dispose and equals rely on it.
     */
    private long objPtr_;

    protected RefObject(long handle) {
        objPtr_ = handle;
    }

    /**
     * Releases this wrapper's engine reference. Later calls do nothing.
     */
    public synchronized void dispose() {
        // A 0 handle holds no reference, so a second dispose releases nothing.
        if (objPtr_ != 0)
            release_(objPtr_);
        objPtr_ = 0;
    }

    /**
     * Wrappers are equal when they hold the same engine object, since natives return a new
     * wrapper for each call.
     */
    @Override
    public boolean equals(Object o) {
        // Disposed wrappers all have handle 0, so they compare equal to each other.
        return (o instanceof RefObject) && ((RefObject) o).objPtr_ == objPtr_;
    }

    @Override
    protected void finalize() throws Throwable {
        // An undisposed wrapper releases its reference when collected; dispose is synchronized, so
        // this and an explicit call release once.
        dispose();
    }

    @Override
    public int hashCode() {
        // Hashes the handle only, consistent with equals.
        return Long.hashCode(objPtr_);
    }

    public boolean isNull() {
        return objPtr_ == 0;
    }

    /**
     * The raw handle for native code; 0 after dispose.
     */
    public long objPtr() {
        return objPtr_;
    }

    private static native void release_(long handle);

    /**
     * Holds a wrapper for a try-with-resources block and disposes it when the block ends.
     */
    public static class Raii<T extends RefObject> implements AutoCloseable {
        private T object_;

        public Raii() {
        }

        public Raii(T object) {
            object_ = object;
        }

        @Override
        public void close() {
            // An empty Raii closes without effect.
            if (object_ != null)
                object_.dispose();
        }

        public T get() {
            return object_;
        }

        public void set(T object) {
            // The previous object is not disposed; only the one held at close is.
            object_ = object;
        }
    }
}
