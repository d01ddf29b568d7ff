/*
 * Stand-in engine (not product code): specialty maps and their text format. A map is a locale, a
 * version and rows key -> {display name, domain} in file order; a container (the state of a
 * SpecialtyMapsByLanguageAndVersion) is a list of maps. The format, shared by the built-in defaults
 * (stubs/specialty-maps.txt, or the file named by the system property anymodal.specialtyMaps; a
 * relative path is taken from the working directory, the project root), the stored maps and the
 * in-process CDS server's data: "# comment" lines, a "[specialty-map <locale> <version>]" header per
 * map, then rows "key | display name | domain".
 * Rules: a map's version is the lowest client code version it serves, compared number by number
 * (missing numbers are 0); for a locale and code version the map of that locale with the highest
 * version not above the code version is taken. Locales match with "_" and "-" alike, in any case.
 * A storage keeps a locale's maps in specialty-maps/<locale>.txt (locale in lower case, with "-") of its
 * directory. The maps kept for a storage are its stored maps, then the built-in defaults: a lookup
 * takes the stored map for the locale and version, else the default one (kept).
 */
package anymodal.interactive;

import anymodal.cdslib.CodeVersionNatives;
import com.talmezo.cds.cdslib.CodeVersion;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SpecialtyMaps {
    /** One specialty map: the state of a SpecialtyMap. */
    static final class SMap {
        final String locale;
        final String version;
        final Map<String, String[]> rows = new LinkedHashMap<>();

        SMap(String locale, String version) {
            this.locale = locale;
            this.version = version;
        }
    }

    private SpecialtyMaps() {
    }

    static String normal(String locale) {
        return locale.replace('_', '-').toLowerCase(Locale.ROOT);
    }

    /** Negative, zero or positive as version a is below, equal to or above b. */
    static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = (i < x.length && !x[i].isEmpty()) ? Long.parseLong(x[i]) : 0;
            long q = (i < y.length && !y[i].isEmpty()) ? Long.parseLong(y[i]) : 0;
            if (p != q)
                return Long.compare(p, q);
        }
        return 0;
    }

    /** The text of a code version; IllegalArgumentException for null. */
    static String version(CodeVersion v) {
        if (v == null)
            throw new IllegalArgumentException("need a non-null code version");
        return CodeVersionNatives.text(v);
    }

    /** The map of maps for locale and code version v, or null. */
    static SMap select(List<SMap> maps, String locale, String v) {
        SMap best = null;
        for (SMap m : maps)
            if (normal(m.locale).equals(normal(locale)) && compare(m.version, v) <= 0
                    && (best == null || compare(m.version, best.version) > 0))
                best = m;
        return best;
    }

    static List<SMap> parse(List<String> lines) {
        List<SMap> maps = new ArrayList<>();
        SMap map = null;
        for (String line : lines) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("[")) {
                String[] w = line.substring(1, line.length() - 1).strip().split("\\s+");
                map = w[0].equals("specialty-map") ? new SMap(w[1], w[2]) : null;
                if (map != null)
                    maps.add(map);
            } else if (map != null) {
                String[] f = line.split("\\|", -1);
                map.rows.put(f[0].strip(), new String[] {f[1].strip(), f[2].strip()});
            }
        }
        return maps;
    }

    static String format(List<SMap> maps) {
        StringBuilder s = new StringBuilder();
        for (SMap m : maps) {
            s.append("[specialty-map ").append(m.locale).append(' ').append(m.version).append("]\n");
            for (Map.Entry<String, String[]> r : m.rows.entrySet())
                s.append(r.getKey()).append(" | ").append(r.getValue()[0]).append(" | ").append(r.getValue()[1]).append('\n');
        }
        return s.toString();
    }

    static List<SMap> read(File f) {
        try {
            return f.isFile() ? parse(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<SMap> defaults() {
        return read(new File(System.getProperty("anymodal.specialtyMaps", "stubs/specialty-maps.txt")));
    }

    static File stored(File dir, String locale) {
        return new File(dir, "specialty-maps/" + normal(locale) + ".txt");
    }

    /** The map kept for storage directory dir (null: none), locale and code version v: the stored one, else the default; or null. */
    static SMap kept(File dir, String locale, String v) {
        SMap m = (dir == null) ? null : select(read(stored(dir, locale)), locale, v);
        return (m != null) ? m : select(defaults(), locale, v);
    }

    /** The maps kept for storage directory dir (null: none): the stored ones of every locale, then the defaults. */
    static List<SMap> kept(File dir) {
        List<SMap> maps = new ArrayList<>();
        File[] files = (dir == null) ? null : new File(dir, "specialty-maps").listFiles((d, n) -> n.endsWith(".txt"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                maps.addAll(read(f));
        }
        maps.addAll(defaults());
        return maps;
    }
}
