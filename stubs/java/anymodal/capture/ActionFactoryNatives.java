/*
 * Stand-in engine (not product code): ActionFactory's conversions, in the stand-in's own
 * edit-stream format: "AMES", then the sampling rate and the sample count (32-bit little-endian
 * ints), then the mono samples (16-bit little-endian PCM). WAV files are 16-bit mono PCM (WAV,
 * AU or AIFF are read, mixed down to mono). Encrypted inputs are in the stand-in's encrypted
 * format (Crypto, as EncryptionUtility writes it, binary or Base64) under their passphrase and
 * salt. Returned streams are IInputStreams over the WAV bytes. The boolean parameters (named
 * flag by the decompiler) have no meaning given anywhere and are ignored. The construct*Action
 * factories make IActionNatives' actions (see there what each does): served are the local storage
 * action (directory, passphrase, salt; passphrase null or empty: a plain copy), its deprecated
 * forms (four strings: directory, passphrase, salt and a fourth string, named nowhere, that is
 * ignored; a job store, passphrase, salt and a flag: the directory is the store's, so the copy is
 * <store directory>/<jobId>.es beside the store's job folders) and the connection forms of the
 * remote, batch-upload and live-upload actions (their int parameters, not named anywhere, are kept
 * and ignored). The deprecated config-object forms (which nothing can build) are not served.
 */
