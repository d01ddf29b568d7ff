/* Stand-in engine (not product code): IAction and its types (local storage, remote storage, batch
 * and live upload; ActionFactory makes them). An Action moves CREATED -> PROCESSING -> DONE or
 * FAILED (with a failure reason); ABANDONED / INTERRUPTED when it or its job is abandoned or
 * interrupted. Each change reaches the action's listeners (IActionListener) as
 * actionStateChanged(IAction action, int state). The job runs its actions when its data is complete
 * (ICaptureJobNatives); a run after the first counts as a retry.
 *
 * What a run does:
 *   LOCAL   copies the job's edit stream to <directory>/<jobId>.es (sealed with the passphrase and
 *           salt in the stand-in's encrypted format when a passphrase is given)
 *   BATCH, LIVE, REMOTE   upload to the in-process CDS server the connection reaches, after
 *           checkAndUpdateAccessToken: the edit stream to its media store (media id = job id; REMOTE
 *           stores no media), then the job record to its job-control store (jobId, jsmId, authorId,
 *           worktype, externalId, reportId, audioCreateTime, dataCompleteTime, mediaId, actionType,
 *           patient.<name>, property.<name>). Refused: no server, no valid token, an author the server
 *           does not know (neither author oid nor external id), a job without audio. LIVE uploads
 *           the concluded stream in one piece, like BATCH.
 */
package anymodal.capture;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import anymodal.cdslib.Crypto;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.IEditStreamBatchUploadAction;
import com.talmezo.cds.capture.IEditStreamLiveUploadAction;
import com.talmezo.cds.capture.IRemoteStorageAction;
import com.talmezo.cds.cdslib.EncryptionUtility;
import com.talmezo.cds.cdslib.IServerConnection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IActionNatives {
    /** An action's state. */
    static final class Action {
        int type;
        int state = IAction.ActionState.CREATED.intValue();
        String actionId = UUID.randomUUID().toString(), displayName = "", failureReason = "", finalizedTime = "",
                audioCreateTime = "";
        int retryCount, runs;
        /** LOCAL: directory, passphrase, salt. */
        String directory, passPhrase, salt;
        /** uploads: the connection (absent for actions read back from a job store). */
        IServerConnection connection;
        ICaptureJobNatives.Job job;
        final CopyOnWriteArrayList<JavaEventBridge> bridges = new CopyOnWriteArrayList<>();
    }

    private IActionNatives() {
    }

    static Action action(IAction a) {
        return Handles.get(a);
    }

    /** The wrapper of a's type. */
    static IAction wrap(Action a) {
        if (a.type == IAction.ActionType.BATCH.intValue())
            return Handles.wrap(IEditStreamBatchUploadAction.class, a);
        if (a.type == IAction.ActionType.LIVE.intValue())
            return Handles.wrap(IEditStreamLiveUploadAction.class, a);
        if (a.type == IAction.ActionType.REMOTE.intValue())
            return Handles.wrap(IRemoteStorageAction.class, a);
        return Handles.wrap(IAction.class, a);
    }

    static void setState(Action a, int state) throws Throwable {
        a.state = state;
        if (state == IAction.ActionState.DONE.intValue() || state == IAction.ActionState.FAILED.intValue()
                || state == IAction.ActionState.ABANDONED.intValue())
            a.finalizedTime = ICaptureJobNatives.now();
        if (a.job != null)
            ICaptureJobNatives.changed(a.job);
        if (a.bridges.isEmpty())
            return;
        IAction w = wrap(a);
        for (JavaEventBridge b : a.bridges)
            b.fire("actionStateChanged", w, state);
    }

    /** Runs a for its job: PROCESSING, then DONE or FAILED. */
    static void run(Action a) throws Throwable {
        if (a.runs++ > 0)
            a.retryCount++;
        a.failureReason = "";
        setState(a, IAction.ActionState.PROCESSING.intValue());
        try {
            ICaptureJobNatives.Job j = a.job;
            Path es = j.editStream;
            if (es == null || !Files.exists(es))
                throw new IOException("job " + j.jobId + " has no audio");
            if (a.type == IAction.ActionType.LOCAL.intValue())
                store(a, j, Files.readAllBytes(es));
            else
                upload(a, j, Files.readAllBytes(es));
            setState(a, IAction.ActionState.DONE.intValue());
        } catch (IOException | IllegalStateException e) {
            a.failureReason = e.getMessage();
            setState(a, IAction.ActionState.FAILED.intValue());
        }
    }

    private static void store(Action a, ICaptureJobNatives.Job j, byte[] es) throws IOException {
        Path dir = Path.of(a.directory);
        Files.createDirectories(dir);
        boolean seal = a.passPhrase != null && !a.passPhrase.isEmpty();
        Files.write(dir.resolve(j.jobId + ".es"), seal ? new Crypto.Key(a.passPhrase, a.salt, EncryptionUtility.EncodingType.NONE.intValue(), Crypto.AES).seal(es) : es);
    }

    private static void upload(Action a, ICaptureJobNatives.Job j, byte[] es) throws IOException {
        if (a.connection == null)
            throw new IllegalStateException("no server connection");
        a.connection.checkAndUpdateAccessToken();
        CdsServer server = CdsServer.of(a.connection);
        if (server == null)
            throw new IllegalStateException("no CDS server at " + a.connection.getBaseEndpoint());
        if (server.token(a.connection.getAccessTokenAsString()) == null)
            throw new IllegalStateException("not authorized at " + server.address());
        if (server.author(j.authorId) == null)
            throw new IllegalStateException("unknown author " + j.authorId);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("jobId", j.jobId);
        r.put("jsmId", j.jsmId);
        r.put("authorId", j.authorId);
        r.put("worktype", j.worktype);
        r.put("externalId", j.externalId);
        r.put("reportId", j.reportId);
        r.put("audioCreateTime", j.audioCreateTime);
        r.put("dataCompleteTime", j.dataCompleteTime);
        r.put("actionType", IAction.ActionType.values()[a.type].name());
        if (a.type != IAction.ActionType.REMOTE.intValue()) {
            server.putMedia(j.jobId, es);
            r.put("mediaId", j.jobId);
        }
        j.patient.forEach((k, v) -> r.put("patient." + k, v));
        j.properties.forEach((k, v) -> r.put("property." + k, v));
        server.putJob(j.jobId, r);
    }

    static void abandon(IAction self) throws Throwable {
        Action a = action(self);
        if (a.state != IAction.ActionState.DONE.intValue())
            setState(a, IAction.ActionState.ABANDONED.intValue());
    }

    static int getActionType(IAction self) {
        return action(self).type;
    }

    static int getState(IAction self) {
        return action(self).state;
    }

    static String getJobId(IAction self) {
        return (action(self).job == null) ? "" : action(self).job.jobId;
    }

    static String getActionId(IAction self) {
        return action(self).actionId;
    }

    static String getAudioCreateTime(IAction self) {
        return action(self).audioCreateTime;
    }

    static String getDisplayName(IAction self) {
        return action(self).displayName;
    }

    static String getFailureReason(IAction self) {
        return action(self).failureReason;
    }

    static String getFinalizedTime(IAction self) {
        return action(self).finalizedTime;
    }

    static int getRetryCount(IAction self) {
        return action(self).retryCount;
    }

    static void addActionListener_(IAction self, RefObject l) {
        action(self).bridges.addIfAbsent(Handles.get(l));
    }
}
