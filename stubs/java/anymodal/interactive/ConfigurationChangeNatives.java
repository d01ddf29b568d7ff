/*
 * Stand-in engine (not product code): ConfigurationChange stores what it is given. append() merges
 * an incremental change: its dictionary and field diffs follow this one's, its properties and user
 * settings (when set) replace these, and a reset of either is kept.
 */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.ConfigurationChange;
import com.talmezo.cds.interactive.DictDiff;
import com.talmezo.cds.interactive.FieldDiff;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.cds.interactive.RecognizerProviderProperties;

import java.util.ArrayList;
import java.util.List;

public final class ConfigurationChangeNatives {
    static final class Change {
        final List<DictDiff> dictDiffs = new ArrayList<>();
        final List<FieldDiff> fieldDiffs = new ArrayList<>();
        RecognizerProviderProperties properties;
        IUserSettings userSettings;
        boolean reset;
    }

    private ConfigurationChangeNatives() {
    }

    private static Change c(ConfigurationChange self) {
        return Handles.get(self);
    }

    static long ConfigurationChange_() {
        return Handles.add(new Change());
    }

    static void append(ConfigurationChange self, ConfigurationChange incremental) {
        Change c = c(self), i = c(incremental);
        c.dictDiffs.addAll(i.dictDiffs);
        c.fieldDiffs.addAll(i.fieldDiffs);
        if (i.properties != null)
            c.properties = i.properties;
        if (i.userSettings != null)
            c.userSettings = i.userSettings;
        c.reset |= i.reset;
    }

    static DictDiff[] getDictDiffs(ConfigurationChange self) {
        return c(self).dictDiffs.toArray(new DictDiff[0]);
    }

    static FieldDiff[] getFieldDiffs(ConfigurationChange self) {
        return c(self).fieldDiffs.toArray(new FieldDiff[0]);
    }

    static RecognizerProviderProperties getProperties(ConfigurationChange self) {
        return c(self).properties;
    }

    static IUserSettings getUserSettings(ConfigurationChange self) {
        return c(self).userSettings;
    }

    static boolean isResetRequired(ConfigurationChange self) {
        return c(self).reset;
    }

    static void setDictDiffs(ConfigurationChange self, DictDiff[] dictDiffs) {
        c(self).dictDiffs.clear();
        c(self).dictDiffs.addAll(List.of(dictDiffs));
    }

    static void setFieldDiffs(ConfigurationChange self, FieldDiff[] fieldDiffs) {
        c(self).fieldDiffs.clear();
        c(self).fieldDiffs.addAll(List.of(fieldDiffs));
    }

    static void setProperties(ConfigurationChange self, RecognizerProviderProperties properties) {
        c(self).properties = properties;
    }

    static void setReset(ConfigurationChange self, boolean reset) {
        c(self).reset = reset;
    }

    static void setUserSettings(ConfigurationChange self, IUserSettings userSettings) {
        c(self).userSettings = userSettings;
    }
}
