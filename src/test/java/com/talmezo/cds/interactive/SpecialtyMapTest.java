/*
 * Checks a locale's specialty maps from three sources in one pass: the built-in map, the map a
 * CdsServer serves from its data file, and the versioned maps written to a StorageManager in a
 * temporary folder and read back. The storage checks run before the fetch to show nothing is
 * stored yet, so the later reads can only come from the write at the end of the try block. The
 * server is stopped in the finally block whether or not the fetch assertions pass.
 */
package com.talmezo.cds.interactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import anymodal.cdslib.CdsServer;
import com.talmezo.cds.cdslib.ServerConnection;

import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpecialtyMapTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The built-in map of a locale, and the server's map fetched, stored and read back (client 10.4.1.0). */
    @Test
    public void defaultAndFetchedMapsFollowTheData() throws Exception {
        // stubs/specialty-maps.txt: en-US 1 serves this client, en-US 12.0 does not yet
        SpecialtyMap def = SpecialtyMap.getDefaultMap("en_US");
        assertArrayEquals(new String[] {"GEN", "ORT", "NEU", "GEN:pathology-app"}, def.getKeys());
        assertEquals("Orthopedics", def.getDisplay("ORT"));
        assertEquals("neurology", def.getDomain("NEU"));
        assertTrue(def.isDomainValid("pathology:legacy"));
        assertFalse(def.isDomainValid("radiology"));
        assertFalse(def.containsKey("RAD"));
        // Only en_US has built-in data here, and a locale without it yields null rather than an
        // empty map.
        assertNull(SpecialtyMap.getDefaultMap("fr_FR"));

        StorageManager storage = new StorageManager(tmp.getRoot().getPath());
        SpecialtyMapManager manager = SpecialtyMapManager.construct(storage);
        assertNull(SpecialtyMap.getMap(storage, "en_US"));
        assertFalse(manager.isSpecialtyMapAvailable("en_US"));

        // stubs/cds-server.txt: en-US 10 and 10.4, de-DE 10
        CdsServer server = CdsServer.start("https://cds.example.test", Paths.get("stubs/cds-server.txt"));
        try {
            ServerConnection alice = new ServerConnection("https://cds.example.test", "general-hospital", "alice", "alice-pw");
            SpecialtyMap fetched = SpecialtyMapTransferTask.getMapFromCds(alice, "en_US");
            assertArrayEquals(new String[] {"GEN", "RAD", "CAR", "GEN:pathology-app"}, fetched.getKeys());
            // A wrong password gives null instead of throwing.
            assertNull(SpecialtyMapTransferTask.getVersionedMapsFromCds(
                    new ServerConnection("https://cds.example.test", "general-hospital", "alice", "wrong"), "en_US"));

            SpecialtyMapsByLanguageAndVersion maps = SpecialtyMapTransferTask.getVersionedMapsFromCds(alice, "en_US");
            assertEquals(2, maps.size());
            assertArrayEquals(new String[] {"en_US"}, maps.getAllLanguages());
            maps.writeVersionedMapsForLocale(storage, "en_US");
        } finally {
            server.stop();
        }

        // The maps were written under "en_US" and are read here as "en-US", so the lookup has to
        // treat both spellings alike.
        SpecialtyMap stored = SpecialtyMap.getMap(storage, "en-US");
        // These are the server's keys, not the built-in GEN, ORT, NEU set, which shows that the
        // stored map is the one being read.
        assertArrayEquals(new String[] {"GEN", "RAD", "CAR", "GEN:pathology-app"}, stored.getKeys());
        assertEquals("Cardiology", stored.getDisplay("CAR"));
        assertEquals("pathology", stored.getDomain("GEN:pathology-app"));
        assertTrue(stored.isDomainValid("radiology"));
        // "neurology" is valid only in the built-in map, so rejecting it here confirms the stored
        // map is in use.
        assertFalse(stored.isDomainValid("neurology"));
        assertTrue(manager.isSpecialtyMapAvailable("en_US"));
        assertFalse(manager.isSpecialtyMapAvailable("de_DE"));
    }
}
