/*
 * Runs a capture job through a directory-backed job store with a batch-upload action that talks to
 * a CdsServer started from a stub file. It checks job and action states, store listings, the
 * fields and media the server received, and the exact order of listener callbacks. A first upload
 * fails on an unknown author, and a retry with a known author succeeds. A second manager opened on
 * the same directory then proves the data persisted. The second test shows that interrupt and
 * abandon reach a job's actions, and that a local storage action writes the edit stream under the
 * job id.
 */
package com.talmezo.cds.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import anymodal.capture.ICaptureJobNatives;
import anymodal.capture.IJobStorageManagerNatives;
import anymodal.cdslib.CdsServer;
import com.talmezo.cds.cdslib.ServerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A job is stored, listed, uploaded by a batch-upload action; states and events follow. */
public class CaptureJobTest {
    /**
     * The same base URL starts the server and builds the client connection, so the upload reaches
     * the stub.
     */
    private static final String BASE = "https://cds.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdsServer server;

    /**
     * Runs after each test; the server stays null in the test that never starts one, hence the
     * check.
     */
    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    /** Records every event it gets (a private class: the bridge reaches it too). */
    private static class Events implements IJobListener, IActionListener, IJobStorageManagerListener {
        /**
         * Each callback becomes a string in arrival order, so one list holds the interleaving of
         * job, action and store events.
         */
        final List<String> seen = new ArrayList<>();

        /**
         * The two jobStateChanged overloads are told apart by their first parameter type: this one
         * comes from the job, and the one taking an IJobStorageManager comes from the store.
         */
        public void jobStateChanged(ICaptureJob job, int state) {
            seen.add("job " + state);
        }

        public void actionStateChanged(IAction action, int state) {
            seen.add("action " + state);
        }

        public void jobAdded(IJobStorageManager m, String jobId) {
            seen.add("added " + jobId);
        }

        public void jobStateChanged(IJobStorageManager m, String jobId, int state) {
            seen.add("stored " + state);
        }

        public void jobRemoved(IJobStorageManager m, String jobId) {
            seen.add("removed " + jobId);
        }
    }

    /** A second of a 16 kHz tone as WAV, converted into the job's edit stream. */
    private static void putAudio(ICaptureJob job, File dir) throws Throwable {
        // 16000 samples of two bytes make 32000 bytes: one second at 16000 Hz of a 440 Hz sine
        // with amplitude 8000.
        byte[] pcm = new byte[32000];
        for (int t = 0; t < 16000; t++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
            // Stores the low byte first, then the high byte, which is little-endian; for example v
            // = 8000 = 0x1F40 becomes 0x40, 0x1F.
            pcm[2 * t] = (byte) v;
            pcm[2 * t + 1] = (byte) (v >> 8);
        }
        File wav = new File(dir, "tone.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(16000, 16, 1, true, false), 16000),
                AudioFileFormat.Type.WAVE, wav);
        // The job is told audio has started before the WAV is converted into the edit-stream path
        // the job reports; the test then expects the INCOMPLETE state.
        ICaptureJobNatives.audioStarted(job);
        ActionFactory.convertWavFile(wav.getPath(), ICaptureJobNatives.editStream(job).toString(), false);
    }

