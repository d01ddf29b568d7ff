/* Stand-in engine (not product code): ServerConnectionFactory; a non-empty location becomes the global CDS home. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ServerConnection;

public final class ServerConnectionFactoryNatives {
    private ServerConnectionFactoryNatives() {
    }

    static IServerConnection constructServerConnection(String server, String login, String password, String location) {
        return constructServerConnection(server, login, password, location, "", "", "", "");
    }

    static IServerConnection constructServerConnection(String server, String login, String password, String location,
            String clientId, String clientSecret, String accessToken, String refreshToken) {
        IServerConnectionNatives.Conn c = new IServerConnectionNatives.Conn(server, "", login, password, clientId, clientSecret, "", "");
        c.globalCdsHome = location;
        c.accessToken = accessToken;
        c.refreshToken = refreshToken;
        return Handles.wrap(ServerConnection.class, c);
    }
}
