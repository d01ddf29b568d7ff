/*
 * Writes three recognizer description files of key=value lines and extracts a wake-word voice
 * activity detector from the best one for a locale and microphone. It then stores that detector
 * and finds and extracts it again from the provider's storage folder. Candidates whose code
 * version is newer than the client's are passed over, and among the rest the higher generation
 * wins. The sensitivity is set before storing, so reading it back shows the later results come
 * from storage and not from the recognizers.
 */
package com.talmezo.cds.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.cds.cdslib.CodeVersion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WakeWordVoiceActivityDetectorProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins the lines with newlines, with none after the last one, and writes them as UTF-8.
     */
    private static void write(File f, String... lines) throws Exception {
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** A wake-word Vad extracted from the most compatible recognizer, stored, found for its locale and microphone, extracted again. */
    @Test
    public void storedVadIsFoundAndExtractedAgain() throws Exception {
        File recognizers = tmp.newFolder("ELW");
        write(new File(recognizers, "a.wakeword"), "locale=en-US", "microphone=The SDS Mic,Headset", "codeVersion=10.2", "generation=2", "timeoutMs=8000");
        write(new File(recognizers, "b.wakeword"), "locale=en-US", "microphone=*", "codeVersion=10.4", "generation=1");
        write(new File(recognizers, "c.wakeword"), "locale=en-US", "microphone=*", "codeVersion=99.0", "generation=9");  // newer than the client
        File storageDir = tmp.newFolder("storage");
        WakeWordVoiceActivityDetectorProvider provider = new WakeWordVoiceActivityDetectorProvider(new StorageManager(storageDir.getPath()));
        CodeVersion v = CodeVersion.getCodeVersion();   // 10.4.1.0

        // "en_US" still matches files written with "en-US", and b.wakeword, with microphone "*",
        // accepts any microphone.
        assertTrue(provider.isVoiceActivityDetectorAvailable(recognizers.getPath(), "en_US", "the sds mic", v));
        assertFalse(provider.isVoiceActivityDetectorAvailable(recognizers.getPath(), "de-DE", "The SDS Mic", v));

        IVoiceActivityDetector vad = provider.extractWakeWordVadFromMostCompatibleRecognizer(recognizers.getPath(), "en-US", "The SDS Mic", 3);
        assertNotNull(vad);
        assertEquals(8000, vad.getTimeout());                    // a.wakeword: generation 2 beats 1; 9 is too new
        assertNull(provider.extractWakeWordVadFromMostCompatibleRecognizer(recognizers.getPath(), "fr-FR", "The SDS Mic", 3));
        // Changing the sensitivity before storing marks the stored copy, which is checked again
        // after the second extraction.
        vad.setSensitivity(0.75f);
        assertTrue(provider.storeWakeWordVad(vad));

        File vadDir = new File(storageDir, "wake-word-vads");
        // Storing creates exactly one file in the wake-word-vads folder under the storage
        // directory.
        assertEquals(1, vadDir.list().length);
        ObjectDescriptor[] found = provider.getCompatibleWakeWordVadDescriptors(vadDir.getPath(), "en-US", "The SDS Mic", v);
        assertEquals(1, found.length);
        assertTrue(found[0].toString().contains("audioConfigId"));
        // The stored Vad is not found for "Headset", although a.wakeword listed it.
        assertEquals(0, provider.getCompatibleWakeWordVadDescriptors(vadDir.getPath(), "en-US", "Headset", v).length);

        // microphone before locale here
        IVoiceActivityDetector again = provider.getBestCompatibleVadFromWakeWordVadDir(vadDir.getPath(), "The SDS Mic", "en-US", v, 2);
        assertNotNull(again);
        assertEquals(0.75f, again.getSensitivity(), 1e-6);
        assertEquals(8000, again.getTimeout());
        assertNull(provider.getBestCompatibleVadFromWakeWordVadDir(vadDir.getPath(), "The SDS Mic", "en-US", v, 3));
        assertNull(provider.getBestCompatibleVadFromWakeWordVadDir(vadDir.getPath(), "en-US", "The SDS Mic", v, 0));

        // a stored Vad alone makes one available, without recognizers
        assertTrue(provider.isVoiceActivityDetectorAvailable(tmp.newFolder("empty").getPath(), "en-US", "The SDS Mic", v));
    }
}
