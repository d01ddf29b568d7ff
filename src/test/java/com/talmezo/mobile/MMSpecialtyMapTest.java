/*
 * Tests two MMMobile features on a Robolectric application. The first fetches versioned maps for
 * MMSpecialtyMap.locale from a CDS server, writes them to MMInteractive's storage manager and
 * checks the specialty map. The second checks MMResultObject's accessors over one result from a
 * recognizer fed a generated WAV file. Neither test uses MobileHost, so each initializes MMMobile
 * itself, and the first starts and stops its own CdsServer from the same stubs file.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import anymodal.cdslib.CdsServer;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizerListener;
import com.talmezo.cds.interactive.SpecialtyMapTransferTask;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMSpecialtyMapTest {
    private static final String BASE = "https://cds-maps.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void specialtiesAndDomainsFromTheStoredMapThenTheDefaultMap() throws Exception {
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        // The server is needed only for the fetch; the finally block stops it even if the fetch or
        // write throws, before any assertion runs.
        CdsServer server = CdsServer.start(BASE, Path.of("stubs/cds-server.txt"));
        try {
            MMServerConnection conn = new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
            // Fetched maps are written into MMInteractive's storage manager, and the assertions
            // that follow expect their entries.
            SpecialtyMapTransferTask.getVersionedMapsFromCds(conn.getServerConnection(), MMSpecialtyMap.locale)
                    .writeVersionedMapsForLocale(MMInteractive.getInstance().mStorageManager, MMSpecialtyMap.locale);
        } finally {
            server.stop();
        }
        assertArrayEquals(new String[] {"Cardiology", "General", "General (Pathology)", "Radiology"}, MMSpecialtyMap.listSpecialities());
        String[] domains = MMSpecialtyMap.listDomains();
        // The test doesn't rely on the order listDomains returns, so the array is sorted before
        // the comparison, unlike the specialty list, which is compared as returned.
        Arrays.sort(domains);
        assertArrayEquals(new String[] {"cardiology", "general-medicine", "pathology", "radiology"}, domains);
        assertEquals("cardiology", MMSpecialtyMap.getDomainForSpecialty("CAR"));
        assertTrue(MMSpecialtyMap.isValidDomain("radiology"));
        assertFalse(MMSpecialtyMap.isValidDomain("astrology"));
        // a key only the built-in default map has
        assertEquals("neurology", MMSpecialtyMap.getDomainForSpecialty("NEU"));
        // A key found in neither map gives null.
        assertNull(MMSpecialtyMap.getDomainForSpecialty("XYZ"));
        // useDefaultMap is static, so the value set here stays for any later code in the same JVM.
        MMSpecialtyMap.useDefaultMap = false;
    }

    @Test
    public void resultAccessorsReadTheBestAlternative() throws Exception {
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        File wav = MobileHost.wav(tmp.getRoot(), "no acute distress");
        final List<AsyncResult> results = new ArrayList<>();
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        rec.addListener(new Listener(results));
        // results.get(0) is read right after this call returns, so the listener must have received
        // the result by then or the lines below throw.
        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(wav.getPath()), "wav"));

        MMResultObject r = new MMResultObject();
        r.addResult(results.get(0));
        assertEquals("no acute distress", r.getText());
        assertEquals(1f, r.getConfidence(), 0f);
        // The WAV holds 32000 samples at 16 kHz, which is two seconds, matching an audioLength of
        // 2000 in milliseconds.
        assertEquals(2000, r.getIntValueFromJsonDetail("audioLength"));
        assertEquals(0, r.getIntValueFromJsonDetail("numTokens"));
        assertFalse(r.isPartial());
        assertFalse(r.isPhraseComplete());
        assertEquals(results.get(0).getResultId(), r.getResultId());
    }

    /**
     * Appends every result it is handed to the shared list, in delivery order.
     */
    private static class Listener implements IAsyncRecognizerListener {
        private final List<AsyncResult> results;

        Listener(List<AsyncResult> results) {
            this.results = results;
        }

        public void resultReady(IAsyncRecognizer source, AsyncResult result) {
            results.add(result);
        }
    }
}
