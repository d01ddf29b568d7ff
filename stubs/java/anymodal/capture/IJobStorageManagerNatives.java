/* Stand-in engine (not product code): IJobStorageManager, a job store in a directory. Each job is a
 * subdirectory named by its job id holding
 *   job.properties   java.util.Properties (ISO-8859-1, other characters escaped): jobId, jsmId, externalId,
 *                    reportId, authorId, worktype, audioCreateTime, dataCompleteTime, completeTime,
 *                    state (JobState code), patient.<name>, property.<name>, actions (count) and per
 *                    action i: action.<i>.id, .type, .state, .displayName, .failureReason,
 *                    .finalizedTime, .audioCreateTime, .retryCount, .directory
 *   audio.es         the job's edit stream (ActionFactory's "AMES" format), if it has audio
 * A stored job's files are rewritten on every change. Jobs read back keep their actions' records;
 * upload actions read back have no connection (a rerun fails with "no server connection").
 *
 * Listing rules: listJobs* return job ids sorted by audioCreateTime, then id. listJobsByDate(from, to):
 * audioCreateTime strictly between the bounds (times as ICaptureJobNatives writes them; null or empty:
 * unbounded). listJobsByState(code), ByExternal, ByReport, ByAuthor: equal values. listJobsByRetry(n):
 * jobs whose retry count (their actions' retries) is at least n. listAuthors: distinct authors, sorted.
 * removeJob(id, state): the job takes state (its listeners hear it) and leaves the store, files and
 * all. cleanup(mode, id) / cleanupJob(mode, id) (id null or empty: every job; cleanup only touches
 * COMPLETE, CANCELED and ABANDONED jobs, cleanupJob any): CLEAN_AUDIO deletes audio.es, CLEAN_JOBS and
 * CLEAN_ALL remove the job; cleanupJob answers whether there was such a job. reset() forgets the
 * jobs held and reads the directory again.
 * Listeners (IJobStorageManagerListener): jobAdded(IJobStorageManager m, String jobId),
 * jobRemoved(m, jobId), jobStateChanged(m, jobId, int state).
 *
 * Accessor for hosts (the product has no factory for it):
 *   public static IJobStorageManager open(Path directory)   the store in directory (made if missing)
 */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.ICaptureJob;
