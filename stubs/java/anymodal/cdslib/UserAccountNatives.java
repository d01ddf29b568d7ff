/* Stand-in engine (not product code): UserAccount, an Accounts.Account. getPreferences gives the
 * account's own Property objects; setPasswordExpiration sets (or adds) the STRING preference
 * PasswordExpirationDate to now + days, as "yyyy-MM-dd HH:mm:ss" in the local time zone. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.UserAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class UserAccountNatives {
    private UserAccountNatives() {
    }

    private static Accounts.Account a(UserAccount self) {
        return Handles.get(self);
    }

    static boolean getEnabled(UserAccount self) {
        return a(self).enabled;
    }

    static CdsProperty[] getPreferences(UserAccount self) {
        Accounts.Account a = a(self);
        if (a.preferences == null)
            return null;
        return a.preferences.stream().map(p -> Handles.wrap(CdsProperty.class, p)).toArray(CdsProperty[]::new);
    }

    static void setPreferences(UserAccount self, CdsProperty[] preferences) {
        Accounts.Account a = a(self);
        if (preferences == null) {
            a.preferences = null;
            return;
        }
        a.preferences = new ArrayList<>();
        for (CdsProperty p : preferences)
            if (p != null)
                a.preferences.add(Handles.get(p));
    }

    static ObjectId getObjectId(UserAccount self) {
        return ObjectIdToolsNatives.construct(a(self).oid);
    }

    static void setPasswordExpiration(UserAccount self, int days) {
        Accounts.Account a = a(self);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
        if (a.preferences == null)
            a.preferences = new ArrayList<>();
        for (Accounts.Property p : a.preferences)
            if (p.name.equals("PasswordExpirationDate")) {
                p.value = date;
                return;
            }
        a.preferences.add(new Accounts.Property("PasswordExpirationDate", "STRING", date));
    }
}
