/*
 * Stand-in engine (not product code): the state of CDS properties (CdsProperty), user accounts
 * (UserAccount), author profiles (AuthorProfile), and of the services (UserManagerService,
 * AuthorSet) that reach the in-process CdsServer through a connection. An account holds its
 * preferences as shared Property objects: a property taken from getPreferences and changed is the
 * account's own, and UserManagerService.saveUserAccount stores them on the server.
 */
package anymodal.cdslib;

import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;

import java.util.ArrayList;
import java.util.List;

final class Accounts {
    private Accounts() {
    }

    /** A CdsProperty: name, type (a CdsPropertyTypes int value) and value as text (an oid for OBJECT). */
    static final class Property {
        String name, value;
        int type;

        Property(String name, int type, String value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** From a type name (STRING, INT, BOOL, OBJECT; empty: STRING). */
        Property(String name, String typeName, String value) {
            this(name, CdsProperty.CdsPropertyTypes.valueOf(typeName.isEmpty() ? "STRING" : typeName).intValue(), value);
        }

        String typeName() {
            for (CdsProperty.CdsPropertyTypes t : CdsProperty.CdsPropertyTypes.values())
                if (t.intValue() == type)
                    return t.name();
            throw new IllegalStateException("property type " + type);
        }
    }

    /** A UserAccount: its oid, login, enabled flag and preferences (null: none). */
    static final class Account {
        final String oid, login;
        final boolean enabled;
        List<Property> preferences;

        Account(String oid, String login, boolean enabled, List<Property> preferences) {
            this.oid = oid;
            this.login = login;
            this.enabled = enabled;
            this.preferences = preferences;
        }
    }

    /** An AuthorProfile: oid (null until saved) and external id. */
    static final class Profile {
        String oid, externalId;

        Profile(String oid, String externalId) {
            this.oid = oid;
            this.externalId = externalId;
        }
    }

    /** A UserManagerService or AuthorSet: the connection it works through. */
    static final class Service {
        final IServerConnection connection;

        Service(IServerConnection connection) {
            this.connection = connection;
        }

        CdsServer server() {
            return CdsServer.signedIn(connection);
        }
    }

    /** The text of an id argument; a null id is refused. */
    static String oid(ObjectId id, String what) {
        String s = (id == null) ? null : ObjectIdToolsNatives.toString(id);
        if (s == null)
            throw new IllegalArgumentException("no " + what + " id");
        return s;
    }

    /** The account of a "users" row with its preferences from the server; null for null. */
    static Account account(CdsServer server, String[] user) {
        if (user == null)
            return null;
        List<String[]> rows = server.preferences(user[1]);
        List<Property> preferences = null;
        if (!rows.isEmpty()) {
            preferences = new ArrayList<>();
            for (String[] r : rows)
                preferences.add(new Property(r[1], CdsServer.field(r, 2), CdsServer.field(r, 3)));
        }
        return new Account(CdsServer.field(user, 5), user[1], Boolean.parseBoolean(user[4]), preferences);
    }
}
