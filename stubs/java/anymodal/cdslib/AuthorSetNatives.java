/*
 * Stand-in engine (not product code): AuthorSet, an Accounts.Service over the CdsServer its
 * connection reaches ("authors" and "settings" rows; see CdsServer's header).
 *   listContentJson(oid, depth, fields): {"<oid>": {...}} for oid and, for depth > 0, the authors
 *     whose levels hold oid. An author's entry holds externalId, qualityScore (a number, if it has
 *     one) and revision (CdsServer.settingsRevision); other oids' entries only revision. fields, a
 *     comma separated list of names, keeps only those ("" keeps all).
 *   getMergedAuthorSettings(oid): the settings of each of oid's levels, nearest level first (a name
 *     may come once per level).
 *   createClientInfo(version, application, platform, details): "application/version (platform[; details])".
 */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.AuthorProfile;
import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class AuthorSetNatives {
    private AuthorSetNatives() {
    }

    private static CdsServer server(AuthorSet self) {
        return Handles.<Accounts.Service>get(self).server();
    }

    private static AuthorProfile profile(String[] author) {
        return author == null ? null : Handles.wrap(AuthorProfile.class, new Accounts.Profile(author[0], author[1]));
    }

    static long AuthorSet_(IServerConnection serverConnection) {
        return Handles.add(new Accounts.Service(serverConnection));
    }

    static AuthorProfile getAuthorProfile(AuthorSet self, ObjectId authorId) {
        return profile(server(self).authorByOid(Accounts.oid(authorId, "author")));
    }

    static void saveAuthorProfile(AuthorSet self, ObjectId location, AuthorProfile profile) {
        Accounts.Profile p = Handles.get(profile);
        if (p == null)
            throw new IllegalArgumentException("no author profile");
        p.oid = server(self).saveAuthor(Accounts.oid(location, "location"), p.oid, p.externalId);
    }

    static AuthorProfile getAuthorProfileForExternalId(AuthorSet self, ObjectId location, String externalId) {
        return profile(server(self).authorForExternalId(Accounts.oid(location, "location"), externalId));
    }

    static String listContentJson(AuthorSet self, ObjectId objectId, int depth, String fields) {
        CdsServer s = server(self);
        String oid = Accounts.oid(objectId, "object");
        JSONObject out = new JSONObject();
        out.put(oid, entry(s, oid, fields));
        if (depth > 0)
            for (String[] r : s.rows("authors"))
                if (!r[0].equals(oid) && s.levels(r[0]).contains(oid))
                    out.put(r[0], entry(s, r[0], fields));
        return out.toString();
    }

    private static JSONObject entry(CdsServer s, String oid, String fields) {
        JSONObject e = new JSONObject();
        String[] author = s.authorByOid(oid);
        if (author != null) {
            e.put("externalId", author[1]);
            if (!CdsServer.field(author, 3).isEmpty())
                e.put("qualityScore", Double.parseDouble(CdsServer.field(author, 3)));
        }
        e.put("revision", s.settingsRevision(oid));
        if (fields != null && !fields.isBlank()) {
            List<String> keep = Arrays.stream(fields.split(",")).map(String::strip).toList();
            for (String k : e.keySet().toArray(new String[0]))
                if (!keep.contains(k))
                    e.remove(k);
        }
        return e;
    }

    static CdsProperty[] getMergedAuthorSettings(AuthorSet self, ObjectId objectId) {
        return server(self).mergedSettings(Accounts.oid(objectId, "object")).stream()
                .map(r -> Handles.wrap(CdsProperty.class, new Accounts.Property(r[0], r[1], r[2])))
                .toArray(CdsProperty[]::new);
    }

    static String createClientInfo(String version, String application, String platform, String details) {
        return application + "/" + version + " (" + platform + (details == null || details.isEmpty() ? "" : "; " + details) + ")";
    }
}
