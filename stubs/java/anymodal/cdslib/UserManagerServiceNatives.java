/* Stand-in engine (not product code): UserManagerService, an Accounts.Service over the CdsServer its
 * connection reaches (accounts as CdsServer's header says). The default user manager is the
 * server's cdsHome. An account is read afresh on each getUserAccountFor; saveUserAccount stores its
 * preferences. Unknown accounts, homes that don't see the account, and a missing server throw. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.cdslib.UserManagerService;

import java.util.ArrayList;
import java.util.List;

public final class UserManagerServiceNatives {
    private UserManagerServiceNatives() {
    }

    private static CdsServer server(UserManagerService self) {
        return Handles.<Accounts.Service>get(self).server();
    }

    static long UserManagerService_(IServerConnection serverConnection) {
        return Handles.add(new Accounts.Service(serverConnection));
    }

    static UserAccount getUserAccountFor(UserManagerService self, ObjectId home, String login) {
        CdsServer s = server(self);
        return Handles.wrap(UserAccount.class, Accounts.account(s, s.account(Accounts.oid(home, "home"), login)));
    }

    static ObjectId retrieveDefaultUserManager(UserManagerService self) {
        return ObjectIdToolsNatives.construct(server(self).setting("cdsHome"));
    }

    static boolean isPasswordUsed(UserManagerService self, ObjectId account, String password, int depth) {
        CdsServer s = server(self);
        String oid = Accounts.oid(account, "account");
        if (s.accountByOid(oid) == null)
            throw new IllegalArgumentException("unknown user account " + oid);
        return s.passwordUsed(oid, password, depth);
    }

    static void saveUserAccount(UserManagerService self, ObjectId home, UserAccount account) {
        CdsServer s = server(self);
        Accounts.Account a = Handles.get(account);
        if (a == null || s.account(Accounts.oid(home, "home"), a.login) == null)
            throw new IllegalArgumentException("no such user account in " + Accounts.oid(home, "home"));
        List<String[]> rows = new ArrayList<>();
        if (a.preferences != null)
            for (Accounts.Property p : a.preferences)
                rows.add(new String[] {a.login, p.name, p.typeName(), p.value});
        s.savePreferences(a.login, rows);
    }

    static void resetPassword(UserManagerService self, ObjectId account, String password) throws CdsServer.Refused {
        server(self).resetPassword(Accounts.oid(account, "account"), password);
    }
}
