/*
 * Checks the mobile SDK's process-wide services under Robolectric. MMMobile.initialize keeps the
 * context and sets up the log file that logMessage appends to. MMReachability relays connectivity
 * broadcasts to its two delegates. Log files are uploaded encrypted to the media store of the
 * CdsServer that the MobileHost rule runs. The upload test decrypts what the server stored to
 * check that both the log and the user's text arrived.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talmezo.cds.cdslib.EncryptionUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MMMobileTest {
    @Rule
    public MobileHost host = new MobileHost();

    @Test
    public void initializeLogsAndReportsTheNetworkToBothDelegates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MMMobile.initialize(app);
        assertEquals(app, MMMobile.getContext());
        MMMobile.logMessage("hello from the test");
        // A null message is still logged, as the text "null" after a space.
        MMMobile.logMessage(null);
        String log = new String(Files.readAllBytes(MMMobile.logFile().toPath()), "UTF-8");
        assertTrue(log, log.contains("hello from the test") && log.contains(" null\n"));
        assertFalse(MMMobile.getVersion().isEmpty());

        final List<String> heard = new ArrayList<>();
        MMReachability reachability = MMReachability.getInstance();
        reachability.delegate = delegate(heard, "sdk");
        reachability.reachabilityDelegateAssistant = delegate(heard, "assistant");
        // After each broadcast the main looper is idled so the receiver has run before the network
        // is checked.
        reachability.register(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MMMobile.checkNetwork());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the same state again is no change
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MMMobile.checkNetwork());

        // Each change is reported to the SDK delegate before the assistant's.
        assertEquals(List.of("sdk lost", "assistant lost", "sdk restored", "assistant restored"), heard);
    }

    @Test
    public void logsAreUploadedEncryptedToTheServersMediaStore() throws Exception {
        MMMobile.logMessage("something went wrong");
        MMServerConnection conn = new MMServerConnection(host.base(), "alice", "alice-pw", "home-alice");
        MMAuthor alice = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        assertEquals("success", upload(conn, alice, "the toolbar froze"));
        File enc = File.createTempFile("log", ".enc"), dec = File.createTempFile("log", ".txt");
        byte[] stored = null;
        // Alice's upload is stored under an id that starts with her external id.
        for (String mediaId : host.server.mediaIds())
            if (mediaId.startsWith("mobile-logs/EXT-1001/"))
                stored = host.server.media(mediaId);
        Files.write(enc.toPath(), stored);
        // The stored bytes go through a temporary file because decryptFile works on paths.
        assertTrue(EncryptionUtility.decryptFile(enc.getPath(), dec.getPath()));
        String log = new String(Files.readAllBytes(dec.toPath()), "UTF-8");
        // The user's text is appended as the final line of the log.
        assertTrue(log, log.contains("something went wrong") && log.endsWith("User text: the toolbar froze\n"));

        // no server there: the callback hears why
        MMServerConnection nowhere = new MMServerConnection(host.base().replace("/cds", "/elsewhere"), "alice", "alice-pw", "");
        // With no author and no text, the shorter overload is called, and the test checks only
        // that the outcome is not "success".
        assertFalse(upload(nowhere, null, null).equals("success"));
    }

    /**
     * Starts the upload and waits up to 200 rounds of 25 ms, about 5 seconds, idling the main
     * looper each round so a callback posted there can run; get(0) throws if none has run by then.
     */
    private static String upload(MMServerConnection conn, MMAuthor author, String text) throws InterruptedException {
        final List<String> outcome = new ArrayList<>();
        MMLogUploaderCallback callback = new MMLogUploaderCallback() {
            @Override
            public void success() {
                outcome.add("success");
            }

            @Override
            public void failed(String reason) {
                outcome.add(reason);
            }
        };
        if (text == null)
            MMMobile.uploadEncryptedLogFilesToMModalForDebugging(conn, author, callback);
        else
            MMMobile.uploadEncryptedLogFilesToMModalForDebugging(conn, author, text, callback);
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get(0);
    }

    /**
     * Builds a delegate that records each event as its name followed by "lost" or "restored".
     */
    private static MMReachabilityDelegate delegate(final List<String> heard, final String name) {
        return new MMReachabilityDelegate() {
            @Override
            public void networkRestored() {
                heard.add(name + " restored");
            }

            @Override
            public void networkLost() {
                heard.add(name + " lost");
            }
        };
    }
}
