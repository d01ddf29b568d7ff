package com.jalmevan.xcalibur.xml;

import java.io.File;
import java.util.Hashtable;

/**
 * The descriptor set of a parsed configuration: its descriptors by id, and the directory that
 * relative file references are resolved against.
 */
public class Document {
    private final String baseDir_;
    /**
     * Hashtable rejects null, so a null id or descriptor in put throws NullPointerException.
     */
    private final Hashtable<String, Descriptor> descriptors_ = new Hashtable<String, Descriptor>();

    /**
     * @param baseDir the configuration file's directory; null for the working directory
     */
    public Document(String baseDir) {
        baseDir_ = baseDir;
    }

    public Descriptor forName(String id) {
        return descriptors_.get(id);
    }

    public boolean hasName(String id) {
        return descriptors_.containsKey(id);
    }

    /**
     * An absolute path, or null, is returned as it is.
     */
    public String href2fileName(String href) {
        // A relative href is resolved against baseDir: baseDir "conf" and href "a.xml" give
        // "conf/a.xml" with the platform's separator.
        if (href == null || baseDir_ == null || new File(href).isAbsolute())
            return href;
        return new File(baseDir_, href).getPath();
    }

    /**
     * A second descriptor with the same id replaces the first.
     */
    public void put(String id, Descriptor descriptor) {
        descriptors_.put(id, descriptor);
    }
}
