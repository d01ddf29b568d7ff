// README example: starts the in-process stand-in CDS server (data: stubs/cds-server.txt), connects
// to it, prints the endpoints, the code versions, the CDS home and the specialty map of the locale
// given on the command line (fetched from the server; the built-in default if it has none).
import anymodal.cdslib.CdsServer;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.IServerConnectionListener;
import com.talmezo.cds.cdslib.ServerConnection;
import com.talmezo.cds.interactive.SpecialtyMap;
import com.talmezo.cds.interactive.SpecialtyMapTransferTask;

import java.nio.file.Path;

public class CdsConnect {
    public static void main(String[] args) throws Exception {
        String locale = args[0], base = "https://cds.example.test/cds";
        CdsServer.start(base, Path.of("stubs/cds-server.txt"));

        ServerConnection c = new ServerConnection(base, "general-hospital", "alice", "alice-pw");
        c.addListener(new IServerConnectionListener() {
            public void accessTokenRefreshed(IServerConnection source) {
                System.out.println("token:     " + source.getAccessTokenAsString());
            }

            public void connectionFailed(IServerConnection source, String reason) {
                System.out.println("failed:    " + reason);
            }
        });
        c.checkAndUpdateAccessToken();

        System.out.println("base:      " + c.getBaseEndpoint());
        String[][] endpoints = {
            {"audio archive", c.getAudioArchiveEndpoint()}, {"author set", c.getAuthorSetEndpoint()},
            {"registry", c.getCloudRegistryServiceEndpoint()}, {"dictation", c.getInteractiveDictationEndpoint()},
            {"job control", c.getJobControlEndpoint()}, {"live jobs", c.getLiveJobControlEndpoint()},
            {"media", c.getMediaEndpoint()}, {"resources", c.getRecognizerResourcesEndpoint()},
            {"redirected", c.getRedirectedEndpoint()}, {"remote recognizer", c.getRemoteRecognizerServiceEndpoint()},
            {"system info", c.getSystemInfoEndpoint()}, {"user manager", c.getUserManagerEndpoint()}};
        for (String[] e : endpoints)
            System.out.printf("  %-18s %s%n", e[0], e[1]);
        System.out.println("server:    " + c.getServerCodeVersion(c.getSystemInfoEndpoint()) + " (client "
                + CodeVersion.getCodeVersion() + "), UAA " + c.isUaaAvailable() + ", CDS home " + c.getCdsHome());

        SpecialtyMap map = SpecialtyMapTransferTask.getMapFromCds(c, locale);
        System.out.println("specialty map " + locale + (map != null ? " (from CDS):" : " (default):"));
        if (map == null)
            map = SpecialtyMap.getDefaultMap(locale);
        for (String key : map == null ? new String[0] : map.getKeys())
            System.out.printf("  %-18s %-22s %s%n", key, map.getDisplay(key), map.getDomain(key));
    }
}