import com.talmezo.cds.capture.IJobStorageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class IJobStorageManagerNatives {
    static final String AUDIO = "audio.es", RECORD = "job.properties";

    /** A store: its directory and the jobs in it. */
    static final class Store {
        final Path dir;
        final Map<String, ICaptureJobNatives.Job> jobs = new ConcurrentHashMap<>();
        final CopyOnWriteArrayList<JavaEventBridge> bridges = new CopyOnWriteArrayList<>();

        Store(Path dir) {
            this.dir = dir;
        }

        synchronized void save(ICaptureJobNatives.Job j) {
            Properties p = new Properties();
            p.setProperty("jobId", j.jobId);
            p.setProperty("jsmId", j.jsmId);
            p.setProperty("externalId", j.externalId);
            p.setProperty("reportId", j.reportId);
            p.setProperty("authorId", j.authorId);
            p.setProperty("worktype", j.worktype);
            p.setProperty("audioCreateTime", j.audioCreateTime);
            p.setProperty("dataCompleteTime", j.dataCompleteTime);
            p.setProperty("completeTime", j.completeTime);
            p.setProperty("state", String.valueOf(j.state));
            j.patient.forEach((k, v) -> p.setProperty("patient." + k, v));
            j.properties.forEach((k, v) -> p.setProperty("property." + k, v));
            p.setProperty("actions", String.valueOf(j.actions.size()));
            int i = 0;
            for (IActionNatives.Action a : j.actions) {
                String k = "action." + i++ + ".";
                p.setProperty(k + "id", a.actionId);
                p.setProperty(k + "type", String.valueOf(a.type));
                p.setProperty(k + "state", String.valueOf(a.state));
                p.setProperty(k + "displayName", a.displayName);
                p.setProperty(k + "failureReason", a.failureReason);
                p.setProperty(k + "finalizedTime", a.finalizedTime);
                p.setProperty(k + "audioCreateTime", a.audioCreateTime);
                p.setProperty(k + "retryCount", String.valueOf(a.retryCount));
                if (a.directory != null)
                    p.setProperty(k + "directory", a.directory);
            }
            try {
                Path d = dir.resolve(j.jobId);
                Files.createDirectories(d);
                try (OutputStream out = Files.newOutputStream(d.resolve(RECORD))) {
                    p.store(out, "capture job (stand-in job store)");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        ICaptureJobNatives.Job load(Path d) throws IOException {
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(d.resolve(RECORD))) {
                p.load(in);
            }
            ICaptureJobNatives.Job j = new ICaptureJobNatives.Job();
            j.jobId = p.getProperty("jobId");
            j.jsmId = p.getProperty("jsmId", "");
            j.externalId = p.getProperty("externalId", "");
            j.reportId = p.getProperty("reportId", "");
            j.authorId = p.getProperty("authorId", "");
            j.worktype = p.getProperty("worktype", "");
            j.audioCreateTime = p.getProperty("audioCreateTime", "");
            j.dataCompleteTime = p.getProperty("dataCompleteTime", "");
            j.completeTime = p.getProperty("completeTime", "");
            j.state = Integer.parseInt(p.getProperty("state", "1"));
            for (String k : new TreeSet<>(p.stringPropertyNames())) {
                if (k.startsWith("patient."))
                    j.patient.put(k.substring(8), p.getProperty(k));
                else if (k.startsWith("property."))
                    j.properties.put(k.substring(9), p.getProperty(k));
            }
            int n = Integer.parseInt(p.getProperty("actions", "0"));
            for (int i = 0; i < n; i++) {
                String k = "action." + i + ".";
                IActionNatives.Action a = new IActionNatives.Action();
                a.actionId = p.getProperty(k + "id");
                a.type = Integer.parseInt(p.getProperty(k + "type"));
                a.state = Integer.parseInt(p.getProperty(k + "state"));
                a.displayName = p.getProperty(k + "displayName", "");
                a.failureReason = p.getProperty(k + "failureReason", "");
                a.finalizedTime = p.getProperty(k + "finalizedTime", "");
                a.audioCreateTime = p.getProperty(k + "audioCreateTime", "");
                a.retryCount = Integer.parseInt(p.getProperty(k + "retryCount", "0"));
                a.runs = (a.state == IAction.ActionState.CREATED.intValue()) ? 0 : 1;
                a.directory = p.getProperty(k + "directory");
                a.job = j;
                j.actions.add(a);
            }
            if (Files.exists(d.resolve(AUDIO)))
                j.editStream = d.resolve(AUDIO);
            j.store = this;
            return j;
        }

        void read() throws IOException {
            jobs.clear();
            Files.createDirectories(dir);
            try (Stream<Path> s = Files.list(dir)) {
                for (Path d : (Iterable<Path>) s::iterator)
                    if (Files.isRegularFile(d.resolve(RECORD))) {
                        ICaptureJobNatives.Job j = load(d);
                        jobs.put(j.jobId, j);
                    }
            }
        }

        void fire(String event, Object... args) throws Throwable {
            if (bridges.isEmpty())
                return;
            Object[] all = new Object[args.length + 1];
            all[0] = Handles.wrap(IJobStorageManager.class, this);
            System.arraycopy(args, 0, all, 1, args.length);
            for (JavaEventBridge b : bridges)
                b.fire(event, all);
        }

        String[] list(Predicate<ICaptureJobNatives.Job> which) {
            return jobs.values().stream().filter(which)
                    .sorted(Comparator.comparing((ICaptureJobNatives.Job j) -> j.audioCreateTime).thenComparing(j -> j.jobId))
                    .map(j -> j.jobId).toArray(String[]::new);
        }

        void remove(ICaptureJobNatives.Job j) throws Throwable {
            jobs.remove(j.jobId);
            j.store = null;
            Path d = dir.resolve(j.jobId);
            if (j.editStream != null && j.editStream.startsWith(d)) {
                // the job keeps its audio, outside the store
                Path keep = Files.createTempDirectory("capture-job").resolve(AUDIO);
                if (Files.exists(j.editStream))
                    Files.copy(j.editStream, keep);
                j.editStream = keep;
            }
            delete(d);
            fire("jobRemoved", j.jobId);
        }
    }

    private IJobStorageManagerNatives() {
    }

    static void delete(Path d) throws IOException {
        if (!Files.exists(d))
            return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }

    public static IJobStorageManager open(Path directory) throws IOException {
        Store s = new Store(directory);
        s.read();
        return Handles.wrap(IJobStorageManager.class, s);
    }

    static Store store(IJobStorageManager m) {
        return Handles.get(m);
    }

    static void reset(IJobStorageManager self) throws IOException {
        store(self).read();
    }

    static String[] listJobs(IJobStorageManager self) {
        return store(self).list(j -> true);
    }

    static String[] listJobsByDate(IJobStorageManager self, String fromExclusive, String toExclusive) {
        return store(self).list(j -> !j.audioCreateTime.isEmpty()
                && (fromExclusive == null || fromExclusive.isEmpty() || j.audioCreateTime.compareTo(fromExclusive) > 0)
                && (toExclusive == null || toExclusive.isEmpty() || j.audioCreateTime.compareTo(toExclusive) < 0));
    }

    static String[] listJobsByState(IJobStorageManager self, int state) {
        return store(self).list(j -> j.state == state);
    }

    static String[] listJobsByRetry(IJobStorageManager self, int count) {
        return store(self).list(j -> j.actions.stream().mapToInt(a -> a.retryCount).sum() >= count);
    }

    static String[] listJobsByExternal(IJobStorageManager self, String id) {
        return store(self).list(j -> j.externalId.equals(id));
    }

    static String[] listJobsByReport(IJobStorageManager self, String id) {
        return store(self).list(j -> j.reportId.equals(id));
    }

    static String listJobForAction(IJobStorageManager self, String id) {
        for (ICaptureJobNatives.Job j : store(self).jobs.values())
            if (ICaptureJobNatives.actionIds(j).contains(id))
                return j.jobId;
        return null;
    }

    static String[] listActionsForJob(IJobStorageManager self, String id) {
        ICaptureJobNatives.Job j = store(self).jobs.get(id);
        return (j == null) ? new String[0] : ICaptureJobNatives.actionIds(j).toArray(new String[0]);
    }

    static String[] listAuthors(IJobStorageManager self) {
        return store(self).jobs.values().stream().map(j -> j.authorId).filter(a -> !a.isEmpty()).distinct().sorted()
                .toArray(String[]::new);
    }

    static String[] listJobsByAuthor(IJobStorageManager self, String id) {
        return store(self).list(j -> j.authorId.equals(id));
    }

    static ICaptureJob getJob(IJobStorageManager self, String id) {
        ICaptureJobNatives.Job j = (id == null) ? null : store(self).jobs.get(id);
        return (j == null) ? null : Handles.wrap(ICaptureJob.class, j);
    }

    /** Takes the job in (moving its edit stream into the store); a job of another store leaves that one. */
    static void addJob(IJobStorageManager self, ICaptureJob job) throws Throwable {
        Store s = store(self);
        ICaptureJobNatives.Job j = ICaptureJobNatives.job(job);
        if (j.store == s)
            return;
        if (j.store != null)
            j.store.remove(j);
        Path d = s.dir.resolve(j.jobId);
        Files.createDirectories(d);
        if (j.editStream != null) {
            if (Files.exists(j.editStream))
                Files.copy(j.editStream, d.resolve(AUDIO), StandardCopyOption.REPLACE_EXISTING);
            j.editStream = d.resolve(AUDIO);
        }
        j.store = s;
        s.jobs.put(j.jobId, j);
        s.save(j);
        s.fire("jobAdded", j.jobId);
    }

    static void removeJob(IJobStorageManager self, String id, int state) throws Throwable {
        ICaptureJobNatives.Job j = store(self).jobs.get(id);
        if (j == null)
            return;
        ICaptureJobNatives.setState(j, state);
        store(self).remove(j);
    }

    private static boolean finished(ICaptureJobNatives.Job j) {
        return j.state == ICaptureJob.JobState.COMPLETE.intValue() || j.state == ICaptureJob.JobState.CANCELED.intValue()
                || j.state == ICaptureJob.JobState.ABANDONED.intValue();
    }

    static void cleanup(IJobStorageManager self, int mode, String id) throws Throwable {
        for (ICaptureJobNatives.Job j : new ArrayList<>(store(self).jobs.values()))
            if ((id == null || id.isEmpty() || j.jobId.equals(id)) && finished(j))
                clean(store(self), j, mode);
    }

    static boolean cleanupJob(IJobStorageManager self, int mode, String id) throws Throwable {
        boolean any = false;
        for (ICaptureJobNatives.Job j : new ArrayList<>(store(self).jobs.values()))
            if (id == null || id.isEmpty() || j.jobId.equals(id)) {
                clean(store(self), j, mode);
                any = true;
            }
        return any;
    }

    private static void clean(Store s, ICaptureJobNatives.Job j, int mode) throws Throwable {
        if (mode == IJobStorageManager.CleanupMode.CLEAN_AUDIO.intValue()) {
            if (j.editStream != null)
                Files.deleteIfExists(j.editStream);
            j.editStream = null;
        } else {
            s.jobs.remove(j.jobId);
            j.store = null;
            j.editStream = null;
            delete(s.dir.resolve(j.jobId));
            s.fire("jobRemoved", j.jobId);
        }
    }

    static void addJobStorageManagerListener_(IJobStorageManager self, RefObject l) {
        store(self).bridges.addIfAbsent(Objects.requireNonNull(Handles.get(l)));
    }
}
