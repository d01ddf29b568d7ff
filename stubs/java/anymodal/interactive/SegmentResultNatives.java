/*
 * Stand-in engine (not product code): SegmentResult, over a Segment state: what it was built with
 * or read from a session log (SessionLogs). A ResultToken's state is its text. The parse is the
 * corrected one if there is one, else the initial one; the partial result token sequence holds the
 * texts of the result tokens; the initial feature properties are the segment's own Properties (empty
 * until set through it). saveObject writes, on the DataOutputStream of the ObjectOutputStream, the
 * code version's text ("" without one), the numbers, flags and names, the result and context token
 * texts and the feature properties, which the (ObjectInputStream) constructor reads back; the field,
 * labels, parses and confidence graph are engine objects of their own and are not saved (read back
 * as null).
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CodeVersionNatives;
import anymodal.tools.Tokens;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.interactive.AbstractField;
import com.talmezo.cds.interactive.SegmentResult;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.recognition.IConfidenceGraphIterator;
import com.talmezo.recognition.ResultToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SegmentResultNatives {
    /** The state of a SegmentResult. */
    static final class Segment {
        int resultId, audioId, configurationId, audioLength;
        long startTime;
        boolean newRecognitionResult;
        float confidence;
        String partialResultName = "";
        List<String> tokens = List.of(), context = List.of();
        AbstractField field;
        LabelIterator label, correctedLabel;
        IRuleParse initialParse, correctedParse;
        IConfidenceGraphIterator confidenceGraph;
        final Map<String, String> featureProperties = new LinkedHashMap<>();

        Segment() {
        }

        /** A result of the stand-in recognizer, as a session log gives it: certain (confidence 1). */
        Segment(int resultId, int audioId, long startTime, int audioLength, List<String> tokens) {
            this.resultId = resultId;
            this.audioId = audioId;
            this.startTime = startTime;
            this.audioLength = audioLength;
            this.tokens = tokens;
            this.confidence = 1f;
        }
    }

    private SegmentResultNatives() {
    }

    private static Segment state(SegmentResult self) {
        return Handles.get(self);
    }

    private static List<String> texts(ResultToken[] tokens) {
        List<String> out = new ArrayList<>();
        if (tokens != null)
            for (ResultToken t : tokens)
                out.add(Handles.get(t));
        return out;
    }

    private static ResultToken[] tokens(List<String> texts) {
        return texts.stream().map(t -> Handles.wrap(ResultToken.class, t)).toArray(ResultToken[]::new);
    }

    static long SegmentResult_(ObjectInputStream objectInput) throws IOException {
        DataInputStream in = Handles.get(objectInput);
        Segment s = new Segment();
        in.readUTF(); // the code version it was saved for: the layout is the same for all
        s.resultId = in.readInt();
        s.audioId = in.readInt();
        s.startTime = in.readLong();
        s.audioLength = in.readInt();
        s.configurationId = in.readInt();
        s.newRecognitionResult = in.readBoolean();
        s.confidence = in.readFloat();
        s.partialResultName = in.readUTF();
        s.tokens = readList(in);
        s.context = readList(in);
        for (int n = in.readInt(); n > 0; n--)
            s.featureProperties.put(in.readUTF(), in.readUTF());
        return Handles.add(s);
    }

    static long SegmentResult_(AbstractField field, ResultToken[] resultTokens, LabelIterator speechLabel, int audioId, int resultId,
            boolean newRecognitionResult, int configurationId, int resultAudioLength, IRuleParse initialParse, IRuleParse correctedParse,
            float confidence, String partialResultName, LabelIterator correctedLabel, IConfidenceGraphIterator confidenceGraph) {
        Segment s = new Segment();
        s.field = field;
        s.tokens = texts(resultTokens);
        s.label = speechLabel;
        s.audioId = audioId;
        s.resultId = resultId;
        s.newRecognitionResult = newRecognitionResult;
        s.configurationId = configurationId;
        s.audioLength = resultAudioLength;
        s.initialParse = initialParse;
        s.correctedParse = correctedParse;
        s.confidence = confidence;
        s.partialResultName = (partialResultName == null) ? "" : partialResultName;
        s.correctedLabel = correctedLabel;
        s.confidenceGraph = confidenceGraph;
        return Handles.add(s);
    }

    static int getAudioId(SegmentResult self) {
        return state(self).audioId;
    }

    static int getResultId(SegmentResult self) {
        return state(self).resultId;
    }

    static int getConfigurationId(SegmentResult self) {
        return state(self).configurationId;
    }

    static int getResultAudioLength(SegmentResult self) {
        return state(self).audioLength;
    }

    static LabelIterator getCorrectedLabel(SegmentResult self) {
        return state(self).correctedLabel;
    }

    static LabelIterator getLabel(SegmentResult self) {
        return state(self).label;
    }

    static long getStartTime(SegmentResult self) {
        return state(self).startTime;
    }

    static float getConfidence(SegmentResult self) {
        return state(self).confidence;
    }

    static ResultToken[] getContext(SegmentResult self) {
        return tokens(state(self).context);
    }

    static AbstractField getField(SegmentResult self) {
        return state(self).field;
    }

    static PartialResultTokenSequence getPartialResultTokenSequence(SegmentResult self) {
        return Handles.wrap(PartialResultTokenSequence.class, new Tokens(state(self).tokens));
    }

    static Properties getInitialFeatureProperties(SegmentResult self) {
        return Handles.wrap(Properties.class, state(self).featureProperties);
    }

    static void setLeftContext(SegmentResult self, ResultToken[] context) {
        state(self).context = texts(context);
    }

    static void setAudioId(SegmentResult self, int audioId) {
        state(self).audioId = audioId;
    }

    static void setResultId(SegmentResult self, int resultId) {
        state(self).resultId = resultId;
    }

    static void setCorrectedLabel(SegmentResult self, LabelIterator correctedLabel) {
        state(self).correctedLabel = correctedLabel;
    }

    static void setStartTime(SegmentResult self, long startTime) {
        state(self).startTime = startTime;
    }

    static ResultToken[] getResultTokens(SegmentResult self) {
        return tokens(state(self).tokens);
    }

    static IRuleParse getParse(SegmentResult self) {
        Segment s = state(self);
        return (s.correctedParse != null) ? s.correctedParse : s.initialParse;
    }

    static IConfidenceGraphIterator getConfidenceGraph(SegmentResult self) {
        return state(self).confidenceGraph;
    }

    static void saveObject(SegmentResult self, ObjectOutputStream objectOutput, CodeVersion codeVersion) throws IOException {
        DataOutputStream out = Handles.get(objectOutput);
        Segment s = state(self);
        out.writeUTF((codeVersion == null) ? "" : CodeVersionNatives.text(codeVersion));
        out.writeInt(s.resultId);
        out.writeInt(s.audioId);
        out.writeLong(s.startTime);
        out.writeInt(s.audioLength);
        out.writeInt(s.configurationId);
        out.writeBoolean(s.newRecognitionResult);
        out.writeFloat(s.confidence);
        out.writeUTF(s.partialResultName);
        writeList(out, s.tokens);
        writeList(out, s.context);
        out.writeInt(s.featureProperties.size());
        for (Map.Entry<String, String> e : s.featureProperties.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue());
        }
    }

    private static void writeList(DataOutputStream out, List<String> list) throws IOException {
        out.writeInt(list.size());
        for (String t : list)
            out.writeUTF(t);
    }

    private static List<String> readList(DataInputStream in) throws IOException {
        List<String> list = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--)
            list.add(in.readUTF());
        return list;
    }
}
