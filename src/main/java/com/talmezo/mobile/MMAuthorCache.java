package com.talmezo.mobile;

import java.util.HashMap;

/** The authors seen last, by user and location, so a login can go on when the server can't be reached. */
public class MMAuthorCache {
    /**
     * Made on the first getInstance and kept for the rest of the process.
     */
    private static MMAuthorCache instance;

    /** oid, external id and domain of an author, by "user:location". */
    private final HashMap<String, String[]> authors = new HashMap<>();

    public static synchronized MMAuthorCache getInstance() {
        if (instance == null)
            instance = new MMAuthorCache();
        return instance;
    }

    private static String key(String fdUserName, String location) {
        return fdUserName + ":" + location;
    }

    /**
     * Replaces any earlier entry for the same user and location.
     */
    public synchronized void cacheAuthor(MMAuthor author, String location) {
        authors.put(key(author.fdUserName, location), new String[] {author._authorOID, author._externalID, author.cachedDomain});
    }

    public synchronized boolean hasCachedAuthor(String fdUserName, String location) {
        return authors.containsKey(key(fdUserName, location));
    }

    /**
     * Null when nothing is cached; otherwise a new MMAuthor on each call, bound to
     * serverConnection.
     */
    public synchronized MMAuthor getCachedAuthor(String fdUserName, String location, MMServerConnection serverConnection) {
        String[] a = authors.get(key(fdUserName, location));
        return a == null ? null : new MMAuthor(fdUserName, a[0], a[1], a[2], serverConnection);
    }
}
