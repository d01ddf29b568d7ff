/*
 * Stand-in engine (not product code): SpecialtyMapTransferTask. getVersionedMapsFromCds asks the
 * in-process CDS server the connection reaches (anymodal.cdslib.CdsServer) for its specialty maps
 * of the locale on behalf of the connection's user: a valid access token, else the connection's
 * account, user and password, as the server accepts them. The answer is a container holding those
 * maps with the server's versions, under the locale as asked; null when there is no server, the
 * user is refused or the server has no map for the locale.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import anymodal.interactive.SpecialtyMaps.SMap;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.interactive.SpecialtyMapsByLanguageAndVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SpecialtyMapTransferTaskNatives {
    private SpecialtyMapTransferTaskNatives() {
    }

    static SpecialtyMapsByLanguageAndVersion getVersionedMapsFromCds(IServerConnection serverConnection, String key) {
        CdsServer s = CdsServer.of(serverConnection);
        if (s == null)
            return null;
        if (s.token(serverConnection.getAccessTokenAsString()) == null) {
            try {
                s.user(serverConnection.getAccount(), serverConnection.getUserName(), serverConnection.getPassword());
            } catch (CdsServer.Refused e) {
                return null;
            }
        }
        List<SMap> maps = new ArrayList<>();
        for (Map.Entry<String, Map<String, String[]>> v : s.specialtyMaps(key).entrySet()) {
            SMap m = new SMap(key, v.getKey());
            m.rows.putAll(v.getValue());
            maps.add(m);
        }
        return maps.isEmpty() ? null : Handles.wrap(SpecialtyMapsByLanguageAndVersion.class, maps);
    }
}
