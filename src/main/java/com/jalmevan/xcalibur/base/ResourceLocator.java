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
        StringBuilder path = new StringBuilder(searchPath);

        for (int i = path.indexOf("$("); i >= 0; ) {
            int end = path.indexOf(")", i);
            String var = path.substring(i + 2, end);
            String value = var.equals("CLASSPATH") ? System.getProperty("java.class.path") : System.getProperty(var, System.getenv(var));

            value = (value == null) ? "" : value;
            path.replace(i, end + 1, value);
            i = path.indexOf("$(", i + value.length());
        }

        String relative = name.replace('.', File.separatorChar) + ext;

        for (String dir : path.toString().split(File.pathSeparator)) {
            File f = new File(dir, relative);

            if (!dir.isEmpty() && f.isFile())
                return f.getPath();
        }
        return null;
    }
}
