/* Stand-in engine (not product code): ICaptureJob. A Job holds author, worktype, patient info,
 * properties, ids, times, its actions and its JobState code; changes reach the job's listeners
 * (IJobListener) as jobStateChanged(ICaptureJob job, int state), and the job store it is in (which
 * rewrites its files). Times are UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (they sort as text).
 *
 * Life of a job: CREATED (new) -> INCOMPLETE (audio being written) -> DATACOMPLETE (audio concluded;
 * then its actions run in order, in the calling thread) -> COMPLETE (every action DONE) or
 * ACTION_FAILED (an action FAILED; runActions retries the failed ones). interrupt() and abandon()
 * set INTERRUPTED / ABANDONED, and the same state on every action not yet DONE.
 *
 * Accessors for hosts and other stand-ins (the product has no factory for jobs or patient info):
 *   public static ICaptureJob newJob()                      a new job (CREATED) with a new job id
 *   public static IPatientInfo patientInfo(String... keyValues)   patient info from name, value pairs
 *   public static Map<String, String> fields(IPatientInfo p)      its fields
 *   public static void addAction(ICaptureJob job, IAction a)      the job runs a when its data is complete
 *   public static Path editStream(ICaptureJob job)          the job's edit-stream file (ActionFactory's
 *                                                           "AMES" format; in a temporary directory
 *                                                           until the job is stored), not yet written
 *   public static void audioStarted(ICaptureJob job)        audio is being written: INCOMPLETE, audioCreateTime
 *   public static void dataComplete(ICaptureJob job)        the edit stream is concluded: DATACOMPLETE, actions run
 *   public static void runActions(ICaptureJob job)          runs the actions not DONE again (their retry count grows)
 */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.ICaptureJob;
