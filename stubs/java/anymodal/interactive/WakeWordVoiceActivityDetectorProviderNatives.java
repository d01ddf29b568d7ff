/*
 * Stand-in engine (not product code): WakeWordVoiceActivityDetectorProvider, over its storage.
 *
 * A wake-word recognizer (in the directory passed as dir) is a file <name>.wakeword, and a stored
 * wake-word Vad a file <name>.vad in <storage directory>/wake-word-vads (or a directory passed as
 * wakeWordVadDir), both java.util.Properties text: locale, microphone (names separated by commas,
 * "*" for any), codeVersion, generation, minSpeechMs, endSilenceMs, timeoutMs (detector
 * parameters, defaults 200, 500, 10000); a .vad adds audioConfigId, sensitivity.
 *
 * Compatible with (locale, microphone, code version): the same locale ('_' taken as '-', case
 * ignored), the microphone among its names (case ignored) or "*", and a codeVersion not newer than
 * the one passed (numeric, part by part; a null version takes any). The most compatible is the one
 * of highest generation, then newest codeVersion, then first file name. Extraction takes the most
 * compatible recognizer for the stand-in's own code version and builds its detector; storing writes
 * a detector this provider extracted or found, with its sensitivity and timeout, as a .vad.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CodeVersionNatives;
import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.audio.VoiceActivityDetectorGsmFactory;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.WakeWordVoiceActivityDetectorProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

public final class WakeWordVoiceActivityDetectorProviderNatives {
    /** The subdirectory of the storage holding stored wake-word Vads. */
    public static final String VAD_DIR = "wake-word-vads";

    /** The state of a provider: its storage and the descriptions of the detectors it gave out. */
    static final class State {
        final IStorageManager storage;
        final Map<Object, Properties> described = new WeakHashMap<>();

        State(IStorageManager storage) {
            this.storage = storage;
        }

        File vadDir() {
            File d = (storage == null) ? null : StorageManagerNatives.dir(storage);
            return (d == null) ? null : new File(d, VAD_DIR);
        }
    }

    private WakeWordVoiceActivityDetectorProviderNatives() {
    }

    static long WakeWordVoiceActivityDetectorProvider_(IStorageManager storage) {
        return Handles.add(new State(storage));
    }

    static boolean isVoiceActivityDetectorAvailable(WakeWordVoiceActivityDetectorProvider self, String dir, String locale, String micName, CodeVersion codeVersion) throws IOException {
        State st = Handles.get(self);
        String v = CodeVersionNatives.text(codeVersion);
        return !compatible(dir, ".wakeword", locale, micName, v, 0).isEmpty()
                || !compatible((st.vadDir() == null) ? null : st.vadDir().getPath(), ".vad", locale, micName, v, 0).isEmpty();
    }

    static IVoiceActivityDetector extractWakeWordVadFromMostCompatibleRecognizer(WakeWordVoiceActivityDetectorProvider self, String dir, String locale, String microphone, int iAudioConfigId) throws IOException {
        List<Properties> found = compatible(dir, ".wakeword", locale, microphone, CodeVersionNatives.BUILD, 0);
        if (found.isEmpty())
            return null;
        Properties p = (Properties) found.get(0).clone();
        p.setProperty("microphone", microphone);
        p.setProperty("audioConfigId", String.valueOf(iAudioConfigId));
        return detector(Handles.get(self), p);
    }

    static boolean storeWakeWordVad(WakeWordVoiceActivityDetectorProvider self, IVoiceActivityDetector t) throws IOException {
        State st = Handles.get(self);
        Properties p = (t == null) ? null : st.described.get(Handles.get(t));
        if (p == null || st.vadDir() == null)
            return false;
        p = (Properties) p.clone();
        p.setProperty("sensitivity", String.valueOf(t.getSensitivity()));
        p.setProperty("timeoutMs", String.valueOf(t.getTimeout()));
        File dir = st.vadDir();
        dir.mkdirs();
        String name = (p.getProperty("locale") + "-" + p.getProperty("microphone") + "-g" + p.getProperty("generation", "0"))
                .replaceAll("[^A-Za-z0-9._-]", "_");
        try (Writer w = Files.newBufferedWriter(new File(dir, name + ".vad").toPath(), StandardCharsets.UTF_8)) {
            p.store(w, "stand-in wake-word Vad");
        }
        return true;
    }

    static ObjectDescriptor[] getCompatibleWakeWordVadDescriptors(WakeWordVoiceActivityDetectorProvider self, String dir, String locale, String microphoneName, CodeVersion versionRange) throws IOException {
        List<ObjectDescriptor> out = new ArrayList<>();
        for (Properties p : compatible(dir, ".vad", locale, microphoneName, CodeVersionNatives.text(versionRange), 0)) {
            com.jalmevan.xcalibur.util.Properties d = new com.jalmevan.xcalibur.util.Properties();
            for (String k : p.stringPropertyNames())
                d.setProperty(k, p.getProperty(k));
            out.add(new ObjectDescriptor(d));
        }
        return out.toArray(new ObjectDescriptor[0]);
    }

    static IVoiceActivityDetector getBestCompatibleVadFromWakeWordVadDir(WakeWordVoiceActivityDetectorProvider self, String wakeWordVadDir, String microphoneName, String locale, CodeVersion versionRange, int minimumPostWakeWordListenGeneration) throws IOException {
        List<Properties> found = compatible(wakeWordVadDir, ".vad", locale, microphoneName, CodeVersionNatives.text(versionRange), minimumPostWakeWordListenGeneration);
        return found.isEmpty() ? null : detector(Handles.get(self), found.get(0));
    }

    /** A detector with the parameters of p, remembered with p as its description. */
    private static IVoiceActivityDetector detector(State st, Properties p) {
        IVoiceActivityDetector vad = VoiceActivityDetectorGsmFactory.construct(number(p, "minSpeechMs", 200), number(p, "endSilenceMs", 500), number(p, "timeoutMs", 10000), false);
        if (p.getProperty("sensitivity") != null)
            vad.setSensitivity(Float.parseFloat(p.getProperty("sensitivity")));
        st.described.put(Handles.get(vad), p);
        return vad;
    }

    /** The files of dir ending in ext that are compatible and of at least minGeneration, most compatible first. */
    private static List<Properties> compatible(String dir, String ext, String locale, String mic, String version, int minGeneration) throws IOException {
        List<Properties> out = new ArrayList<>();
        File[] files = (dir == null) ? null : new File(dir).listFiles((d, n) -> n.endsWith(ext));
        if (files == null)
            return out;
        Arrays.sort(files);
        for (File f : files) {
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                p.load(r);
            }
            boolean micFits = Arrays.stream(p.getProperty("microphone", "").split(","))
                    .anyMatch(m -> m.trim().equals("*") || m.trim().equalsIgnoreCase(mic));
            if (localeKey(p.getProperty("locale")).equals(localeKey(locale)) && micFits
                    && (version == null || compare(p.getProperty("codeVersion", "0"), version) <= 0)
                    && number(p, "generation", 0) >= minGeneration)
                out.add(p);
        }
        out.sort(Comparator.<Properties>comparingInt(p -> -number(p, "generation", 0))
                .thenComparing((a, b) -> compare(b.getProperty("codeVersion", "0"), a.getProperty("codeVersion", "0"))));
        return out;
    }

    private static String localeKey(String locale) {
        return (locale == null) ? "" : locale.replace('_', '-').toLowerCase(Locale.ROOT);
    }

    private static int number(Properties p, String key, int dflt) {
        return Integer.parseInt(p.getProperty(key, String.valueOf(dflt)).trim());
    }

    /** Compares versions such as 10.4.1.0 part by part, numerically; missing parts count as 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare((i < x.length) ? Integer.parseInt(x[i]) : 0, (i < y.length) ? Integer.parseInt(y[i]) : 0);
            if (c != 0)
                return c;
        }
        return 0;
    }
}
