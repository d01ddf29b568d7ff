/* Stand-in engine (not product code): IUserManager over the in-process CDS server (see Users). The
 * json of updateUserSettingsCacheIfOld is read as AuthorSet.listContentJson gives it: a "revision"
 * in the user's entry is the revision of the settings the caller holds; without one (or for JSON
 * of another form) the manager's cached revision counts. */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.IUserSettings;

import org.json.JSONObject;

public final class IUserManagerNatives {
    private IUserManagerNatives() {
    }

    static IUserSettings getEffectiveSettings(IUserManager self, String userOid) {
        Users.Manager m = Handles.get(self);
        return Handles.wrap(IUserSettings.class, m.effective(userOid));
    }

    static IUserSettings getUserSettingsWithClientInfo(IUserManager self, String userOid, String clientInfo) {
        Users.Manager m = Handles.get(self);
        return Handles.wrap(IUserSettings.class, m.fetch(userOid));
    }

    static void saveUserSettingsWithClientInfo(IUserManager self, IUserSettings settings, String clientInfo) {
        Users.Manager m = Handles.get(self);
        m.write(Handles.get(settings));
    }

    static void updateUserSettingsCacheIfOld(IUserManager self, String userOid, String json) {
        Users.Manager m = Handles.get(self);
        Long known = null;
        try {
            JSONObject entry = new JSONObject(json).optJSONObject(userOid);
            if (entry != null && entry.has("revision"))
                known = entry.getLong("revision");
        } catch (Exception notAListing) {
            // no revision given: the cached one counts
        }
        m.updateIfOld(userOid, known);
    }
}