import com.talmezo.cds.capture.IPatientInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ICaptureJobNatives {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A job's state. */
    static final class Job {
        String jobId, jsmId, externalId = "", reportId = "", authorId = "", worktype = "";
        String audioCreateTime = "", dataCompleteTime = "", completeTime = "";
        int state = ICaptureJob.JobState.CREATED.intValue();
        Map<String, String> patient = new LinkedHashMap<>();
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<IActionNatives.Action> actions = new CopyOnWriteArrayList<>();
        final CopyOnWriteArrayList<JavaEventBridge> bridges = new CopyOnWriteArrayList<>();
        IJobStorageManagerNatives.Store store;
        Path editStream;
    }

    private ICaptureJobNatives() {
    }

    static String now() {
        return TIME.format(Instant.now());
    }

    static Job job(ICaptureJob j) {
        return Handles.get(j);
    }

    public static ICaptureJob newJob() {
        Job j = new Job();
        j.jobId = UUID.randomUUID().toString();
        j.jsmId = "jsm-" + j.jobId.substring(0, 8);
        return Handles.wrap(ICaptureJob.class, j);
    }

    public static IPatientInfo patientInfo(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            m.put(keyValues[i], keyValues[i + 1]);
        return Handles.wrap(IPatientInfo.class, m);
    }

    public static Map<String, String> fields(IPatientInfo p) {
        Map<String, String> m = Handles.get(p);
        return (m == null) ? Map.of() : new LinkedHashMap<>(m);
    }

    public static void addAction(ICaptureJob job, IAction a) {
        IActionNatives.Action act = Handles.get(a);
        act.job = job(job);
        act.audioCreateTime = job(job).audioCreateTime;
        job(job).actions.add(act);
        changed(job(job));
    }

    public static synchronized Path editStream(ICaptureJob job) {
        Job j = job(job);
        if (j.editStream == null) {
            try {
                j.editStream = (j.store != null) ? j.store.dir.resolve(j.jobId).resolve(IJobStorageManagerNatives.AUDIO)
                        : Files.createTempDirectory("capture-job").resolve(IJobStorageManagerNatives.AUDIO);
                Files.createDirectories(j.editStream.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return j.editStream;
    }

    public static void audioStarted(ICaptureJob job) throws Throwable {
        Job j = job(job);
        if (j.audioCreateTime.isEmpty())
            j.audioCreateTime = now();
        for (IActionNatives.Action a : j.actions)
            a.audioCreateTime = j.audioCreateTime;
        setState(j, ICaptureJob.JobState.INCOMPLETE.intValue());
    }

    public static void dataComplete(ICaptureJob job) throws Throwable {
        Job j = job(job);
        if (j.audioCreateTime.isEmpty())
            audioStarted(job);
        j.dataCompleteTime = now();
        setState(j, ICaptureJob.JobState.DATACOMPLETE.intValue());
        runActions(job);
    }

    public static void runActions(ICaptureJob job) throws Throwable {
        Job j = job(job);
        for (IActionNatives.Action a : j.actions)
            if (a.state != IAction.ActionState.DONE.intValue())
                IActionNatives.run(a);
        settle(j);
    }

    /** COMPLETE once every action is DONE, ACTION_FAILED if one FAILED. */
    static void settle(Job j) throws Throwable {
        boolean done = true, failed = false;
        for (IActionNatives.Action a : j.actions) {
            done &= a.state == IAction.ActionState.DONE.intValue();
            failed |= a.state == IAction.ActionState.FAILED.intValue();
        }
        if (failed) {
            setState(j, ICaptureJob.JobState.ACTION_FAILED.intValue());
        } else if (done) {
            j.completeTime = now();
            setState(j, ICaptureJob.JobState.COMPLETE.intValue());
        }
    }

    static void setState(Job j, int state) throws Throwable {
        j.state = state;
        changed(j);
        if (!j.bridges.isEmpty()) {
            ICaptureJob w = Handles.wrap(ICaptureJob.class, j);
            for (JavaEventBridge b : j.bridges)
                b.fire("jobStateChanged", w, state);
        }
        if (j.store != null)
            j.store.fire("jobStateChanged", j.jobId, state);
    }

    /** Rewrites the job's files if it is stored. */
    static void changed(Job j) {
        if (j.store != null)
            j.store.save(j);
    }

    static void interrupt(ICaptureJob self) throws Throwable {
        end(job(self), ICaptureJob.JobState.INTERRUPTED.intValue(), IAction.ActionState.INTERRUPTED.intValue());
    }

    static void abandon(ICaptureJob self) throws Throwable {
        end(job(self), ICaptureJob.JobState.ABANDONED.intValue(), IAction.ActionState.ABANDONED.intValue());
    }

    private static void end(Job j, int jobState, int actionState) throws Throwable {
        for (IActionNatives.Action a : j.actions)
            if (a.state != IAction.ActionState.DONE.intValue())
                IActionNatives.setState(a, actionState);
        setState(j, jobState);
    }

    static int getState(ICaptureJob self) {
        return job(self).state;
    }

    static int getActionN(ICaptureJob self) {
        return job(self).actions.size();
    }

    static IAction getAction(ICaptureJob self, int i) {
        return IActionNatives.wrap(job(self).actions.get(i));
    }

    static String getExternalId(ICaptureJob self) {
        return job(self).externalId;
    }

    static int getRetryCount(ICaptureJob self) {
        int n = 0;
        for (IActionNatives.Action a : job(self).actions)
            n += a.retryCount;
        return n;
    }

    static String getJobId(ICaptureJob self) {
        return job(self).jobId;
    }

    static String getJsmId(ICaptureJob self) {
        return job(self).jsmId;
    }

    static String getReportId(ICaptureJob self) {
        return job(self).reportId;
    }

    static String getAuthorId(ICaptureJob self) {
        return job(self).authorId;
    }

    static String getWorktype(ICaptureJob self) {
        return job(self).worktype;
    }

    static String getAudioCreateTime(ICaptureJob self) {
        return job(self).audioCreateTime;
    }

    static String getDataCompleteTime(ICaptureJob self) {
        return job(self).dataCompleteTime;
    }

    static String getCompleteTime(ICaptureJob self) {
        return job(self).completeTime;
    }

    static IPatientInfo getPatientInfo(ICaptureJob self) {
        return Handles.wrap(IPatientInfo.class, job(self).patient);
    }

    static String getProperty(ICaptureJob self, String name) {
        return job(self).properties.get(name);
    }

    static String[] listProperties(ICaptureJob self) {
        return job(self).properties.keySet().toArray(new String[0]);
    }

    static void setAuthorId(ICaptureJob self, String s) {
        job(self).authorId = (s == null) ? "" : s;
        changed(job(self));
    }

    static void setWorktype(ICaptureJob self, String s) {
        job(self).worktype = (s == null) ? "" : s;
        changed(job(self));
    }

    static void setPatientInfo(ICaptureJob self, IPatientInfo p) {
        Map<String, String> m = Handles.get(p);
        job(self).patient = (m == null) ? new LinkedHashMap<>() : m;
        changed(job(self));
    }

    static void setProperty(ICaptureJob self, String name, String value) {
        if (value == null)
            job(self).properties.remove(name);
        else
            job(self).properties.put(name, value);
        changed(job(self));
    }

    static void setExternalId(ICaptureJob self, String s) {
        job(self).externalId = (s == null) ? "" : s;
        changed(job(self));
    }

    static void setReportId(ICaptureJob self, String s) {
        job(self).reportId = (s == null) ? "" : s;
        changed(job(self));
    }

    static void addJobListener_(ICaptureJob self, RefObject l) {
        job(self).bridges.addIfAbsent(Handles.get(l));
    }

    static List<String> actionIds(Job j) {
        List<String> ids = new ArrayList<>();
        for (IActionNatives.Action a : j.actions)
            ids.add(a.actionId);
        return ids;
    }
}
