// README example: a producer (remote microphone) and a consumer (desktop) on the in-process stand-in
// audio relay: they pair by secret, the producer streams a short tone at half gain, and both sides'
// listener events are printed, then what the consumer processed.
import anymodal.audioRelay.Relay;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.audioRelay.IAudioConsumerListener;
import com.talmezo.cds.audioRelay.IAudioProducerListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioRelay {
    static final CountDownLatch streamEnded = new CountDownLatch(1);

    /** A listener that prints each event as "side: method argument". */
    static <T> T printer(Class<T> listener, String side) {
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (proxy, m, a) -> {
            switch (m.getName()) {
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return side;
            default:
                System.out.println(side + ": " + m.getName() + ((a.length > 1) ? " " + a[1] : ""));
                if (m.getName().equals("microphoneRecordingStateChanged") && "false".equals(a[1]))
                    streamEnded.countDown();
                return null;
            }
        }));
    }

    public static void main(String[] args) throws Exception {
        Relay relay = Relay.start("relay.example.test:8443");

        // the producer's microphone "mic-1" plays a 0.25 s tone
        ByteBuffer b = ByteBuffer.allocate(8000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4000; i++)
            b.putShort((short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / 16000.0)));
        File wav = File.createTempFile("tone", ".wav");
        wav.deleteOnExit();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(16000, 16, 1, true, false), 4000),
                AudioFileFormat.Type.WAVE, wav);
        System.setProperty("anymodal.recorder.mic-1", wav.getPath());

        AudioProducer producer = AudioProducer.construct();
        producer.addAudioProducerListener(printer(IAudioProducerListener.class, "producer"));
        producer.connect("relay.example.test", 8443, "", "", "phone-7", "mic-1", "", "");
        producer.updateAudioProducerInfo("phone-7", "Ward phone", "letter", "mic-1");

        AudioConsumer consumer = AudioConsumer.construct();
        consumer.addAudioConsumerListener(printer(IAudioConsumerListener.class, "consumer"));
        consumer.connectToAudioRelayServer("wss://relay.example.test:8443/relay", "dr.smith", "", 0, 0, "desk-1");

        producer.requestAuthorIdForInitialPairing("4711");
        consumer.sendSecretForInitialPairing("4711");
        String[] answers = {"ALREADY_PAIRED_TO_THIS_SECRET", "ALREADY_PAIRED_TO_A_DIFFERENT_SECRET", "ACCEPTED", "REJECTED"};
        System.out.println("pairing with 4711: " + answers[consumer.isLastSentSecretUnique("4711")] + ", author id "
                + producer.getAuthorId() + ", paired device " + consumer.getPairedRecordingDeviceName());

        producer.setRecordingGain(50);
        consumer.resume();
        System.out.println("status: producer " + producer.getStatus() + ", consumer " + consumer.getStatus());
        consumer.processAudioStream();
        consumer.suspend();
        streamEnded.await(5, TimeUnit.SECONDS);

        short[] got = Relay.processedStream(consumer).read(Integer.MAX_VALUE);
        System.out.printf("consumer processed %d samples (peak %d at gain 50%%); producer level %.1f dBFS%n", got.length,
                java.util.stream.IntStream.range(0, got.length).map(i -> Math.abs(got[i])).max().orElse(0), producer.getLpower());
        relay.stop();
    }
}
