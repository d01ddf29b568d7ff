/* Stand-in engine (not product code): the in-process audio relay. A host (test, example) starts one
 * at an address "host:port"; an AudioProducer (connect(host, port, ...)) and an AudioConsumer
 * (connect(url, ...), "scheme://host:port/...", port 443 if none) reach the relay at their address.
 * No network is used; a connect with no relay there leaves the client unconnected, its status
 * saying so.
 *
 * Pairing is by author (the consumer's user): a producer offers a secret
 * (requestAuthorIdForInitialPairing); a consumer's sendSecretForInitialPairing(s) is answered, for
 * its user, with AUDIO_CONSUMER_ALREADY_PAIRED_TO_THIS_SECRET (the user paired with s),
 * ..._TO_A_DIFFERENT_SECRET (the user paired with another secret), AUDIO_CONSUMER_ACCEPTED (a
 * producer offers s: it takes the user as its author id, the offer is used up) or
 * AUDIO_CONSUMER_REJECTED (no producer offers s); the codes are the constants below.
 * A producer and a consumer are registered with each other while both are connected and the
 * producer's author is the consumer's user: consumer events registerAudioProducer (producer info
 * JSON: id, name, docTypes, recordingDevices, recordingDevice) and deviceConnected (id), producer
 * event registerAudioConsumer (the consumer's channel: the one given, else "<user>-<n>"); on a
 * disconnect the unregister events and deviceDisconnected.
 *
 * Between registered sides travel custom messages, remote log lines, configuration and
 * recording-trigger requests and responses, device list and VU data requests and responses,
 * device selection, signals (connected, disconnected, button), VAD load states and recording
 * states. A producer records while it is not suspended and a registered consumer has resumed
 * (consumers start suspended); each start of recording sends the WAV file its recording device
 * names (system property anymodal.recorder.<device>, else anymodal.recorder), resampled to the
 * compression sample rate if one is set, times the gain percentage, to every resumed registered
 * consumer whose selected device (if any) is the producer's; another consumer hears of it by
 * audioAvailableFromUnselectedDevice. The audio arrives at once; processAudioStream moves what has
 * arrived into the consumer's processed stream (processedStream below). The producer's level
 * (getLpower, event audioListenerAudioLevel) is the RMS of what it sent in dB of full scale.
 * Events are delivered in order on the relay's own thread through each listener bridge's fire.
 */
