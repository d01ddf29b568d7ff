/*
 * Tests that recognizer properties are kept per speaker. allocate builds and allocates a
 * recognizer over a profile folder with a given default speaker, and its listener records the
 * engine state of each changes-committed event. commit clears that record, commits and waits for
 * one event, so values set before it are checked only once the commit has arrived. tearDown
 * deallocates whatever recognizer is left in rec.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmevan.xcalibur.util.Properties;

import java.beans.PropertyVetoException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.SpeakerProfile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecognizerPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Recognizer rec;
    /**
     * The listener fills this from its own thread, so a blocking queue lets the test thread wait
     * for a commit.
     */
    private final BlockingQueue<Long> commits = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        if (rec != null)
            rec.deallocate();
    }

    /** An allocated recognizer over the profile store with the default speaker given. */
    private Recognizer allocate(String profiles, String defaultSpeaker) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("profileDbName", profiles);
        settings.setProperty("defaultSpeaker", defaultSpeaker);
        // Replaces rec, so tearDown deallocates only the latest recognizer; the test deallocates
        // the first one itself.
        rec = new Recognizer(new RecognizerModeDesc(settings));
        rec.addEngineListener(new javax.speech.recognition.RecognizerAdapter() {
            @Override
            public void changesCommitted(javax.speech.recognition.RecognizerEvent e) {
                commits.add(e.getNewEngineState());
            }
        });
        rec.allocate();
        return rec;
    }

    private void commit() throws Exception {
        // Clearing first keeps an event from an earlier commit from satisfying this wait.
        commits.clear();
        rec.commitChanges();
        // poll returns null if no commit event arrives within 10 seconds, which fails the test.
        assertTrue("changes committed", commits.poll(10, TimeUnit.SECONDS) != null);
    }

    /** A vetoed value is refused; committed values are kept in the speaker's profile and come back after a new allocation. */
    @Test(timeout = 60000)
    public void keepsCommittedValuesInTheSpeakersProfile() throws Exception {
        String profiles = tmp.newFolder("profiles").getPath();
        // The store starts with __root as default speaker; Ann is created and made current
        // afterwards.
        allocate(profiles, "__root");
        SpeakerManager sm = (SpeakerManager) rec.getSpeakerManager();
        // Ann is current before any value is set, so the values go to her profile.
        sm.setCurrentSpeaker(sm.newSpeakerProfile(new SpeakerProfile("ann", "Ann", null), null, true));
        RecognizerProperties props = rec.getRecognizerProperties();
        try {
            // 1.5 is refused, while 0.8 below is accepted.
            props.setConfidenceLevel(1.5f);
            fail("confidence level 1.5 vetoed");
        } catch (PropertyVetoException expected) {
        }
        props.setConfidenceLevel(0.8f);
        props.setSensitivity(0.7f);
        assertEquals(0.5f, props.getConfidenceLevel(), 0f); // pending until the commit
        commit();
        assertEquals(0.8f, props.getConfidenceLevel(), 0f);
        // Saving writes Ann's committed values to the profile folder before the recognizer is
        // released.
        sm.saveCurrentSpeakerProfile();
        rec.deallocate();

        // Ann as the default speaker of a new recognizer: her confidence level from the start
        allocate(profiles, "ann");
        props = rec.getRecognizerProperties();
        // With Ann as default speaker, her saved confidence level holds before any commit.
        assertEquals(0.8f, props.getConfidenceLevel(), 0f);
        // selecting her applies all her values
        sm = (SpeakerManager) rec.getSpeakerManager();
        sm.setCurrentSpeaker(sm.getProfile("ann"));
        // Sensitivity is checked only after selecting Ann and committing.
        commit();
        assertEquals(0.8f, props.getConfidenceLevel(), 0f);
        assertEquals(0.7f, props.getSensitivity(), 0f);
    }
}
