package com.talmezo.cds.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import anymodal.cdslib.CdsServer;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.ObjectIdTools;
import com.talmezo.cds.cdslib.ServerConnection;
import com.talmezo.cds.conversation.GrpcUtils;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.ClientDetails;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration.SelectionMethodology;
import com.talmezo.cds.interactive.DictationEngineInfo;
import com.talmezo.cds.interactive.RecognizerDesc;
import com.talmezo.cds.interactive.RegistryQuery;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CloudFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String[] names(DictationEngineInfo[] engines) {
        return Arrays.stream(engines).map(DictationEngineInfo::getServerName).toArray(String[]::new);
    }

    @Test
    public void clientDetailsEngineDescriptionAndConfiguration() throws Exception {
        ClientDetails client = CloudFactory.constructClientDetails("dictation-app", "app-secret-1", "alice", "alice-pw");
        DictationEngineInfo engine = CloudFactory.constructDictationEngineInfo("https://asr9.example.test:7443/asr", 4);
        assertEquals("asr9.example.test", engine.getAddress());
        assertEquals(7443, engine.getPort());
        assertEquals(4, new JSONObject(engine.getAttributesJson()).getInt("apiVersion"));

        CloudRecognizerConfiguration conf = CloudFactory.constructCloudRecognizerConfiguration(new DictationEngineInfo[] {engine}, "radiology");
        conf.setClientDetails(client);
        conf.setChannel("ch-7");
        conf.setSelectionMethodology(SelectionMethodology.LOAD_BALANCING.intValue());
        conf.setSlowPingResponseThreshold(250);
        assertEquals(client, conf.getClientDetails());
        assertEquals("ch-7", conf.getChannel());
        assertEquals(SelectionMethodology.LOAD_BALANCING.intValue(), conf.getSelectionMethodologyInt());
        assertEquals(250, conf.getSlowPingResponseThreshold());
        assertEquals("radiology", new JSONObject(conf.getConnectionDetails()).getString("subdomain"));
        assertEquals(engine, conf.getCloudRecognizerAddresses()[0]);

        File f = tmp.newFile("engine.bin");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f.getPath()));
        engine.writeObject(out, CodeVersion.getCodeVersion());
        out.close();
        DictationEngineInfo back = new DictationEngineInfo(new ObjectInputStream(new FileInputStream(f.getPath())));
        assertEquals("asr9.example.test:7443", back.getAddress() + ":" + back.getPort());

        CloudFactory.setCaCertificatePath("/etc/ssl/cds-ca.pem"); // one process-wide path, shared with GrpcUtils
        assertEquals("/etc/ssl/cds-ca.pem", GrpcUtils.getCaCertificatePath());
    }

    @Test
    public void registryQueriesTheStandInServer() throws Exception {
        CdsServer server = CdsServer.start("https://cds.example.test/cds", Path.of("stubs/cds-server.txt"));
        try {
            ServerConnection c = new ServerConnection("https://cds.example.test/cds", "general-hospital", "alice", "alice-pw");
            RegistryQuery radiology = CloudFactory.constructRegistryQuery(new String[] {"radiology"}, ObjectIdTools.construct("dom-health"),
                    ObjectIdTools.construct("ten-0001"), null);
            assertArrayEquals(new String[] {"dictation-east", "diktat-mitte"}, names(CloudFactory.findCloudRecogUsingCDSRegistry(c, radiology, null)));

            RecognizerDesc german = (RecognizerDesc) CloudFactory.constructRecognizerDescriptor("de-DE", "SpeechMagic", "dictation", "", 0, 16000);
            RegistryQuery q = CloudFactory.constructRegistryQuery(new String[0], null, null, german, 10);
            DictationEngineInfo[] found = CloudFactory.findCloudRecogUsingCDSRegistry(c, q, null);
            assertArrayEquals(new String[] {"diktat-mitte"}, names(found));
            assertEquals(443, found[0].getPort());
            assertEquals(1, CloudFactory.findCloudRecogUsingCDSRegistry2(c, q, null).length);

            CloudRecognizerConfiguration conf = CloudFactory.constructCloudRecognizerConfiguration(c, "dom-health", "ten-0002");
            assertArrayEquals(new String[] {"dictation-west"}, names(conf.getCloudRecognizerAddresses()));

            c.setPassword("wrong");
            c.setAccessToken("");
            c.setRefreshToken("");
            assertEquals(0, CloudFactory.findCloudRecogUsingCDSRegistry(c, radiology, null).length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void cloudRecognizerRecognizesAWavWithItsTranscript() throws Exception {
        File wav = tmp.newFile("report.wav"); // one second of silence at 16 kHz, its words beside it
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), new AudioFormat(16000, 16, 1, true, false), 16000),
                AudioFileFormat.Type.WAVE, wav);
        Files.writeString(tmp.getRoot().toPath().resolve("report.txt"), "no acute distress\n");

        DictationEngineInfo engine = CloudFactory.constructDictationEngineInfo("https://asr9.example.test:7443/asr", 4);
        CloudRecognizerConfiguration conf = CloudFactory.constructCloudRecognizerConfiguration(new DictationEngineInfo[] {engine}, "radiology");
        AsyncRecognizer rec = (AsyncRecognizer) CloudFactory.constructCloudRecognizer2(4, conf, "en-US");
        List<String> heard = new ArrayList<>();
        rec.addListener((source, result) -> heard.add(result.getResultAlternatives()[0].getText()));
        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(wav.getPath()), "wav"));
        assertEquals(List.of("no acute distress"), heard);

        try {
            CloudFactory.constructCloudRecognizer(3, conf); // the configuration's only server serves API version 4
            fail("cloud recognizer without a server");
        } catch (IllegalArgumentException expected) {
        }
    }
}
