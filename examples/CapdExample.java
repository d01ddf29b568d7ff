// README example: a short CAPD exchange with the server at <host> <port>: starts a session,
// submits the narrative sections given as further arguments, prints the alerts it receives and
// ends the session.
import com.talmezo.capd.client.CapdAlert;
import com.talmezo.capd.client.CapdSection;
import com.talmezo.capd.client.CapdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CapdExample {
    public static void main(String[] args) throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool();
        CapdService capd = new CapdService(args[0], Integer.parseInt(args[1]), "example-user", "provider-1", executor);
        List<CapdSection> sections = new ArrayList<>();
        for (int i = 2; i < args.length; i++)
            sections.add(new CapdSection("Section " + (i - 1), args[i]));

        CompletableFuture<String> session = new CompletableFuture<>();
        capd.startSession("example-conversation", new HashMap<>(), session::complete, e -> session.completeExceptionally(new Exception(e.getDescription())));
        String sessionId = session.get();

        CompletableFuture<Void> submitted = new CompletableFuture<>();
        capd.submitApplicationState(sessionId, sections, submitted::complete, e -> submitted.completeExceptionally(new Exception(e.getDescription())));
        submitted.get();

        CompletableFuture<List<CapdAlert>> alerts = new CompletableFuture<>();
        capd.getMostRecentAlerts(sessionId, alerts::complete, e -> alerts.completeExceptionally(new Exception(e.getDescription())));
        List<CapdAlert> received = alerts.get();
        System.out.println((received == null ? 0 : received.size()) + " alert(s) for session " + sessionId);
        if (received != null)
            for (CapdAlert alert : received)
                System.out.println("  " + alert);

        CompletableFuture<Void> ended = new CompletableFuture<>();
        capd.endSession(sessionId, ended::complete, e -> ended.completeExceptionally(new Exception(e.getDescription())));
        ended.get();
        executor.shutdown();
    }
}
