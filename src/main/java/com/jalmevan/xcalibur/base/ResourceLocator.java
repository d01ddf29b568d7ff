package com.jalmevan.xcalibur.base;

import java.io.File;

/**
 * Finds a resource file along a search path.
 */
public class ResourceLocator {
    /**
     * Looks for name, with '.' as the package separator, plus ext in each directory of the search
     * path, in order. "$(VAR)" in the path stands for the system property of that name (CLASSPATH
     * is java.class.path) or else the environment variable. Returns the first existing file's path,
     * or null.
     */
    public static String locateResource(String searchPath, String name, String ext) {
        // Dots become the platform separator before ext is added, so a dot in ext stays: name
        // "a.b" with ext ".xml" gives "a/b.xml" on Unix.
        String relative = name.replace('.', File.separatorChar) + ext;

        for (String dir : resolvePath(searchPath).split(File.pathSeparator)) {
            File f = new File(dir, relative);

            // An empty entry, as from a doubled or trailing separator, is skipped rather than read
            // as the current directory.
            if (!dir.isEmpty() && f.isFile())
                return f.getPath();
        }
        return null;
    }

    /**
     * The path with each "$(VAR)" replaced by the system property of that name (CLASSPATH is
     * java.class.path) or else the environment variable, "" if neither is set.
     */
    public static String resolvePath(String path) {
        StringBuilder b = new StringBuilder(path);

        for (int i = b.indexOf("$("); i >= 0; ) {
            int end = b.indexOf(")", i);
            String var = b.substring(i + 2, end);
            String value = var.equals("CLASSPATH") ? System.getProperty("java.class.path") : System.getProperty(var, System.getenv(var));

            value = (value == null) ? "" : value;
            b.replace(i, end + 1, value);
            // The search resumes after the inserted value, so a "$(" inside a substituted value is
            // never expanded.
            i = b.indexOf("$(", i + value.length());
        }
        return b.toString();
    }
}
