/* Stand-in engine (not product code): ServerConnection's own natives (construction, listeners); the
 * rest are served by IServerConnectionNatives. */
package anymodal.cdslib;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.cdslib.ServerConnection;

public final class ServerConnectionNatives {
    private ServerConnectionNatives() {
    }

    static long ServerConnection_(String baseEndpoint, String account, String userName, String password, String dialogResponseOnFail,
            String dialogResponseOnOK, String dialogResponseOnRetry, String dialogResponseOnIgnore, String clientId,
            String clientSecret, String proxyServer, String proxyUserName) {
        return Handles.add(new IServerConnectionNatives.Conn(baseEndpoint, account, userName, password, clientId, clientSecret,
                proxyServer, proxyUserName));
    }

    static void addListener_(ServerConnection self, RefObject eventListener) {
        IServerConnectionNatives.conn(self).bridges.addIfAbsent(Handles.<JavaEventBridge>get(eventListener));
    }

    static void removeListener_(ServerConnection self, RefObject eventListener) {
        IServerConnectionNatives.conn(self).bridges.remove(Handles.<JavaEventBridge>get(eventListener));
    }
}