package anymodal.audioRelay;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioProducer;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Relay {
    public static final int AUDIO_CONSUMER_ALREADY_PAIRED_TO_THIS_SECRET = 0;
    public static final int AUDIO_CONSUMER_ALREADY_PAIRED_TO_A_DIFFERENT_SECRET = 1;
    public static final int AUDIO_CONSUMER_ACCEPTED = 2;
    public static final int AUDIO_CONSUMER_REJECTED = 3;

    /** A listener adapter's state: the bridge it fires, and the side it was added to. */
    static final class Listener {
        final JavaEventBridge bridge;
        Side owner;

        Listener(JavaEventBridge bridge) {
            this.bridge = bridge;
        }
    }

    /** A client's state. */
    abstract static class Side {
        Relay relay;
        String user, status = "disconnected";
        final List<Listener> listeners = new CopyOnWriteArrayList<>();
        final Map<String, String> info = new LinkedHashMap<>();
    }

    static final class Producer extends Side {
        String id, name, docTypes = "", devices = "", device = "", author, recognizerInfo, group, storagePath;
        int gain = 100, sampleRate, bitRate, consumerVersion, ntp;
        boolean compress, suspended, recording, aggressiveGain;
        float lpower = Float.NEGATIVE_INFINITY;
    }

    static final class Consumer extends Side {
        String channel, selected, lastSecret;
        int lastCode;
        boolean resumed;
        final List<short[]> inbound = new ArrayList<>();
        int inboundRate;
        Samples processed;
    }

    private static final Map<String, Relay> relays_ = new HashMap<>();

    private final String address_;
    private final ExecutorService events_;
    private final List<Producer> producers_ = new ArrayList<>();
    private final List<Consumer> consumers_ = new ArrayList<>();
    private final Map<String, Producer> offers_ = new HashMap<>();
    private final Map<String, String> pairedSecrets_ = new HashMap<>();
    private int connections_;

    private Relay(String address) {
        address_ = address;
        events_ = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "audio relay " + address);
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts a relay at address ("host:port"); it replaces one already there. */
    public static Relay start(String address) {
        synchronized (relays_) {
            Relay r = new Relay(address(address, -1));
            relays_.put(r.address_, r);
            return r;
        }
    }

    /** Stops the relay: no client reaches it any more, and no more events are delivered. */
    public void stop() {
        synchronized (relays_) {
            relays_.remove(address_, this);
        }
        events_.shutdown();
    }

    public String address() {
        return address_;
    }

    /** A copy of the samples consumer c has processed so far, as a stream (empty before any). */
    public static ISampleStream processedStream(AudioConsumer c) {
        Consumer s = Handles.get(c);
        synchronized (lock(s)) {
            Samples p = (s.processed == null) ? new Samples(new float[0], 16000) : s.processed;
            return Handles.wrap(ISampleStream.class, p.derived(p.data.clone(), p.rate));
        }
    }

    /** "host:port" of a host or URL and a port (the URL's, or 443, when port < 0). */
    static String address(String hostOrUrl, int port) {
        URI u = URI.create(hostOrUrl.contains("://") ? hostOrUrl : "relay://" + hostOrUrl);
        int p = (port >= 0) ? port : (u.getPort() >= 0) ? u.getPort() : 443;
        return u.getHost().toLowerCase(Locale.ROOT) + ":" + p;
    }

    private static Object lock(Side s) {
        return (s.relay != null) ? s.relay : s;
    }

    // connections

    static void connect(Side s, String address, String user) {
        disconnect(s);
        Relay r;
        synchronized (relays_) {
            r = relays_.get(address);
        }
        if (r == null) {
            s.status = "no audio relay at " + address;
            return;
        }
        r.join(s, user);
    }

    private synchronized void join(Side s, String user) {
        s.relay = this;
        s.user = user;
        s.info.clear();
        s.info.put("address", address_);
        s.info.put("user", user);
        connections_++;
        if (s instanceof Producer) {
            Producer p = (Producer) s;
            if (p.id == null)
                p.id = p.name = user;
            producers_.add(p);
            for (Consumer c : consumersOf(p))
                register(p, c);
            ntp(p);
        } else {
            Consumer c = (Consumer) s;
            if (c.channel == null || c.channel.isEmpty())
                c.channel = user + "-" + connections_;
            c.info.put("channel", c.channel);
            consumers_.add(c);
            for (Producer p : producersOf(c)) {
                register(p, c);
                ntp(p);
            }
        }
    }

    static void disconnect(Side s) {
        if (s.relay != null)
            s.relay.leave(s);
    }

    private synchronized void leave(Side s) {
        if (s instanceof Producer) {
            Producer p = (Producer) s;
            for (Consumer c : consumersOf(p))
                unregister(p, c);
            producers_.remove(p);
            offers_.values().remove(p);
            p.recording = false;
            p.relay = null;
            ntp(p);
        } else {
            Consumer c = (Consumer) s;
            List<Producer> ps = producersOf(c);
            for (Producer p : ps)
                unregister(p, c);
            consumers_.remove(c);
            c.relay = null;
            for (Producer p : ps) {
                record(p);
                ntp(p);
            }
        }
        s.status = "disconnected";
    }

    private List<Consumer> consumersOf(Producer p) {
        List<Consumer> cs = new ArrayList<>();
        for (Consumer c : consumers_)
            if (p.relay == this && c.user.equals(p.author))
                cs.add(c);
        return cs;
    }

    private List<Producer> producersOf(Consumer c) {
        List<Producer> ps = new ArrayList<>();
        for (Producer p : producers_)
            if (c.relay == this && c.user.equals(p.author))
                ps.add(p);
        return ps;
    }

    private void register(Producer p, Consumer c) {
        fire(c, "registerAudioProducer", info(p));
        fire(c, "deviceConnected", p.id);
        fire(p, "registerAudioConsumer", c.channel);
    }

    private void unregister(Producer p, Consumer c) {
        fire(c, "unregisterAudioProducer", p.id);
        fire(c, "deviceDisconnected", p.id);
        fire(p, "unregisterAudioConsumer", c.channel);
    }

    private void ntp(Producer p) {
        int n = (p.relay == null) ? AudioProducer.NtpStatus.NTP_UNKNOWN.ordinal()
                : consumersOf(p).isEmpty() ? AudioProducer.NtpStatus.NTP_NO_AUDIO_CONSUMER.ordinal()
                : AudioProducer.NtpStatus.NTP_AVAILABLE.ordinal();
        if (n != p.ntp)
            fire(p, "ntpStatusChange", AudioProducer.NtpStatus.values()[p.ntp = n].name());
    }

    static String info(Producer p) {
        return new JSONObject().put("id", p.id).put("name", p.name).put("docTypes", p.docTypes)
                .put("recordingDevices", p.devices).put("recordingDevice", p.device).toString();
    }

    // pairing

    synchronized void offer(Producer p, String secret) {
        offers_.values().remove(p);
        offers_.put(secret, p);
    }

    /** The answer to c's secret; with pair, an accepted secret pairs its producer. */
    synchronized int answer(Consumer c, String secret, boolean pair) {
        String had = pairedSecrets_.get(c.user);
        if (secret.equals(had))
            return AUDIO_CONSUMER_ALREADY_PAIRED_TO_THIS_SECRET;
        if (had != null)
            return AUDIO_CONSUMER_ALREADY_PAIRED_TO_A_DIFFERENT_SECRET;
        Producer p = offers_.get(secret);
        if (p == null)
            return AUDIO_CONSUMER_REJECTED;
        if (pair) {
            offers_.remove(secret);
            pairedSecrets_.put(c.user, secret);
            for (Consumer old : consumersOf(p))
                unregister(p, old);
            p.author = c.user;
            for (Consumer now : consumersOf(p))
                register(p, now);
            ntp(p);
            record(p);
        }
        return AUDIO_CONSUMER_ACCEPTED;
    }

    // messages

    /** Fires method(args) at the consumers registered with p whose channel is to (all for null or ""). */
    synchronized void toConsumers(Producer p, String to, String method, Object... args) {
        for (Consumer c : consumersOf(p))
            if (to == null || to.isEmpty() || to.equals(c.channel))
                fire(c, method, args);
    }

    /** Fires method(args) at the producers registered with c whose id is to (all for null or ""). */
    synchronized void toProducers(Consumer c, String to, String method, Object... args) {
        for (Producer p : producersOf(c))
            if (to == null || to.isEmpty() || to.equals(p.id))
                fire(p, method, args);
    }

    synchronized void fireAt(Side s, String method, Object... args) {
        fire(s, method, args);
    }

    /** Replays the registrations of l's side to l. */
    static void replay(Listener l) {
        Side s = l.owner;
        if (s == null || s.relay == null)
            return;
        synchronized (s.relay) {
            if (s instanceof Producer) {
                for (Consumer c : s.relay.consumersOf((Producer) s))
                    s.relay.fire(s, List.of(l), "registerAudioConsumer", c.channel);
            } else {
                for (Producer p : s.relay.producersOf((Consumer) s)) {
                    s.relay.fire(s, List.of(l), "registerAudioProducer", info(p));
                    s.relay.fire(s, List.of(l), "deviceConnected", p.id);
                }
            }
        }
    }

    private void fire(Side s, String method, Object... args) {
        fire(s, s.listeners, method, args);
    }

    private void fire(Side s, List<Listener> to, String method, Object... args) {
        if (to.isEmpty() || events_.isShutdown())
            return;
        Object[] all = new Object[args.length + 1];
        all[0] = (s instanceof Producer) ? Handles.wrap(AudioProducer.class, s) : Handles.wrap(AudioConsumer.class, s);
        System.arraycopy(args, 0, all, 1, args.length);
        List<Listener> snapshot = new ArrayList<>(to);
        events_.execute(() -> {
            for (Listener l : snapshot) {
                try {
                    l.bridge.fire(method, all);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // recording and audio

    static String status(Side s) {
        if (s.relay == null)
            return s.status;
        synchronized (s.relay) {
            if (s instanceof Producer) {
                Producer p = (Producer) s;
                return p.recording ? "recording" : s.relay.consumersOf(p).isEmpty() ? "connected" : p.suspended ? "suspended" : "paired";
            }
            return isRecording((Consumer) s) ? "receiving" : s.relay.producersOf((Consumer) s).isEmpty() ? "connected" : "paired";
        }
    }

    static boolean isRecording(Consumer c) {
        synchronized (lock(c)) {
            if (c.relay == null || !c.resumed)
                return false;
            for (Producer p : c.relay.producersOf(c))
                if (p.recording)
                    return true;
            return false;
        }
    }

    static int producerNtp(Producer p) {
        synchronized (lock(p)) {
            return p.ntp;
        }
    }

    /** The name of the first producer registered with c, null if none. */
    static String pairedName(Consumer c) {
        synchronized (lock(c)) {
            List<Producer> ps = (c.relay == null) ? List.of() : c.relay.producersOf(c);
            return ps.isEmpty() ? null : ps.get(0).name;
        }
    }

    static boolean hasConsumer(Producer p) {
        synchronized (lock(p)) {
            return p.relay != null && !p.relay.consumersOf(p).isEmpty();
        }
    }

    /** Sets a producer's suspension (null: unchanged) and starts or stops its recording as needed. */
    static void suspend(Producer p, Boolean suspended) {
        synchronized (lock(p)) {
            if (suspended != null)
                p.suspended = suspended;
            if (p.relay != null)
                p.relay.record(p);
        }
    }

    /** Resumes or suspends a consumer; its producers hear of it and start or stop recording. */
    static void resume(Consumer c, boolean resumed) {
        synchronized (lock(c)) {
            c.resumed = resumed;
            if (c.relay == null)
                return;
            for (Producer p : c.relay.producersOf(c)) {
                if (resumed)
                    c.relay.fire(p, "startRecordingRequestNotification", p.device);
                else
                    c.relay.fire(p, "stopRecordingRequestNotification", c.channel);
                c.relay.record(p);
            }
        }
    }

    private void record(Producer p) {
        boolean on = false;
        for (Consumer c : consumersOf(p))
            on |= c.resumed;
        on &= !p.suspended && p.relay == this;
        if (on == p.recording)
            return;
        p.recording = on;
        fire(p, "audioListenerDeviceStateChanged", on ? "recording" : p.suspended ? "suspended" : "idle");
        for (Consumer c : consumersOf(p))
            fire(c, "microphoneRecordingStateChanged", String.valueOf(on));
        if (on)
            send(p);
    }

    /** Sends the recording device's file to the resumed consumers. */
    private void send(Producer p) {
        String wav = System.getProperty("anymodal.recorder." + p.device, System.getProperty("anymodal.recorder"));
        if (wav == null)
            return;
        Samples s;
        try (InputStream in = new FileInputStream(wav)) {
            s = AudioConversionToolsNatives.read(in, wav.substring(wav.lastIndexOf('.') + 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (p.sampleRate > 0 && p.sampleRate != s.rate) {
            ISampleStream in = Handles.wrap(ISampleStream.class, s);
            ISampleStream out = anymodal.audio.SampleStreamResamplerNatives.resample(in, p.sampleRate, 0.95, 5.0);
            s = Samples.of(Handles.get(out));
            in.dispose();
            out.dispose();
        }
        short[] x = new short[s.data.length];
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            x[i] = (short) Math.max(-32768, Math.min(32767, Math.round(s.data[i] * p.gain / 100.0)));
            sum += (double) x[i] * x[i];
        }
        p.lpower = (float) (10 * Math.log10(sum / Math.max(1, x.length) / (32768.0 * 32768.0)));
        fire(p, "audioListenerAudioLevel", new JSONObject().put("recordingDevice", p.device).put("level", p.lpower).toString());
        for (Consumer c : consumersOf(p)) {
            if (!c.resumed)
                continue;
            if (c.selected != null && !c.selected.equals(p.device)) {
                fire(c, "audioAvailableFromUnselectedDevice");
            } else {
                c.inbound.add(x);
                c.inboundRate = s.rate;
            }
        }
    }

    /** Moves the audio c has received into its processed stream. */
    static void process(Consumer c) {
        synchronized (lock(c)) {
            for (short[] x : c.inbound) {
                if (c.processed == null)
                    c.processed = new Samples(new float[0], c.inboundRate);
                c.processed.append(x, 0, x.length);
            }
            c.inbound.clear();
        }
    }
}
