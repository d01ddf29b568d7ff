/*
 * Drives MMSpeechEdit on a real EditText in a Robolectric activity. connect installs a proxy
 * delegate that logs method names, then configures, prepares, connects and enables editing
 * commands, in that order. record starts recording from the WAV that MobileHost.speak points the
 * recorder at and pumps the main looper until recording stops. The test checks where the dictation
 * lands, what a spoken command selects and which delegate calls occurred.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;


import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMSpeechEditTest {
    private static final String BASE = "https://cds-speech.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public MobileHost host = new MobileHost(BASE);

    /**
     * Names of the delegate methods called, in call order, with duplicates kept.
     */
    private final List<String> events = new ArrayList<>();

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
        // At most 200 rounds of 20 ms, about four seconds; each idle runs the callbacks posted to
        // the main looper.
        for (int i = 0; i < 200 && speechEdit.isRecording(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs callbacks posted after isRecording turned false.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dictationIsFormattedIntoTheEditorAtTheCaretAndACommandRunsOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        edit.setText("History. Allergies: none.");
        // Puts the caret at offset 8, just after the first sentence's period.
        edit.setSelection("History.".length());
        MMSpeechEdit speechEdit = connect(edit);

        // Two lines: the dictation first, then a command.
        MobileHost.speak(tmp.getRoot(), "the patient is stable", "select previous word");
        record(speechEdit);
        // The dictation is capitalized and placed between the two original sentences.
        assertEquals("History. The patient is stable Allergies: none.", edit.getText().toString());
        // The selection is trimmed because the assertion pins only the selected word, not any
        // spaces around it.
        assertEquals("stable", edit.getText().subSequence(edit.getSelectionStart(), edit.getSelectionEnd()).toString().trim());
        assertTrue(events.toString(), events.containsAll(List.of("recognizerReady", "recordingStarted", "recordingStopped", "executedEditingCommand")));
    }
}
