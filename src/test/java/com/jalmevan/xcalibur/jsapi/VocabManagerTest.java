/*
 * Checks that a recognizer's vocabulary manager holds word additions and removals back until
 * commitChanges, and lists a word as a problem word once a commit refuses it. A listener
 * registered before allocate pushes each committed event's new engine state onto a queue. commit()
 * clears that queue, commits, and waits for an entry, so every assertion after it sees the applied
 * changes.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.speech.Word;

import org.junit.After;
import org.junit.Test;

public class VocabManagerTest {
    private Recognizer rec;
    /**
     * Filled by the changesCommitted listener; being a blocking queue, it lets the test thread
     * wait for the event.
     */
    private final BlockingQueue<Long> commits = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        if (rec != null)
            rec.deallocate();
    }

    private void commit() throws Exception {
        // Cleared first so that an entry left by an earlier commit cannot satisfy the wait below.
        commits.clear();
        rec.commitChanges();
        // poll returns null if no event arrives within ten seconds, and that fails the test.
        assertTrue("changes committed", commits.poll(10, TimeUnit.SECONDS) != null);
    }

    private static Word word(String written, String spoken) {
        Word w = new Word();
        w.setWrittenForm(written);
        w.setSpokenForm(spoken);
        return w;
    }

    /** Words added and removed take effect at the commit; a word the dictionary refuses is a problem word. */
    @Test(timeout = 60000)
    public void appliesWordChangesAtCommit() throws Exception {
        rec = new Recognizer(new RecognizerModeDesc(null));
        rec.addEngineListener(new javax.speech.recognition.RecognizerAdapter() {
            @Override
            public void changesCommitted(javax.speech.recognition.RecognizerEvent e) {
                commits.add(e.getNewEngineState());
            }
        });
        rec.allocate();
        javax.speech.VocabManager vm = rec.getVocabManager();

        vm.addWord(word("C3PO", "see three pee oh"));
        vm.addWord(word("R2", null)); // neither spoken form nor pronunciation
        // Before the commit the added word is not visible yet, and no problem words are reported.
        assertNull(vm.getWords("C3PO"));
        assertEquals(0, vm.listProblemWords().length);
        commit();
        assertEquals("see three pee oh", vm.getWords("C3PO")[0].getSpokenForm());
        assertNull(vm.getWords("R2"));
        assertEquals(1, vm.listProblemWords().length);
        assertEquals("R2", vm.listProblemWords()[0].getWrittenForm());

        vm.removeWord(word("C3PO", "see three pee oh"));
        // Removal is staged too: the word stays listed until the next commit.
        assertEquals(1, vm.getWords("C3PO").length);
        commit();
        assertNull(vm.getWords("C3PO"));
    }
}
