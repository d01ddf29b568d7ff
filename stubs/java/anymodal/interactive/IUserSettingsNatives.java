/* Stand-in engine (not product code): IUserSettings, a Users.Settings. */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.cds.interactive.ReplacementRule;
import com.talmezo.cds.interactive.UserWord;

import java.util.Arrays;

public final class IUserSettingsNatives {
    private IUserSettingsNatives() {
    }

    private static Users.Settings s(IUserSettings self) {
        return Handles.get(self);
    }

    static String getSpeaker(IUserSettings self) {
        return s(self).speaker;
    }

    static String getProperty(IUserSettings self, String name) {
        return s(self).properties.get(name);
    }

    static void setProperty(IUserSettings self, String name, String value) {
        s(self).properties.put(name, value);
    }

    static String[] getPropertyNames(IUserSettings self) {
        return s(self).properties.keySet().toArray(new String[0]);
    }

    /** The type the data gives, else BOOL_TYPE for true/false, INT_TYPE for an integer, else STRING_TYPE; -1 for an unknown name. */
    static int getPropertyType(IUserSettings self, String name) {
        String v = s(self).properties.get(name);
        if (v == null)
            return -1;
        String t = CdsServer.type(new String[] {name, name, v, s(self).types.getOrDefault(name, "")});
        return IUserSettings.PropertyType.valueOf(t + "_TYPE").getValue();
    }

    static ReplacementRule[] getReplacementRules(IUserSettings self) {
        return s(self).rules.stream().map(r -> Handles.wrap(ReplacementRule.class, r)).toArray(ReplacementRule[]::new);
    }

    static void addReplacementRule(IUserSettings self, ReplacementRule rule) {
        s(self).rules.add(Handles.get(rule));
    }

    static void removeReplacementRule(IUserSettings self, ReplacementRule rule) {
        String[] r = Handles.get(rule);
        s(self).rules.removeIf(x -> Arrays.equals(x, r));
    }

    static UserWord[] getWords(IUserSettings self) {
        return s(self).words.stream().map(w -> Handles.wrap(UserWord.class, w)).toArray(UserWord[]::new);
    }

    static void addWord(IUserSettings self, UserWord word) {
        s(self).words.add(Handles.get(word));
    }
}
