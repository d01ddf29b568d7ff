package com.talmezo.cds.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;

import ezjcom.JComObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The AME control drives an editor object (the ezjcom stand-in) over COM. */
public class AmeSpeechControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static class Results implements IAsyncRecognizerListener {
        final List<AsyncResult> seen = new ArrayList<>();

        public void resultReady(IAsyncRecognizer source, AsyncResult result) {
            seen.add(result);
        }
    }

    /** The results the stand-in recognizer gives for two seconds of audio with transcript beside it. */
    private List<AsyncResult> recognize(AsyncRecognizer rec, String transcript) throws Exception {
        byte[] b = new byte[64000];
        File f = tmp.newFile("a.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(16000, 16, 1, true, false), 32000),
                AudioFileFormat.Type.WAVE, f);
        Files.writeString(tmp.getRoot().toPath().resolve("a.txt"), transcript);
        Results results = new Results();
        rec.addListener(results);
        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(f.getPath()), "wav"));
        return results.seen;
    }

    @Test
    public void connectedControlDrivesTheEditorInOrder() throws Exception {
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        List<AsyncResult> results = recognize(rec, "the patient is stable\n");
        assertEquals(1, results.size());
        AsyncResult result = results.get(0);

        IAmeSpeechControl control = AsyncRecognizerFactory.constructAmeSpeechControl();
        control.addListener(new IAmeSpeechControlListener() {
        });
        JComObject editor = new JComObject(3);
        control.connect(rec, editor);

        // the cookie stored for the engine is removed again once connect2 has taken the editor
        List<String> calls = editor.getCalls();
        assertEquals(3, calls.size());
        assertEquals("GetInterfaceVersion()", calls.get(0));
        assertEquals("StoreInGIT(" + editor + ")", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("RemoveFromGIT("));
        int cookie = Integer.parseInt(calls.get(2).replaceAll("\\D", ""));
        assertNull(JComObject.getInterfaceFromGlobal(cookie));

        control.initializeDocument("<document><p>Findings:</p></document>");
        control.insertDictatedTextWithTimestamps(result, 250);
        control.execCommand("new paragraph");
        control.execCommand2("bold that", 80);
        assertEquals(List.of(
                "InitializeDocument(<document><p>Findings:</p></document>)",
                "InsertDictatedTextWithTimestamps(the patient is stable, " + result.getStartTime() + ", 2000, 250)",
                "ExecCommand(new paragraph)",
                "ExecCommand2(bold that, 80)"), editor.getCalls().subList(3, 7));

        // settings stay in the control
        assertEquals(false, control.getCommandsEnabled());
        control.setCommandsEnabled(true);
        control.setCommandConfidenceThreshold(0.75f);
        control.setMaxAsyncResults(4);
        control.setProperty("language", "en-US");
        assertEquals(true, control.getCommandsEnabled());
        assertEquals(0.75f, control.getCommandConfidenceThreshold(), 0f);
        assertEquals(4, control.getMaxAsyncResults());
        assertEquals("en-US", control.getProperty("language"));
        assertNull(control.getProperty("country"));
        assertEquals(7, editor.getCalls().size());

        control.disconnect();
        try {
            control.execCommand("new paragraph");
            fail("a disconnected control reached the editor");
        } catch (IllegalStateException expected) {
        }
        assertEquals(7, editor.getCalls().size());
    }

    @Test
    public void failedConnectsLeaveNoGlobalInterfaceTableEntry() {
        IAmeSpeechControl control = AsyncRecognizerFactory.constructAmeSpeechControl();

        JComObject old = new JComObject(2);
        try {
            control.connect(AsyncRecognizerFactory.constructTestRecognizer(), old);
            fail("interface version 2 accepted");
        } catch (Error expected) {
            assertTrue(expected.getMessage().startsWith("This AME version does not support"));
        }
        assertEquals(List.of("GetInterfaceVersion()"), old.getCalls());

        // connect2 refuses a missing recognizer; the cookie is removed all the same
        JComObject editor = new JComObject(3);
        try {
            control.connect(null, editor);
            fail("connected without a recognizer");
        } catch (IllegalArgumentException expected) {
        }
        List<String> calls = editor.getCalls();
        assertEquals(3, calls.size());
        assertTrue(calls.get(2), calls.get(2).startsWith("RemoveFromGIT("));
        assertNull(JComObject.getInterfaceFromGlobal(Integer.parseInt(calls.get(2).replaceAll("\\D", ""))));
    }
}
