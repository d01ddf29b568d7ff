/*
 * Stand-in engine (not product code): SpecialtyMapsByLanguageAndVersion, its state a list of
 * SpecialtyMaps.SMap (rules and format there). The statics give null when there is no map for the
 * locale and version; the container's lookup throws IllegalArgumentException for a null code
 * version and IllegalStateException when it holds no such map. writeVersionedMapsForLocale replaces
 * the stored maps of the locale with the container's, and leaves them when it holds none.
 * isDomainValid: the domain is one of the map's and the map serves the code version.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.interactive.SpecialtyMaps.SMap;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.SpecialtyMap;
import com.talmezo.cds.interactive.SpecialtyMapsByLanguageAndVersion;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SpecialtyMapsByLanguageAndVersionNatives {
    private SpecialtyMapsByLanguageAndVersionNatives() {
    }

    static SpecialtyMap getDefaultMap(CodeVersion codeVersion, String locale) {
        return Handles.wrap(SpecialtyMap.class, SpecialtyMaps.select(SpecialtyMaps.defaults(), locale, SpecialtyMaps.version(codeVersion)));
    }

    static SpecialtyMap getMapForLocaleAndVersion(IStorageManager storageManager, String locale, CodeVersion codeVersion) {
        return Handles.wrap(SpecialtyMap.class, stored(StorageManagerNatives.dir(storageManager), locale, SpecialtyMaps.version(codeVersion)));
    }

    /** The stored map of dir for locale and code version v, or null. */
    static SMap stored(File dir, String locale, String v) {
        return SpecialtyMaps.select(SpecialtyMaps.read(SpecialtyMaps.stored(dir, locale)), locale, v);
    }

    static void writeVersionedMapsForLocale(SpecialtyMapsByLanguageAndVersion self, IStorageManager storageManager, String language) {
        List<SMap> maps = new ArrayList<>();
        for (SMap m : Handles.<List<SMap>>get(self))
            if (SpecialtyMaps.normal(m.locale).equals(SpecialtyMaps.normal(language)))
                maps.add(m);
        if (maps.isEmpty())
            return;
        File f = SpecialtyMaps.stored(StorageManagerNatives.dir(storageManager), language);
        try {
            Files.createDirectories(f.getParentFile().toPath());
            Files.writeString(f.toPath(), SpecialtyMaps.format(maps), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String[] getAllLanguages(SpecialtyMapsByLanguageAndVersion self) {
        Set<String> locales = new LinkedHashSet<>();
        for (SMap m : Handles.<List<SMap>>get(self))
            locales.add(m.locale);
        return locales.toArray(new String[0]);
    }

    static long size(SpecialtyMapsByLanguageAndVersion self) {
        return Handles.<List<SMap>>get(self).size();
    }

    static long SpecialtyMapsByLanguageAndVersion_() {
        return Handles.add(new ArrayList<SMap>());
    }

    static SpecialtyMap getMapForLocaleAndVersionFromContainer(SpecialtyMapsByLanguageAndVersion self, String locale, CodeVersion codeVersion) {
        SMap m = SpecialtyMaps.select(Handles.get(self), locale, SpecialtyMaps.version(codeVersion));
        if (m == null)
            throw new IllegalStateException("no specialty map of locale " + locale + " for code version " + SpecialtyMaps.version(codeVersion));
        return Handles.wrap(SpecialtyMap.class, m);
    }

    static boolean isDomainValid(SpecialtyMap map, String domainIdentifier, CodeVersion codeVersion) {
        SMap m = Handles.get(map);
        if (SpecialtyMaps.compare(m.version, SpecialtyMaps.version(codeVersion)) > 0)
            return false;
        for (String[] r : m.rows.values())
            if (r[1].equals(domainIdentifier))
                return true;
        return false;
    }
}
