/*
 * Runs an AudioProducer and an AudioConsumer against an in-process Relay and records the events
 * each side's listener receives through a dynamic proxy. pair() connects both sides, publishes the
 * producer's device info and pairs them by secret. The tests then check the pairing states and
 * registration events, streamed audio with gain and suspension, and requests relayed both ways.
 * Events arrive on other threads, so they go into copy-on-write lists that await polls.
 */
package com.talmezo.cds.audioRelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import anymodal.audioRelay.Relay;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioRelayTest {
    private static final String URL = "wss://relay.example.test:8443/relay";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own relay, which stop()
     * shuts down.
     */
    private final Relay relay = Relay.start("relay.example.test:8443");
    private final Events pe = new Events(), ce = new Events();
    private AudioProducer producer;
    private AudioConsumer consumer;

    @After
    public void stop() {
        relay.stop();
        // Clears the recorder file that the streaming test sets, so that it does not carry over to
        // later tests.
        System.clearProperty("anymodal.recorder.mic-1");
    }

    /** Records the events of the listener it stands for as "method arg" (the source kept apart). */
    private static class Events {
        final List<String> seen = new CopyOnWriteArrayList<>();
        final List<Object> sources = new CopyOnWriteArrayList<>();

        <T> T as(Class<T> listener) {
            // equals, hashCode and toString are answered here, so the proxy behaves as a distinct
            // object when it is stored or compared. Any other call is recorded, and null returned.
            return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (proxy, m, a) -> {
                switch (m.getName()) {
                case "equals": return proxy == a[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "events";
                default:
                    sources.add(a[0]);
                    // The first argument is kept apart as the source. A second argument, if there
                    // is one, is appended: deviceConnected(src, "phone-7") becomes
                    // "deviceConnected phone-7", and a call with one argument records just its
                    // name.
                    seen.add(m.getName() + ((a.length > 1) ? " " + a[1] : ""));
                    return null;
                }
            }));
        }

        /** The first event starting with prefix, waited for up to 5 s. */
        String await(String prefix) throws InterruptedException {
            // Each 10 ms pass scans the whole list, so events that arrived before the call also
            // match. After 5 s without a match the test fails; the return after fail is never
            // reached.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10))
                for (String e : seen)
                    if (e.startsWith(prefix))
                        return e;
            fail("no event " + prefix + " in " + seen);
            return null;
        }
    }

    /** A producer (device "mic-1") and a consumer (channel "desk-1") of dr.smith, paired by secret 4711. */
    private void pair() throws Exception {
        producer = AudioProducer.construct();
        producer.addAudioProducerListener(pe.as(IAudioProducerListener.class));
        producer.connect("relay.example.test", 8443, "", "", "phone-7", "mic-1", "", "");
        // The producer publishes its display name and its device list "mic-1,mic-2", which the
        // consumer later sees.
        producer.updateAudioProducerInfo("phone-7", "Ward phone", "letter", "mic-1,mic-2");
        consumer = AudioConsumer.construct();
        consumer.addAudioConsumerListener(ce.as(IAudioConsumerListener.class));
        consumer.connectToAudioRelayServer(URL, "dr.smith", "", 0, 0, "desk-1");
        assertTrue(producer.isConnected() && consumer.isConnected());
        assertEquals("connected", producer.getStatus());
        // Connecting alone does not pair the two sides; pairing takes the secret exchange below.
        assertFalse(consumer.isPaired());

        // The producer offers the secret first and the consumer then sends the same one.
        producer.requestAuthorIdForInitialPairing("4711");
        consumer.sendSecretForInitialPairing("4711");
        assertEquals(Relay.AUDIO_CONSUMER_ACCEPTED, consumer.isLastSentSecretUnique("4711"));
    }

    @Test
    public void pairingBySecretRegistersBothSides() throws Exception {
        pair();
        assertTrue(producer.isPaired());
        assertEquals("dr.smith", producer.getAuthorId());
        assertEquals("Ward phone", consumer.getPairedRecordingDeviceName());
        assertTrue(consumer.isPaired());
        assertEquals("paired", producer.getStatus());
        assertEquals("paired", consumer.getStatus());
        assertEquals("desk-1", consumer.getChannel());
        assertEquals(AudioProducer.NtpStatus.NTP_AVAILABLE, producer.getNtpStatus());

        String registered = ce.await("registerAudioProducer ");
        // The registration event carries JSON after the first space; its name is the one set
        // through updateAudioProducerInfo.
        assertEquals("Ward phone", new JSONObject(registered.substring(registered.indexOf(' ') + 1)).getString("name"));
        ce.await("deviceConnected phone-7");
        pe.await("registerAudioConsumer desk-1");
        pe.await("ntpStatusChange NTP_AVAILABLE");
        // The proxy got the consumer itself as the first argument of its first event.
        assertEquals(consumer, ce.sources.get(0));

        // a second consumer, another user: a secret no producer offers, and the used one, are refused
        AudioConsumer other = AudioConsumer.construct();
        other.connect(URL, "dr.jones", "pw", "token");
        other.sendSecretForInitialPairing("9999");
        assertEquals(Relay.AUDIO_CONSUMER_REJECTED, other.isLastSentSecretUnique("9999"));
        // A secret that is already used is refused for another user, just like one no producer
        // offered.
        assertEquals(Relay.AUDIO_CONSUMER_REJECTED, other.isLastSentSecretUnique("4711"));
        assertFalse(other.isPaired());
        assertNull(other.getPairedRecordingDeviceName());
        // the paired user: its own secret again, or another one
        consumer.sendSecretForInitialPairing("4711");
        assertEquals(Relay.AUDIO_CONSUMER_ALREADY_PAIRED_TO_THIS_SECRET, consumer.isLastSentSecretUnique("4711"));
        // Once paired, a secret other than the one it used gives the different-secret status, even
        // though "1234" was never sent.
        assertEquals(Relay.AUDIO_CONSUMER_ALREADY_PAIRED_TO_A_DIFFERENT_SECRET, consumer.isLastSentSecretUnique("1234"));

        // device selection and device list go between the two
        consumer.selectRecordingDevice("mic-2");
        pe.await("recordingDeviceSelectionRequest mic-2");
        consumer.requestConnectedDeviceList("phone-7");
        pe.await("connectedDeviceListRequest desk-1");
        producer.respondToConnectedDeviceListRequest("[\"mic-1\",\"mic-2\"]");
        ce.await("responseToConnectedDeviceListRequest [\"mic-1\",\"mic-2\"]");

        // a disconnect unregisters, a reconnect registers again (the pairing stays)
        producer.disconnect();
        ce.await("unregisterAudioProducer phone-7");
        ce.await("deviceDisconnected phone-7");
        pe.await("unregisterAudioConsumer desk-1");
        // A producer disconnect unpairs the consumer and resets NTP to unknown. The seen list is
        // cleared so the next await matches only the deviceConnected sent on reconnect, which
        // pairs again without a new secret.
        assertFalse(consumer.isPaired());
        assertEquals(AudioProducer.NtpStatus.NTP_UNKNOWN, producer.getNtpStatus());
        ce.seen.clear();
        producer.connect("relay.example.test", 8443, "", "", "phone-7", "mic-1", "", "");
        assertTrue(consumer.isPaired());
        ce.await("deviceConnected phone-7");
    }

    @Test
    public void streamedAudioReachesTheConsumerWithGainAndSuspension() throws Exception {
        // 8000 samples are 0.5 s at 16 kHz of a 440 Hz tone with amplitude 9000.
        short[] samples = new short[8000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) Math.round(9000 * Math.sin(2 * Math.PI * 440 * i / 16000.0) + ((i % 2 == 0) ? 1 : 0));
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples)
            b.putShort(s);
        File wav = tmp.newFile("speech.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(16000, 16, 1, true, false), samples.length),
                AudioFileFormat.Type.WAVE, wav);
        // The recorder file for device "mic-1" is set before pair() connects the producer with
        // that device.
        System.setProperty("anymodal.recorder.mic-1", wav.getPath());
        pair();

        // The first pass runs at gain 50, so the expected samples are halved, e.g. 9000 becomes
        // 4500.
        producer.setRecordingGain(50);
        assertEquals(50, producer.getRecordingGainLocal());
        assertFalse(producer.isRecording());
        // Resuming the consumer starts recording on the producer.
        consumer.resume();
        assertTrue(producer.isRecording());
        assertTrue(consumer.isRecording());
        assertEquals("receiving", consumer.getStatus());
        pe.await("startRecordingRequestNotification mic-1");
        ce.await("microphoneRecordingStateChanged true");

        producer.suspendRecording();
        assertFalse(producer.isRecording());
        assertEquals("suspended", producer.getStatus());
        ce.await("microphoneRecordingStateChanged false");
        producer.setRecordingGain(100);
        producer.resumeRecording();
        consumer.processAudioStream();

        // The expected 16000 samples are the 8000 halved by the first pass followed by the 8000
        // unchanged at gain 100.
        short[] expected = new short[2 * samples.length];
        for (int i = 0; i < samples.length; i++) {
            expected[i] = (short) Math.round(samples[i] * 0.5);
            expected[samples.length + i] = samples[i];
        }
        // Asking for 24000 samples returns exactly these 16000, so nothing else was streamed.
        assertArrayEquals(expected, Relay.processedStream(consumer).read(3 * samples.length));
        double power = 0;
        for (short s : samples)
            power += (double) s * s;
        // The level is the mean square over full scale in dB. For amplitude 9000 it is about
        // 10·log10(9000²/2 / 32768²) ≈ −14.2 dB, with a tolerance of 0.01.
        assertEquals(10 * Math.log10(power / samples.length / (32768.0 * 32768)), producer.getLpower(), 0.01);
        pe.await("audioListenerAudioLevel ");

        // levels go to the consumer as the producer answers its VU data request
        consumer.requestConnectedDeviceVuData("phone-7");
        pe.await("connectedDeviceVuDataRequest desk-1");
        // The producer answers the VU request with JSON that maps "mic-1" to its current level.
        producer.respondToConnectedDeviceVuDataRequest(new JSONObject().put("mic-1", producer.getLpower()).toString());
        ce.await("responseToConnectedDeviceVuDataRequest {\"mic-1\":");

        // a suspended consumer gets nothing; one that selected another device hears of the audio only
        consumer.suspend();
        pe.await("stopRecordingRequestNotification desk-1");
        // A suspended consumer stops recording on the producer.
        assertFalse(producer.isRecording());
        producer.suspendRecording();
        producer.resumeRecording();
        consumer.selectRecordingDevice("mic-2");
        consumer.resume();
        // With "mic-2" selected, audio from "mic-1" only raises this notice.
        ce.await("audioAvailableFromUnselectedDevice");
        consumer.processAudioStream();
        // The length is still 16000, so no audio reached the consumer's stream while it was
        // suspended or listening to the other device.
        assertEquals(expected.length, Relay.processedStream(consumer).read(3 * samples.length).length);
    }

    @Test
    public void configurationAndRecordingTriggerRequestsAreAnswered() throws Exception {
        pair();
        producer.requestConfiguration("dictation");
        String request = ce.await("configurationRequest ");
        JSONObject info = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("dictation", info.getString("configurationName"));
        assertEquals("phone-7", info.getString("id"));
        consumer.respondToConfigurationRequest("{\"language\":\"en-US\"}");
        pe.await("responseToConfigurationRequest {\"language\":\"en-US\"}");

        // No consumer named "desk-9" exists, so this request is not delivered; the count below
        // shows only the one for "desk-1" arrived.
        producer.requestRecordingTriggers("desk-9"); // no such consumer: not delivered
        producer.requestRecordingTriggers("desk-1");
        // 25 skips "recordingTriggersRequest" (24 characters) plus the space, leaving the JSON.
        assertEquals("phone-7", new JSONObject(ce.await("recordingTriggersRequest ").substring(25)).getString("id"));
        consumer.respondToRecordingTriggersRequest("{\"triggers\":[\"button\"]}");
        pe.await("responseToRecordingTriggersRequest {\"triggers\":[\"button\"]}");
        assertEquals(1, ce.seen.stream().filter(e -> e.startsWith("recordingTriggersRequest")).count());

        // custom messages, signals and VAD states
        consumer.sendCustomMessage("{\"to\":\"phone\"}");
        pe.await("customMessageReceived {\"to\":\"phone\"}");
        producer.sendCustomMessage("{\"to\":\"desk\"}");
        ce.await("customMessageReceived {\"to\":\"desk\"}");
        producer.signalDeviceButtonPress("desk-1");
        ce.await("deviceButtonPressed phone-7");
        producer.loadVad(1, "{\"model\":\"gsm\"}");
        // 24 skips "localVadLoadStateChange" (23 characters) plus the space, leaving the JSON
        // state.
        assertEquals("loaded", new JSONObject(pe.await("localVadLoadStateChange ").substring(24)).getString("state"));
        ce.await("remoteVadLoadStateChange ");
    }
}
