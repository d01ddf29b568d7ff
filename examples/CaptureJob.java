// README example: starts the in-process stand-in CDS server (data: stubs/cds-server.txt), records the
// WAV file given on the command line (the stand-in recorder's microphone) into a new capture job's
// edit stream, stores the job in a job store directory (second argument, default a new temporary one),
// uploads it with a batch-upload action to the server's job-control and media stores, and prints
// the job's and the action's states as they change.
import anymodal.capture.ICaptureJobNatives;
import anymodal.capture.ICaptureRecorderNatives;
import anymodal.capture.IJobStorageManagerNatives;
import anymodal.cdslib.CdsServer;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.IActionListener;
import com.talmezo.cds.capture.ICaptureJob;
import com.talmezo.cds.capture.ICaptureRecorder;
import com.talmezo.cds.capture.IJobListener;
import com.talmezo.cds.capture.IJobStorageManager;
import com.talmezo.cds.cdslib.ServerConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class CaptureJob {
    public static void main(String[] args) throws Throwable {
        String base = "https://cds.example.test/cds";
        CdsServer server = CdsServer.start(base, Path.of("stubs/cds-server.txt"));
        ServerConnection c = new ServerConnection(base, "general-hospital", "alice", "alice-pw");
        IJobStorageManager store = IJobStorageManagerNatives.open(
                args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("capture-jobs"));

        // the job: author, worktype, patient info; a batch upload when its dictation is complete
        ICaptureJob job = ICaptureJobNatives.newJob();
        job.setAuthorId("author-alice");
        job.setWorktype("LETTER");
        job.setPatientInfo(ICaptureJobNatives.patientInfo("mrn", "MRN-42", "name", "Doe, Jane"));
        job.addJobListener(new IJobListener() {
            public void jobStateChanged(ICaptureJob j, int state) {
                System.out.println("job:    " + ICaptureJob.JobState.values()[state - 1]);
            }
        });
        IAction upload = ActionFactory.constructEditStreamBatchUploadAction(c, 0);
        upload.addActionListener(new IActionListener() {
            public void actionStateChanged(IAction a, int state) {
                for (IAction.ActionState s : IAction.ActionState.values())
                    if (s.intValue() == state)
                        System.out.println("upload: " + s + (a.getFailureReason().isEmpty() ? "" : " (" + a.getFailureReason() + ")"));
            }
        });
        ICaptureJobNatives.addAction(job, upload);
        store.addJob(job);

        // dictation: the recorder's microphone plays the WAV into the job's edit stream
        System.setProperty("anymodal.recorder", args[0]);
        ICaptureRecorder recorder = ICaptureRecorderNatives.open(ICaptureJobNatives.editStream(job).toString(), null);
        ICaptureJobNatives.audioStarted(job);
        recorder.startRecording(ICaptureRecorder.RecordingType.OVERWRITE.intValue());
        recorder.stopRecording();
        System.out.println("audio:  " + recorder.getMaxPos() + " ms");
        recorder.concludeRecording();
        ICaptureJobNatives.dataComplete(job); // runs the upload

        System.out.println("job id: " + job.getJobId() + ", state " + job.getState() + ", created " + job.getAudioCreateTime()
                + ", complete " + job.getCompleteTime());
        System.out.println("stored as COMPLETE: " + String.join(", ", store.listJobsByState(ICaptureJob.JobState.COMPLETE.intValue())));
        Map<String, String> record = server.job(job.getJobId());
        System.out.println("server: " + record);
        System.out.println("media:  " + server.media(record.get("mediaId")).length + " bytes");
    }
}
