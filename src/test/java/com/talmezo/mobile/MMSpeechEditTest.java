package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import anymodal.cdslib.CdsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMSpeechEditTest {
    private static final String BASE = "https://cds-speech.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdsServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server = CdsServer.start(BASE, Path.of("stubs/cds-server.txt"));
    }

    @After
    public void stop() {
        System.clearProperty("anymodal.recorder");
        server.stop();
    }

    /** The microphone plays two seconds of tone, heard as the given lines. */
    private void speak(String... lines) throws Exception {
        byte[] b = new byte[64000];
        for (int i = 0; i < 32000; i++) {
            short v = (short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / 16000.0));
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        File wav = tmp.newFile("mic.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(16000, 16, 1, true, false), 32000),
                AudioFileFormat.Type.WAVE, wav);
        Files.writeString(tmp.getRoot().toPath().resolve("mic.txt"), String.join("\n", lines));
        System.setProperty("anymodal.recorder", wav.getPath());
    }

    private MMSpeechEdit connect(EditText edit) throws Exception {
        MMServerConnection conn = new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
        MMAuthor author = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        MMSpeechEdit speechEdit = MMSpeechEdit.getInstance();
        speechEdit.delegate = (MMSpeechEditProtocol) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MMSpeechEditProtocol.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        speechEdit.configure(new MMEditTextAdapter(edit), conn);
        speechEdit.prepareForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
        speechEdit.connectToSpeechServer();
        speechEdit.enableEditingCommands();
        return speechEdit;
    }

    private static void record(MMSpeechEdit speechEdit) throws Exception {
        speechEdit.startRecording();
        for (int i = 0; i < 200 && speechEdit.isRecording(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dictationIsFormattedIntoTheEditorAtTheCaretAndACommandRunsOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        edit.setText("History. Allergies: none.");
        edit.setSelection("History.".length());
        MMSpeechEdit speechEdit = connect(edit);

        speak("the patient is stable", "select previous word");
        record(speechEdit);
        assertEquals("History. The patient is stable Allergies: none.", edit.getText().toString());
        assertEquals("stable", edit.getText().subSequence(edit.getSelectionStart(), edit.getSelectionEnd()).toString().trim());
        assertTrue(events.toString(), events.containsAll(List.of("recognizerReady", "recordingStarted", "recordingStopped", "executedEditingCommand")));
    }
}
