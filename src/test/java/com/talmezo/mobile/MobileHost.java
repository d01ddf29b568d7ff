package com.talmezo.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import anymodal.cdslib.CdsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The host of the mobile SDK in a Robolectric test: it starts the SDK with the test's application,
 * grants the microphone, and runs the CDS stand-in server at the given address for the test (with
 * none, at a free loopback port, where it also takes media uploads).
 */
public class MobileHost extends ExternalResource {
    private final String address;
    private String base;
    public CdsServer server;

    public MobileHost(String address) {
        this.address = address;
    }

    public MobileHost() {
        this(null);
    }

    @Override
    protected void before() throws IOException {
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        base = address;
        if (base == null)
            try (ServerSocket free = new ServerSocket(0)) {
                base = "http://127.0.0.1:" + free.getLocalPort() + "/cds";
            }
        server = CdsServer.start(base, Path.of("stubs/cds-server.txt"));
    }

    @Override
    protected void after() {
        // Clears the recorder file that speak set, so a later test does not hear this test's
        // audio.
        System.clearProperty("anymodal.recorder");
        server.stop();
    }

    /** The CDS server's address. */
    public String base() {
        return base;
    }

    /** dir/mic.wav, two seconds of tone at 16 kHz, with the lines it is heard as in dir/mic.txt. */
    public static File wav(File dir, String... lines) throws IOException {
        // 32000 samples of 16-bit mono take 2 bytes each: 64000 bytes, or 2 s at 16 kHz.
        byte[] b = new byte[64000];
        for (int i = 0; i < 32000; i++) {
            // A 500 Hz sine at amplitude 8000 of 32767; one period is 16000/500 = 32 samples.
            short v = (short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / 16000.0));
            // Low byte first, to match the little-endian format (bigEndian false) below.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        File wav = new File(dir, "mic.wav");
        // The length argument counts frames, not bytes: 32000 frames of 2 bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(16000, 16, 1, true, false), 32000),
                AudioFileFormat.Type.WAVE, wav);
        Files.writeString(new File(dir, "mic.txt").toPath(), String.join("\n", lines));
        return wav;
    }

    /** The microphone (the recorder stand-in) plays dir/mic.wav, heard as the lines. */
    public static void speak(File dir, String... lines) throws IOException {
        // after() clears this property, so it holds for the current test only.
        System.setProperty("anymodal.recorder", wav(dir, lines).getPath());
    }
}