    @Test
    public void jobIsStoredListedAndUploaded() throws Throwable {
        server = CdsServer.start(BASE, Path.of("stubs/cds-server.txt"));
        ServerConnection c = new ServerConnection(BASE, "general-hospital", "alice", "alice-pw", "dictation-app", "app-secret-1");
        // A fresh "jobs" folder, which the second manager later reopens by the same path.
        IJobStorageManager store = IJobStorageManagerNatives.open(tmp.newFolder("jobs").toPath());
        Events events = new Events();
        store.addJobStorageManagerListener(events);

        ICaptureJob job = ICaptureJobNatives.newJob();
        job.addJobListener(events);
        // A new job starts in CREATED, before any listener has reported a state change.
        assertEquals(ICaptureJob.JobState.CREATED.intValue(), job.getState());
        // The author id is set to one the server does not know, so the first upload is made to
        // fail.
        job.setAuthorId("nobody");
        job.setWorktype("LETTER");
        job.setPatientInfo(ICaptureJobNatives.patientInfo("mrn", "MRN-42", "name", "Doe, Jane"));
        job.setProperty("department", "cardiology");
        job.setExternalId("EXT-JOB-7");
        IEditStreamBatchUploadAction upload = ActionFactory.constructEditStreamBatchUploadAction(c, 0);
        upload.addActionListener(events);
        ICaptureJobNatives.addAction(job, upload);
        store.addJob(job);
        String id = job.getJobId();
        // The store's added event is the first entry in the list.
        assertEquals("added " + id, events.seen.get(0));

        putAudio(job, tmp.getRoot());
        assertEquals(ICaptureJob.JobState.INCOMPLETE.intValue(), job.getState());
        // The job is found by state, by date from a fixed early time with an empty end, and by its
        // external id.
        assertArrayEquals(new String[] {id}, store.listJobsByState(ICaptureJob.JobState.INCOMPLETE.intValue()));
        String t = job.getAudioCreateTime();
        assertArrayEquals(new String[] {id}, store.listJobsByDate("2000-01-01T00:00:00.000Z", ""));
        // Starting the range at the job's own audio create time, with a null end, lists no job.
        assertArrayEquals(new String[0], store.listJobsByDate(t, null));
        assertArrayEquals(new String[] {id}, store.listJobsByExternal("EXT-JOB-7"));

        // an author the server does not know: the upload fails
        ICaptureJobNatives.dataComplete(job);
        // The failure stays on the action with a reason naming the author, the job moves to
        // ACTION_FAILED, and the server holds no record.
        assertEquals(IAction.ActionState.FAILED.intValue(), upload.getState());
        assertEquals("unknown author nobody", upload.getFailureReason());
        assertEquals(ICaptureJob.JobState.ACTION_FAILED.intValue(), job.getState());
        assertNull(server.job(id));

        // a known author: the retry uploads job record and edit stream
        job.setAuthorId("author-alice");
        // The retry reruns the job's actions; the retry count becomes 1 and the job reaches
        // COMPLETE.
        ICaptureJobNatives.runActions(job);
        assertEquals(IAction.ActionState.DONE.intValue(), upload.getState());
        assertEquals(1, upload.getRetryCount());
        assertEquals(ICaptureJob.JobState.COMPLETE.intValue(), job.getState());
        assertEquals(IAction.ActionType.BATCH.intValue(), job.getAction(0).getActionType());
        assertEquals(id, upload.getJobId());
        // The server's record flattens nested values into dotted keys such as "patient.mrn" and
        // "property.department".
        Map<String, String> r = server.job(id);
        assertEquals("author-alice", r.get("authorId"));
        assertEquals("LETTER", r.get("worktype"));
        assertEquals("MRN-42", r.get("patient.mrn"));
        assertEquals("cardiology", r.get("property.department"));
        // The uploaded media must equal the job's edit-stream file byte for byte.
        assertArrayEquals(Files.readAllBytes(ICaptureJobNatives.editStream(job)), server.media(r.get("mediaId")));

        // Every job-state event is followed by the store's event with the same number, and the
        // failed run and the retry each show their own action events; the numbers are the raw
        // values the listeners received.
        assertEquals(List.of("added " + id, "job 2", "stored 2", "job 3", "stored 3", "action 2", "action 4", "job 6", "stored 6",
                "action 2", "action 3", "job 4", "stored 4"), events.seen);

        // the store is a directory: a second manager reads the same jobs
        IJobStorageManager again = IJobStorageManagerNatives.open(tmp.getRoot().toPath().resolve("jobs"));
        assertArrayEquals(new String[] {id}, again.listJobsByState(ICaptureJob.JobState.COMPLETE.intValue()));
        assertArrayEquals(new String[] {"author-alice"}, again.listAuthors());
        assertArrayEquals(new String[] {id}, again.listJobsByRetry(1));
        ICaptureJob read = again.getJob(id);
        assertEquals("LETTER", read.getWorktype());
        assertEquals("Doe, Jane", ICaptureJobNatives.fields(read.getPatientInfo()).get("name"));
        assertEquals(upload.getActionId(), again.listActionsForJob(id)[0]);
        assertEquals(id, again.listJobForAction(upload.getActionId()));
        assertEquals(t, read.getAudioCreateTime());

        // cleanup removes the finished job
        again.cleanup(IJobStorageManager.CleanupMode.CLEAN_ALL.intValue(), null);
        assertEquals(0, again.listJobs().length);
        assertTrue(!Files.exists(tmp.getRoot().toPath().resolve("jobs").resolve(id)));
    }

    @Test
    public void abandonAndInterruptReachJobAndActions() throws Throwable {
        ICaptureJob job = ICaptureJobNatives.newJob();
        // A local storage action writing to "out", with no passphrase or salt.
        IAction local = ActionFactory.constructLocalStorageAction(tmp.newFolder("out").getPath(), null, null);
        ICaptureJobNatives.addAction(job, local);
        // Interrupting, then abandoning, the job moves its action to the same state; the abandoned
        // action also gets a finalized time.
        job.interrupt();
        assertEquals(ICaptureJob.JobState.INTERRUPTED.intValue(), job.getState());
        assertEquals(IAction.ActionState.INTERRUPTED.intValue(), local.getState());
        job.abandon();
        assertEquals(ICaptureJob.JobState.ABANDONED.intValue(), job.getState());
        assertEquals(IAction.ActionState.ABANDONED.intValue(), local.getState());
        assertNotNull(local.getFinalizedTime());

        ICaptureJob other = ICaptureJobNatives.newJob();
        // Points at the same "out" folder through a built path, this time with a passphrase and
        // salt; after the data is complete the job is COMPLETE and out/<jobId>.es exists.
        IAction copy = ActionFactory.constructLocalStorageAction(tmp.getRoot().getPath() + "/out", "pass", "salt");
        ICaptureJobNatives.addAction(other, copy);
        putAudio(other, tmp.getRoot());
        ICaptureJobNatives.dataComplete(other);
        assertEquals(ICaptureJob.JobState.COMPLETE.intValue(), other.getState());
        assertTrue(Files.exists(tmp.getRoot().toPath().resolve("out").resolve(other.getJobId() + ".es")));
    }
}
