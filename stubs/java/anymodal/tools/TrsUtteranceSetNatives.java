/*
 * Stand-in engine (not product code): TrsUtteranceSet, a list of transcribed utterances.
 * downCaseTransWords names a word list (UTF-8, one word a line; null or "" for none): in a
 * transcription read from STM or TRS, these words (in any case) are written in lower case in the
 * utterance's trans, while its origTrans keeps the text as read; addUtterance takes both as given.
 * adcPath is kept for getAdcPath; feaType, frameSize and decoding are kept and not used here.
 * An utterance has the speaker keys it was given (any number) and is listed under each.
 * Audio files are grouped by name without extension (".../a.wav" and ".../a" are one file) until
 * audioFileExtensionIsMeaningful(true); getAudioFiles lists them so, in order of first use; a null
 * speaker stands for all speakers.
 * STM, one utterance a line: "file channel speakers begin end [<labels>] transcript" (speakers:
 * keys joined with ',', "unknown" if none; channel a number, or a letter A, B, ... read as 1, 2,
 * ...; times in seconds; labels like <o,f0,male>, skipped); lines starting with ";;" and blank
 * lines are skipped.
 * TRS: <Trans audio_filename="file"> elements (anywhere in the document) holding <Turn
 * speaker="speakers" channel="n" startTime="s" endTime="s">transcript</Turn> elements (anywhere
 * inside; speakers as in STM but "" if none; channel defaults to 1; the text's white space is
 * collapsed). Written as <Transcriptions> holding one <Trans> per audio file, in order of first use.
 * Both are written with origTrans and times to the millisecond.
 */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IReader;