package anymodal.capture;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;
import anymodal.cdslib.Crypto;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.IAction;
import com.talmezo.cds.capture.IEditStreamBatchUploadAction;
import com.talmezo.cds.capture.IEditStreamLiveUploadAction;
import com.talmezo.cds.capture.IJobStorageManager;
import com.talmezo.cds.capture.IRemoteStorageAction;
import com.talmezo.cds.cdslib.EncryptionUtility;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class ActionFactoryNatives {
    static final byte[] MAGIC = "AMES".getBytes(StandardCharsets.US_ASCII);

    private ActionFactoryNatives() {
    }

    static IAction constructLocalStorageAction(String directory, String passPhrase, String salt) {
        IActionNatives.Action a = new IActionNatives.Action();
        a.type = IAction.ActionType.LOCAL.intValue();
        a.displayName = "Local storage";
        a.directory = directory;
        a.passPhrase = passPhrase;
        a.salt = salt;
        return IActionNatives.wrap(a);
    }

    static IAction constructLocalStorageAction(String directory, String passPhrase, String salt, String s4) {
        return constructLocalStorageAction(directory, passPhrase, salt);
    }

    static IAction constructLocalStorageAction(IJobStorageManager store, String passPhrase, String salt, boolean flag) {
        return constructLocalStorageAction(IJobStorageManagerNatives.store(store).dir.toString(), passPhrase, salt);
    }

    private static IActionNatives.Action upload(IServerConnection c, int type, String displayName) {
        IActionNatives.Action a = new IActionNatives.Action();
        a.type = type;
        a.displayName = displayName;
        a.connection = c;
        return a;
    }

    static IRemoteStorageAction constructRemoteStorageAction(IServerConnection c, int i) {
        return (IRemoteStorageAction) IActionNatives.wrap(upload(c, IAction.ActionType.REMOTE.intValue(), "Remote storage"));
    }

    static IEditStreamBatchUploadAction constructEditStreamBatchUploadAction(IServerConnection c, int i) {
        return (IEditStreamBatchUploadAction) IActionNatives.wrap(upload(c, IAction.ActionType.BATCH.intValue(), "Batch upload"));
    }

    static IEditStreamLiveUploadAction constructEditStreamLiveUploadAction(IServerConnection c, int i, int j) {
        return (IEditStreamLiveUploadAction) IActionNatives.wrap(upload(c, IAction.ActionType.LIVE.intValue(), "Live upload"));
    }

    static IInputStream convertEditStreamFile(String esFile, boolean flag) throws IOException {
        return stream(wav(readEs(Files.readAllBytes(Path.of(esFile)))));
    }

    static void convertEditStreamFile(String esFile, String wavFile, boolean flag) throws IOException {
        Files.write(Path.of(wavFile), wav(readEs(Files.readAllBytes(Path.of(esFile)))));
    }

    /** passPhrase and salt (s1, s2): null for a plain edit stream. */
    static IInputStream convertEditStreamToWavStream(IInputStream in, boolean flag, String passPhrase, String salt) throws IOException {
        byte[] b = ((InputStream) Handles.get(in)).readAllBytes();
        return stream(wav(readEs((passPhrase == null) ? b : open(b, passPhrase, salt))));
    }

    static IInputStream getWavStreamForEncryptedEsFile(String esFile, String passPhrase, String salt, boolean flag) throws IOException {
        return stream(wav(readEs(open(Files.readAllBytes(Path.of(esFile)), passPhrase, salt))));
    }

    static IInputStream getWavStreamForEncryptedWavFile(String wavFile, String passPhrase, String salt) throws IOException {
        return stream(wav(AudioConversionToolsNatives.read(new ByteArrayInputStream(open(Files.readAllBytes(Path.of(wavFile)), passPhrase, salt)), "wav")));
    }

    static void convertWavFile(String wavFile, String esFile, boolean flag) throws IOException {
        try (InputStream in = Files.newInputStream(Path.of(wavFile))) {
            Files.write(Path.of(esFile), es(AudioConversionToolsNatives.read(in, extension(wavFile))));
        }
    }

    /** A file in the edit-stream format or an audio file AudioConversionTools reads. */
    static ISampleStream retrieveSampleStream(String file) throws IOException {
        byte[] b = Files.readAllBytes(Path.of(file));
        Samples s = isEs(b) ? readEs(b) : AudioConversionToolsNatives.read(new ByteArrayInputStream(b), extension(file));
        s.text = Samples.textBeside(file);
        return Handles.wrap(ISampleStream.class, s);
    }

    /** The edit streams of esFiles one after the other, in the order given; all of one sampling rate. */
    static void concatenateEsFiles(String[] esFiles, String outFile, boolean flag) throws IOException {
        Samples all = null;
        for (String f : esFiles) {
            Samples s = readEs(Files.readAllBytes(Path.of(f)));
            if (all == null) {
                all = s;
            } else {
                if (s.rate != all.rate)
                    throw new IOException("cannot concatenate edit streams of " + all.rate + " and " + s.rate + " Hz: " + f);
                float[] d = Arrays.copyOf(all.data, all.data.length + s.data.length);
                System.arraycopy(s.data, 0, d, all.data.length, s.data.length);
                all = new Samples(d, all.rate);
            }
        }
        if (all == null)
            throw new IOException("no edit streams to concatenate");
        Files.write(Path.of(outFile), es(all));
    }

    private static String extension(String file) {
        return file.substring(file.lastIndexOf('.') + 1);
    }

    private static boolean isEs(byte[] b) {
        return b.length >= 12 && Arrays.equals(b, 0, 4, MAGIC, 0, 4);
    }

    static Samples readEs(byte[] b) throws IOException {
        if (!isEs(b))
            throw new IOException("not in the stand-in's edit-stream format");
        ByteBuffer in = ByteBuffer.wrap(b, 4, b.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        int rate = in.getInt();
        int n = in.getInt();
        if (n < 0 || in.remaining() < 2L * n)
            throw new IOException("edit stream cut short");
        float[] data = new float[n];
        for (int t = 0; t < n; t++)
            data[t] = in.getShort();
        return new Samples(data, rate);
    }

    static byte[] es(Samples s) {
        ByteBuffer out = ByteBuffer.allocate(12 + 2 * s.data.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(MAGIC).putInt(s.rate).putInt(s.data.length);
        for (float v : s.data)
            out.putShort((short) Math.max(-32768, Math.min(32767, Math.round(v))));
        return out.array();
    }

    public static byte[] wav(Samples s) throws IOException {
        byte[] pcm = es(s);
        AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(pcm, 12, pcm.length - 12),
                new AudioFormat(s.rate, 16, 1, true, false), s.data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(ais, AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** The plain bytes of a file in the stand-in's encrypted format, binary or Base64. */
    private static byte[] open(byte[] sealed, String passPhrase, String salt) throws IOException {
        try {
            return new Crypto.Key(passPhrase, salt, EncryptionUtility.EncodingType.NONE.intValue(), Crypto.ANY_TYPE).open(sealed);
        } catch (IOException binaryFailed) {
            return new Crypto.Key(passPhrase, salt, EncryptionUtility.EncodingType.BASE64.intValue(), Crypto.ANY_TYPE).open(sealed);
        }
    }

    private static IInputStream stream(byte[] b) {
        return Handles.wrap(IInputStream.class, new ByteArrayInputStream(b));
    }
}
