/*
 * Holds the process-wide context set by initialize and uses it for two jobs: appending timestamped
 * lines to a private log file, and sending that file, encrypted, to the server of an
 * MMServerConnection. Both jobs go through logFile(), so both need initialize to have run first.
 * Until then logMessage skips the file, and an upload reports a failure to its callback. Appends
 * and the copy taken for an upload lock the same MMMobile.class monitor, so the copy never holds a
 * half-written line.
 */
package com.talmezo.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmezo.cds.cdslib.EncryptionUtility;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.Library;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's process-wide state: the application context, the log, the version, and the upload of
 * the log for debugging. A host calls initialize(Context) before anything else.
 */
public class MMMobile {
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold a screen alive; it stays null until initialize runs.
     */
    public static Context context;

    static final String VERSION = "1.0";
    static final String LOG_TAG = "mmMobile";
    static final String LOG_FILE = "mmMobile.log";

    /** Keeps the application context and loads the engine library. */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        Library.init();
    }

    public static Context getContext() {
        return context;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean checkNetwork() {
        return MMReachability.hasNetwork();
    }

    /** Writes message (null allowed) to the Android log and to the SDK's log file. */
    public static void logMessage(String message) {
        // Logcat gets the line even before initialize; String.valueOf turns null into "null".
        Log.d(LOG_TAG, String.valueOf(message));
        if (context == null)
            return;
        synchronized (MMMobile.class) {
            try (FileWriter w = new FileWriter(logFile(), true)) {
                // A new SimpleDateFormat is made on each call because its instances are not
                // thread-safe; FileWriter's append flag keeps the earlier lines.
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message + "\n");
            } catch (IOException e) {
                // A failed write is only warned about in logcat and never thrown, so logging
                // cannot break its caller.
                Log.w(LOG_TAG, "could not write the log file: " + e);
            }
        }
    }

    static File logFile() {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    public static void uploadEncryptedLogFilesToMModalForDebugging(MMServerConnection connection, MMAuthor author, MMLogUploaderCallback callback) {
        // The same upload, with no user text appended.
        uploadEncryptedLogFilesToMModalForDebugging(connection, author, null, callback);
    }

    /**
     * Encrypts the log file (and the text, if any) and puts it into the media store of the connection's
     * server, under the author's name; the callback hears the outcome on the main thread.
     */
    public static void uploadEncryptedLogFilesToMModalForDebugging(final MMServerConnection connection, final MMAuthor author, final String text, final MMLogUploaderCallback callback) {
        // The file and network work runs off the calling thread, so this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    IServerConnection c = connection.getServerConnection();
                    // The folder is mobile-logs/<id>/<yyyyMMdd-HHmmss>. The id is the author's
                    // external id, or the connection's login when there is no author or no
                    // external id. It is URL-encoded, so a slash or space cannot add path levels.
                    String folder = "mobile-logs/" + URLEncoder.encode(author == null || author.externalId() == null ? connection.login : author.externalId(), "UTF-8")
                            + "/" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                    File dir = context.getCacheDir();
                    File plain = new File(dir, LOG_FILE);
                    synchronized (MMMobile.class) {
                        // Copied under the log lock to a cache file, so the appended text and the
                        // encryption never touch the live log; REPLACE_EXISTING overwrites a copy
                        // left by an earlier upload.
                        Files.copy(logFile().toPath(), plain.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (text != null)
                        Files.write(plain.toPath(), ("\nUser text: " + text + "\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
                    File encrypted = new File(dir, LOG_FILE + ".enc");
                    // encryptFile reports failure by returning false; this line turns that into an
                    // IOException so the callback receives a reason.
                    if (!EncryptionUtility.encryptFile(plain.getPath(), encrypted.getPath(), EncryptionUtility.EncryptionType.AES))
                        throw new IOException("encryption of the log failed");
                    put(c, folder + "/" + encrypted.getName(), Files.readAllBytes(encrypted.toPath()));
                    plain.delete();
                    encrypted.delete();
                } catch (Exception e) {
                    // Some exceptions carry no message, so toString supplies at least the class
                    // name.
                    failure = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String reason = failure;
                // Posting to the main looper lets the callback update the UI directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null)
                            callback.success();
                        else
                            callback.failed(reason);
                    }
                });
            }
        }).start();
    }

    /** PUTs data to the media endpoint of the connection, with its access token. */
    private static void put(IServerConnection c, String path, byte[] data) throws IOException {
        // Refreshed before the token is read, so the header carries a current one.
        c.checkAndUpdateAccessToken();
        HttpURLConnection http = (HttpURLConnection) new URL(c.getMediaEndpoint() + "/" + path).openConnection();
        http.setRequestMethod("PUT");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + c.getAccessTokenAsString());
        http.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = http.getOutputStream()) {
            out.write(data);
        }
        // getResponseCode sends the request and waits for the answer; the connection is then
        // released before the status is judged.
        int code = http.getResponseCode();
        http.disconnect();
        // Any status outside 200–299 fails: 204 / 100 is 2 and passes, while 304 / 100 is 3 and
        // throws.
        if (code / 100 != 2)
            throw new IOException("the server answered " + code);
    }
}
