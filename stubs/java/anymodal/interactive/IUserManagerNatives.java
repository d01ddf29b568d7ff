/* Stand-in engine (not product code): IUserManager over the in-process CDS server (see Users). */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.IUserSettings;

public final class IUserManagerNatives {
    private IUserManagerNatives() {
    }

    static IUserSettings getEffectiveSettings(IUserManager self, String userOid) {
        Users.Manager m = Handles.get(self);
        Users.Settings s = new Users.Settings(userOid);
        m.read(s, m.server.setting("cdsHome"));
        Users.Settings own = new Users.Settings(userOid);
        m.read(own, userOid);
        s.properties.putAll(own.properties);
        s.words.addAll(own.words);
        s.rules.addAll(own.rules);
        return Handles.wrap(IUserSettings.class, s);
    }

    static IUserSettings getUserSettingsWithClientInfo(IUserManager self, String userOid, String clientInfo) {
        Users.Manager m = Handles.get(self);
        Users.Settings s = new Users.Settings(userOid);
        m.read(s, userOid);
        return Handles.wrap(IUserSettings.class, s);
    }

    static void saveUserSettingsWithClientInfo(IUserManager self, IUserSettings settings, String clientInfo) {
        Users.Manager m = Handles.get(self);
        m.write(Handles.get(settings));
    }
}
