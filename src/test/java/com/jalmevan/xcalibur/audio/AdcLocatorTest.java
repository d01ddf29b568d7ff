/*
 * Checks that AdcLocator finds and decodes audio written into a temporary database root: WAV files
 * named by dir and file entries, raw little-endian PCM named by an adc path plus format keys, a
 * WAV stored inside a zip archive, and float feature-frame files. setUp registers the parent of
 * the root folder, so segment paths that begin with "root/" resolve into it. The wav and raw
 * helpers build the file bytes. The tests compare frame counts, sample values and lengths in
 * seconds with what was written, and check that clearCache and setCachedAudio lead to fresh
 * decoding.
 */
package com.jalmevan.xcalibur.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import anymodal.Handles;
import anymodal.audio.Frames;
import anymodal.audio.Samples;
import anymodal.util.Records;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdcLocatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private final AdcLocator locator = new AdcLocator();

    @Before
    public void setUp() throws Exception {
        // newFolder creates db/root; registering db lets adc paths such as "root/u2.pcm" and the
        // dir value "root" resolve here.
        root = tmp.newFolder("db", "root");
        locator.registerPath(root.getParent());
    }

    /** A 16 kHz mono 16-bit WAV of frameN samples. */
    private static byte[] wav(int frameN) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The zero-filled buffer makes the WAV silent; 16-bit mono takes 2 bytes per frame, and
        // frameN is passed as the stream's frame length.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2 * frameN]),
                new AudioFormat(16000, 16, 1, true, false), frameN), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** A raw file: headerN bytes, then frameN frames of 2 lsb channels, channel 1 holding 3 * t. */
    private File raw(String name, int headerN, int frameN) throws Exception {
        // Each frame takes 4 bytes for two 16-bit channels, little-endian to match the "lsb"
        // encoding; the header bytes before position headerN stay zero.
        ByteBuffer b = ByteBuffer.allocate(headerN + 4 * frameN).order(ByteOrder.LITTLE_ENDIAN);
        b.position(headerN);
        for (int t = 0; t < frameN; t++)
            b.putShort((short) -1).putShort((short) (3 * t));
        File f = new File(root, name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    private static int samplesIn(IAudioStream stream) {
        // The returned count is taken as the number of frames in the stream; it is read after any
        // sample checks on the same stream.
        return ((ISampleStream) stream).skipFrames(Integer.MAX_VALUE);
    }

    /**
     * Describes what raw writes: a 10-byte header, two little-endian channels of which channel 1
     * is read, at 8 kHz. Map.of is immutable, so variants go through with.
     */
    private static final Map<String, String> RAW = Map.of("headerN", "10", "channel", "1", "channelN", "2",
            "encoding", "lsb", "samplingRate", "8000");

    /**
     * Returns a mutable copy with one key added or replaced and leaves the source map unchanged,
     * so RAW can be shared by many segments.
     */
    private static Map<String, String> with(Map<String, String> m, String k, String v) {
        Map<String, String> r = new HashMap<>(m);
        r.put(k, v);
        return r;
    }

    /**
     * A WAV named by dir/file/ext, a raw file named by adc with its format, and a WAV
     * inside a zip file are located and read; the sample counts match the files.
     */
    @Test
    public void wavRawAndZipEntriesAreLocatedAndRead() throws Exception {
        // 8000 frames at 16 kHz make half a second.
        Files.write(new File(root, "u1.wav").toPath(), wav(8000));
        raw("u2.pcm", 10, 1200);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "a.zip")))) {
            zip.putNextEntry(new ZipEntry("x.wav"));
            zip.write(wav(4000));
        }
        // No extension is given; the speaker-level encoding "wav" supplies the format.
        DbSegment s1 = Records.segment("s1", Map.of("dir", "root", "file", "u1"));
        DbSegment s2 = Records.segment("s2", with(RAW, "adc", "root/u2.pcm"));
        // The part after '#' names the entry inside the zip archive.
        DbSegment s3 = Records.segment("s3", Map.of("adc", "root/a.zip#x.wav"));
        DbSpeaker spk = Records.speaker("spk", Map.of("encoding", "wav"), s1, s2, s3);

        assertEquals(4000, samplesIn(locator.getAudioStream(spk, s3)));
        // The segment is looked up by name here and by object in the line above.
        IAudioStream rawStream = locator.getAudioStream(spk, "s2");
        // Index 5 of channel 1 must be 3 * 5 = 15, which shows that the 10 header bytes were
        // skipped and channel 1 was selected.
        assertEquals(3 * 5, Handles.<Samples>get(rawStream).data[5], 0);
        assertEquals(1200, samplesIn(rawStream));
        // 1200 frames at 8000 Hz give 0.15 s.
        assertEquals(1200 / 8000f, locator.readAdc(spk, "s2").getLength(), 1e-6);
        // Index 0 selects s1, the first segment of the speaker.
        assertEquals(8000, samplesIn(locator.getAudioStream(spk, 0)));

        // clearCache forgets the cached sample stream and zip file, so they are read again
        locator.clearCache();
        assertEquals(8000, samplesIn(locator.getAudioStream(spk, 0)));
        locator.clearCache();
        assertEquals(4000, samplesIn(locator.getAudioStream(spk, s3)));
    }

    /** readAdc reopens its file after getAudioStream read another raw file through the same AdcFile. */
    @Test
    public void readAdcAfterGetAudioStreamOfAnotherRawFileReadsItsOwnFile() throws Exception {
        // Both files share the header and format and differ only in length, 800 versus 1600
        // frames, so the expected lengths of 0.1 s and 0.2 s tell which file was read.
        raw("a.pcm", 10, 800);
        raw("b.pcm", 10, 1600);
        DbSegment a1 = Records.segment("a1", with(RAW, "adc", "root/a.pcm"));
        DbSegment b1 = Records.segment("b1", with(RAW, "adc", "root/b.pcm"));
        DbSegment a2 = Records.segment("a2", with(RAW, "adc", "root/a.pcm"));
        DbSpeaker spk = Records.speaker("spk", Map.of(), a1, b1, a2);

        assertEquals(800 / 8000f, locator.readAdc(spk, a1).getLength(), 1e-6);
        assertEquals(1600, samplesIn(locator.getAudioStream(spk, b1)));
        // a2 names a.pcm again after b1 was streamed, so 0.1 s rather than 0.2 s shows that a.pcm
        // itself was read.
        assertEquals(800 / 8000f, locator.readAdc(spk, a2).getLength(), 1e-6);
    }

    /** Feature-frame (DSR) files are read with the dimension given in the database entry. */
    @Test
    public void featureFramesAreReadWithTheDatabaseDimension() throws Exception {
        // There are 250 frames of three little-endian floats; frame t holds 10t, 10t + 1 and 10t +
        // 2.
        ByteBuffer b = ByteBuffer.allocate(4 * 3 * 250).order(ByteOrder.LITTLE_ENDIAN);
        for (int t = 0; t < 250; t++)
            b.putFloat(10 * t).putFloat(10 * t + 1).putFloat(10 * t + 2);
        Files.write(new File(root, "f.dsr").toPath(), b.array());
        // dimN gives the frame width, 3 floats, and samplingRate gives 100 frames per second, so
        // the file spans 2.5 s.
        Map<String, String> dsr = Map.of("adc", "root/f.dsr", "encoding", "featureframe", "dimN", "3",
                "samplingRate", "100");
        DbSegment whole = Records.segment("whole", dsr);
        // From 1.0 s to 2.0 s at 100 frames per second selects frames 100 to 199: 100 frames, the
        // first being 1000, 1001, 1002.
        DbSegment cut = Records.segment("cut", with(with(dsr, "from", "1.0"), "to", "2.0"));
        DbSpeaker spk = Records.speaker("spk", Map.of(), whole, cut);

        Frames all = Handles.get(locator.getAudioStream(spk, whole));
        assertEquals(250, all.frames.size());
        // Frame 7 holds 70, 71, 72.
        assertArrayEquals(new float[] {70, 71, 72}, all.frames.get(7), 0);
        Frames part = Handles.get(locator.getAudioStream(spk, cut));
        assertEquals(100, part.frames.size());
        assertArrayEquals(new float[] {1000, 1001, 1002}, part.frames.get(0), 0);

        // an explicitly configured dimN overrides the database's when override is on
        locator.setDefaultFormat("msb", 16000, 0, 1, 0, 1.0, 6, true);
        locator.explicitlyDefinedDimN_ = true;
        // The database entry says dimN 3, yet 6 is expected from the configured default.
        assertEquals(6, locator.locateAdc(spk, whole).getDimN());
    }

    /**
     * Bytes set again under the same name are decoded anew, and a segment with a start but no end
     * runs from its start to the end of the audio.
     */
    @Test
    public void cachedAudioSetAgainIsDecodedAnewAndASegmentWithoutEndRunsToTheEnd() throws Exception {
        File u1 = new File(root, "u1.wav");
        Files.write(u1.toPath(), wav(8000));
        DbSegment whole = Records.segment("whole", Map.of("dir", "root", "file", "u1"));
        // With from at 0.25 s and no to value, the segment runs to the end of the file.
        DbSegment rest = Records.segment("rest", Map.of("dir", "root", "file", "u1", "from", "0.25"));
        DbSpeaker spk = Records.speaker("spk", Map.of("encoding", "wav"), whole, rest);

        // 0.25 s at 16 kHz skips 4000 of the 8000 frames.
        assertEquals(8000 - 4000, samplesIn(locator.getAudioStream(spk, rest)));
        // The located file name is the key under which setCachedAudio replaces the bytes.
        String name = locator.locateAdc(spk, whole).getFileName();
        locator.setCachedAudio(name, wav(4000));
        // The file on disk still has 8000 frames, so 4000 shows that the cached bytes were used.
        assertEquals(4000, samplesIn(locator.getAudioStream(spk, whole)));
        locator.setCachedAudio(name, wav(2000));
        // A second replacement under the same name must be decoded again; a reused earlier stream
        // would give 4000.
        assertEquals(2000, samplesIn(locator.getAudioStream(spk, whole)));
    }
}
