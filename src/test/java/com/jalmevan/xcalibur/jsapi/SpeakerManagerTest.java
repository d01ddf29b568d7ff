/*
 * Checks the speaker manager against a profile store in a temporary folder. A group record "ward"
 * is written straight to the store, then a recognizer is allocated over that folder. The test
 * creates, switches, saves, reverts and deletes profiles, comparing the listener events in order.
 * A second recognizer over the same folder then checks what was kept.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.util.Db;
import com.jalmevan.xcalibur.util.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.speech.recognition.SpeakerProfile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpeakerManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Recognizer rec;
    /**
     * Filled by the engine listener with each committed engine state; commit() waits on it.
     */
    private final BlockingQueue<Long> commits = new LinkedBlockingQueue<>();
    /** The speaker manager's events as "id profile-id". */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // rec is set before allocation, so a recognizer whose allocation failed is still
        // deallocated; after the mid-test deallocate, rec holds the second recognizer.
        if (rec != null)
            rec.deallocate();
    }

    /** The speaker manager of an allocated recognizer over the profile store, its events recorded. */
    private SpeakerManager allocate(String profiles) throws Exception {
        Properties settings = new Properties();
        // The profileDbName setting is what points the recognizer at the test's store folder.
        settings.setProperty("profileDbName", profiles);
        rec = new Recognizer(new RecognizerModeDesc(settings));
        // Registered before allocate(), so the commit events of this recognizer all reach the
        // queue.
        rec.addEngineListener(new javax.speech.recognition.RecognizerAdapter() {
            @Override
            public void changesCommitted(javax.speech.recognition.RecognizerEvent e) {
                commits.add(e.getNewEngineState());
            }
        });
        rec.allocate();
        SpeakerManager sm = (SpeakerManager) rec.getSpeakerManager();
        sm.addListener(new SpeakerManagerListener() {
            public void speakerCreated(SpeakerManagerEvent e) { add(e); }
            public void speakerDeleted(SpeakerManagerEvent e) { add(e); }
            public void speakerReverted(SpeakerManagerEvent e) { add(e); }
            public void speakerSaved(SpeakerManagerEvent e) { add(e); }
            public void speakerUpdated(SpeakerManagerEvent e) { add(e); }
            public void speakerChanged(SpeakerManagerEvent e) { add(e); }

            private void add(SpeakerManagerEvent e) {
                // A speaker-less event is written with "null" as its profile part, as in the
                // expected "855 null".
                events.add(e.getId() + " " + (e.getSpeakerProfile() == null ? null : e.getSpeakerProfile().getId()));
            }
        });
        return sm;
    }

    private void commit() throws Exception {
        // Clearing first stops a state left from an earlier commit from passing the wait; poll
        // returns null after 10 seconds, which fails the assertion.
        commits.clear();
        rec.commitChanges();
        assertTrue("changes committed", commits.poll(10, TimeUnit.SECONDS) != null);
    }

    private static String[] ids(SpeakerProfile[] profiles) {
        String[] ids = new String[profiles.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = profiles[i].getId();
        // Sorted so the comparison does not depend on the order the manager lists profiles in.
        java.util.Arrays.sort(ids);
        return ids;
    }

    /** Profiles are created, switched, saved, reverted and deleted in the store, with the listener events. */
    @Test(timeout = 60000)
    public void managesSpeakerProfilesInTheStore() throws Exception {
        String profiles = tmp.newFolder("profiles").getPath();
        DbUserProfile ward = new DbUserProfile("ward", true);
        ward.setGroup(true);
        // Written before any recognizer exists, so the first allocation finds ward already stored
        // as a group.
        new com.jalmevan.xcalibur.recognition.SpeakerManager(new Db(profiles), "__root").writeRecord(ward);

        SpeakerManager sm = allocate(profiles);
        // A null id is generated from the name, "Ann" giving "Ann_1"; ward becomes its parent
        // group.
        SpeakerProfile ann = sm.newSpeakerProfile(new SpeakerProfile(null, "Ann", "office"), sm.getProfile("ward"), true);
        SpeakerProfile bob = sm.newSpeakerProfile(new SpeakerProfile("bob", "Bob", null));
        assertEquals("Ann_1", ann.getId());
        assertArrayEquals(new String[] { "Ann_1", "bob" }, ids(sm.listKnownSpeakers()));
        assertArrayEquals(new String[] { "Ann_1", "bob", "ward" }, ids(sm.listKnownSpeakers(true)));

        sm.setCurrentSpeaker(ann);
        commit();
        // with a profile current, null has no record
        assertNull(sm.getRecordFor(null));
        ann.setVariant("home");
        sm.saveCurrentSpeakerProfile();
        ann.setVariant("car");
        sm.revertCurrentSpeaker();
        assertEquals("home", ann.getVariant());

        sm.setCurrentSpeaker(bob);
        // Deleting the current speaker leaves no speaker current.
        sm.deleteSpeaker(bob);
        assertEquals(null, sm.getCurrentSpeaker());
        // The full event sequence, each entry an event id then a profile id, in the order the
        // calls above fired them.
        assertEquals(List.of("850 Ann_1", "850 bob", "855 Ann_1", "853 Ann_1", "855 Ann_1", "852 Ann_1", "855 bob",
                "855 null", "851 bob"), events);
        // Deallocated so the next recognizer reads only what reached the store.
        rec.deallocate();

        sm = allocate(profiles);
        // bob is gone after its deletion, while Ann_1 kept its name, its saved variant and its
        // parent group.
        assertArrayEquals(new String[] { "Ann_1" }, ids(sm.listKnownSpeakers()));
        ann = sm.getProfile("Ann_1");
        assertEquals("Ann", ann.getName());
        assertEquals("home", ann.getVariant());
        assertEquals("ward", sm.getRecordFor(ann).getParentGroup());
    }
}
