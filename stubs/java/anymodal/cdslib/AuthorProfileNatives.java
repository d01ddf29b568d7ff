/* Stand-in engine (not product code): AuthorProfile, an Accounts.Profile; a new one has no oid and
 * an empty external id. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.AuthorProfile;
import com.talmezo.cds.cdslib.ObjectId;

public final class AuthorProfileNatives {
    private AuthorProfileNatives() {
    }

    static long AuthorProfile_() {
        return Handles.add(new Accounts.Profile(null, ""));
    }

    static String getExternalId(AuthorProfile self) {
        return Handles.<Accounts.Profile>get(self).externalId;
    }

    static void setExternalId(AuthorProfile self, String externalId) {
        Handles.<Accounts.Profile>get(self).externalId = externalId;
    }

    static ObjectId getObjectId(AuthorProfile self) {
        String oid = Handles.<Accounts.Profile>get(self).oid;
        return oid == null ? null : ObjectIdToolsNatives.construct(oid);
    }
}