import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.tools.TrsUtterance;
import com.jalmevan.xcalibur.tools.TrsUtteranceSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class TrsUtteranceSetNatives {
    private static final Pattern STM_LINE = Pattern.compile(
            "(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)(?:\\s+<[^>\\s]*,[^>\\s]*>)?(?:\\s+(.*))?");

    /** The state of a TrsUtterance. */
    static final class Utterance {
        final String file;
        final int channel;
        final float begin;
        final float end;
        final String origTrans;
        final String trans;
        final List<String> speakers;

        Utterance(String file, int channel, float begin, float end, String origTrans, String trans, List<String> speakers) {
            this.file = file;
            this.channel = channel;
            this.begin = begin;
            this.end = end;
            this.origTrans = origTrans;
            this.trans = trans;
            this.speakers = List.copyOf(speakers);
        }

        String speakerField() {
            return speakers.isEmpty() ? "unknown" : String.join(",", speakers);
        }

        @Override
        public String toString() {
            String s = file + " " + channel + " " + speakerField() + " " + time(begin) + " " + time(end) + " " + origTrans;
            return trans.equals(origTrans) ? s : s + " => " + trans;
        }
    }

    /** The state of a TrsUtteranceSet. */
    static final class UtteranceSet {
        final Set<String> downCaseWords;
        final String downCaseTransWords;
        String adcPath;
        final int feaType;
        final int frameSize;
        final boolean decoding;
        boolean extensionIsMeaningful;
        final List<Utterance> utterances = new ArrayList<>();

        UtteranceSet(String downCaseTransWords, Set<String> downCaseWords, String adcPath, int feaType, int frameSize,
                boolean decoding) {
            this.downCaseTransWords = downCaseTransWords;
            this.downCaseWords = downCaseWords;
            this.adcPath = adcPath;
            this.feaType = feaType;
            this.frameSize = frameSize;
            this.decoding = decoding;
        }

        /** An empty set of the same settings. */
        UtteranceSet subset() {
            UtteranceSet s = new UtteranceSet(downCaseTransWords, downCaseWords, adcPath, feaType, frameSize, decoding);
            s.extensionIsMeaningful = extensionIsMeaningful;
            return s;
        }

        String audioName(String file) {
            int dot = file.lastIndexOf('.');
            boolean hasExtension = dot > Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
            return (extensionIsMeaningful || !hasExtension) ? file : file.substring(0, dot);
        }

        void read(String file, int channel, float begin, float end, String text, List<String> speakers) {
            StringBuilder trans = new StringBuilder();
            for (String w : text.isEmpty() ? new String[0] : text.split(" ")) {
                String lower = w.toLowerCase(Locale.ROOT);
                trans.append(trans.length() == 0 ? "" : " ").append(downCaseWords.contains(lower) ? lower : w);
            }
            utterances.add(new Utterance(file, channel, begin, end, text, trans.toString(), speakers));
        }
    }

    private TrsUtteranceSetNatives() {
    }

    private static String time(float t) {
        return String.format(Locale.ROOT, "%.3f", t);
    }

    private static List<String> speakers(String field) {
        return field.isEmpty() ? List.of() : List.of(field.split(","));
    }

    static long TrsUtteranceSet_(String downCaseTransWords, String adcPath, int feaType, int frameSize, boolean decoding)
            throws IOException {
        Set<String> words = new HashSet<>();
        if (downCaseTransWords != null && !downCaseTransWords.isEmpty())
            for (String w : Files.readAllLines(Path.of(downCaseTransWords), StandardCharsets.UTF_8))
                if (!w.isBlank())
                    words.add(w.trim().toLowerCase(Locale.ROOT));
        return Handles.add(new UtteranceSet(downCaseTransWords, words, adcPath, feaType, frameSize, decoding));
    }

    static void add(TrsUtteranceSet self, TrsUtteranceSet utterances) {
        Handles.<UtteranceSet>get(self).utterances.addAll(List.copyOf(Handles.<UtteranceSet>get(utterances).utterances));
    }

    static int addUtterance(TrsUtteranceSet self, String wavPath, int channel, float begTime, float endTime, String origTrans,
            String trans, String[] speakerKeys) {
        UtteranceSet s = Handles.get(self);
        s.utterances.add(new Utterance(wavPath, channel, begTime, endTime, origTrans, trans,
                (speakerKeys == null) ? List.of() : List.of(speakerKeys)));
        return s.utterances.size() - 1;
    }

    static void audioFileExtensionIsMeaningful(TrsUtteranceSet self, boolean audioFileExtensionIsMeaningful) {
        Handles.<UtteranceSet>get(self).extensionIsMeaningful = audioFileExtensionIsMeaningful;
    }

    static String getAdcPath(TrsUtteranceSet self) {
        return Handles.<UtteranceSet>get(self).adcPath;
    }

    static String[] getAudioFiles(TrsUtteranceSet self, String speaker) {
        UtteranceSet s = Handles.get(self);
        Set<String> files = new LinkedHashSet<>();
        for (Utterance u : s.utterances)
            if (speaker == null || u.speakers.contains(speaker))
                files.add(s.audioName(u.file));
        return files.toArray(new String[0]);
    }

    static String[] getSpeakers(TrsUtteranceSet self) {
        Set<String> speakers = new LinkedHashSet<>();
        for (Utterance u : Handles.<UtteranceSet>get(self).utterances)
            speakers.addAll(u.speakers);
        return speakers.toArray(new String[0]);
    }

    static TrsUtteranceSet getTrsByAudioFile(TrsUtteranceSet self, String audioFile, String speaker) {
        UtteranceSet s = Handles.get(self);
        UtteranceSet sub = s.subset();
        for (Utterance u : s.utterances)
            if (s.audioName(u.file).equals(s.audioName(audioFile)) && (speaker == null || u.speakers.contains(speaker)))
                sub.utterances.add(u);
        return Handles.wrap(TrsUtteranceSet.class, sub);
    }

    static TrsUtteranceSet getTrsBySpeaker(TrsUtteranceSet self, String speaker) {
        UtteranceSet s = Handles.get(self);
        UtteranceSet sub = s.subset();
        for (Utterance u : s.utterances)
            if (u.speakers.contains(speaker))
                sub.utterances.add(u);
        return Handles.wrap(TrsUtteranceSet.class, sub);
    }

    static TrsUtterance getUtterance(TrsUtteranceSet self, int i) {
        return Handles.wrap(TrsUtterance.class, Handles.<UtteranceSet>get(self).utterances.get(i));
    }

    static void readStmInputFile(TrsUtteranceSet self, IReader in) throws IOException {
        UtteranceSet s = Handles.get(self);
        BufferedReader r = Handles.get(in);
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";;"))
                continue;
            Matcher m = STM_LINE.matcher(line);
            if (!m.matches())
                throw new IOException("not an STM line: " + line);
            String channel = m.group(2);
            s.read(m.group(1), Character.isLetter(channel.charAt(0)) ? Character.toUpperCase(channel.charAt(0)) - 'A' + 1
                    : Integer.parseInt(channel), Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)),
                    (m.group(6) == null) ? "" : m.group(6).trim().replaceAll("\\s+", " "), speakers(m.group(3)));
        }
    }

    static void readTrsInputFile(TrsUtteranceSet self, IReader in) throws Exception {
        UtteranceSet s = Handles.get(self);
        BufferedReader r = Handles.get(in);
        NodeList transList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(r))
                .getElementsByTagName("Trans");
        for (int i = 0; i < transList.getLength(); i++) {
            Element trans = (Element) transList.item(i);
            NodeList turns = trans.getElementsByTagName("Turn");
            for (int j = 0; j < turns.getLength(); j++) {
                Element turn = (Element) turns.item(j);
                String channel = turn.getAttribute("channel");
                s.read(trans.getAttribute("audio_filename"), channel.isEmpty() ? 1 : Integer.parseInt(channel),
                        Float.parseFloat(turn.getAttribute("startTime")), Float.parseFloat(turn.getAttribute("endTime")),
                        turn.getTextContent().trim().replaceAll("\\s+", " "), speakers(turn.getAttribute("speaker")));
            }
        }
    }

    static void setAdcPath(TrsUtteranceSet self, String adcPath) {
        Handles.<UtteranceSet>get(self).adcPath = adcPath;
    }

    static int size(TrsUtteranceSet self) {
        return Handles.<UtteranceSet>get(self).utterances.size();
    }

    static void writeStmOutputFile(TrsUtteranceSet self, IWriter out) {
        for (Utterance u : Handles.<UtteranceSet>get(self).utterances)
            out.writeln(u.file + " " + u.channel + " " + u.speakerField() + " " + time(u.begin) + " " + time(u.end) + " " + u.origTrans);
    }

    static void writeTrsOutputFile(TrsUtteranceSet self, IWriter out) {
        List<Utterance> utterances = Handles.<UtteranceSet>get(self).utterances;
        Set<String> files = new LinkedHashSet<>();
        for (Utterance u : utterances)
            files.add(u.file);
        out.writeln("<?xml version=\"1.0\"?>");
        out.writeln("<Transcriptions>");
        for (String file : files) {
            out.writeln("<Trans audio_filename=\"" + xml(file) + "\">");
            for (Utterance u : utterances)
                if (u.file.equals(file))
                    out.writeln("<Turn speaker=\"" + xml(String.join(",", u.speakers)) + "\" channel=\"" + u.channel + "\" startTime=\""
                            + time(u.begin) + "\" endTime=\"" + time(u.end) + "\">" + xml(u.origTrans) + "</Turn>");
            out.writeln("</Trans>");
        }
        out.writeln("</Transcriptions>");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
