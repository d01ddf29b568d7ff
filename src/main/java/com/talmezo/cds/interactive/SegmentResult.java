package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.recognition.IConfidenceGraphIterator;
import com.talmezo.recognition.ResultToken;

/**
 * The SegmentResult class contains the information relating a single-label audio segment in
 * the DSI system (i.e. the part of the audio between the press and release of one label button)
 * with other information including the as yet not applied label, the result tokens and the
 * result label.
 */
public class SegmentResult extends com.jalmevan.xcalibur.itf.RefObject {

    /** The fallback constructor (implemented in C++). */
    protected SegmentResult(long refObj) {
        // Wraps a native object that already exists, given by its handle, without creating a new
        // one.
        super(refObj);
    }

    /** Reads the segment result from the objectInput stream. */
    public SegmentResult(com.jalmevan.xcalibur.base.ObjectInputStream objectInput) {
        // The native side builds the object from the stream and returns its handle, which the base
        // class keeps.
        super(SegmentResult_(objectInput));
    }

    /** Creates the segment result. */
    public SegmentResult(AbstractField field, ResultToken[] resultTokens, LabelIterator speechLabel, int audioId, int resultId, boolean newRecognitionResult, int configurationId, int resultAudioLength, IRuleParse initialParse, IRuleParse correctedParse, float confidence, String partialResultName, LabelIterator correctedLabel, IConfidenceGraphIterator confidenceGraph) {
        // All arguments go to the native side in one call, which returns the handle of the new
        // native object.
        super(SegmentResult_(field, resultTokens, speechLabel, audioId, resultId, newRecognitionResult, configurationId, resultAudioLength, initialParse, correctedParse, confidence, partialResultName, correctedLabel, confidenceGraph));
    }

    // ------------------------------------------------------------------------
    // Native declarations
    private static native long SegmentResult_(com.jalmevan.xcalibur.base.ObjectInputStream objectInput);
    private static native long SegmentResult_(AbstractField field, ResultToken[] resultTokens, LabelIterator speechLabel, int audioId, int resultId, boolean newRecognitionResult, int configurationId, int resultAudioLength, IRuleParse initialParse, IRuleParse correctedParse, float confidence, String partialResultName, LabelIterator correctedLabel, IConfidenceGraphIterator confidenceGraph);

    // Provides access to the audio information (timing and index into the sampleStreams of 
    // the EditableAudioStream of the session).
    public native int getAudioId();
    /**
     * Identifies the recognition result this segment belongs to; the iterator prints it in its
     * error messages.
     */
    public native int getResultId();
    public native int getConfigurationId();
    /**
     * Length of the segment audio in milliseconds, as the iterator uses it when it computes the
     * end frame.
     */
    public native int getResultAudioLength();
    public native LabelIterator getCorrectedLabel();
    public native LabelIterator getLabel();
    /**
     * Absolute start of the segment in milliseconds; the iterator subtracts the stream start from
     * it.
     */
    public native long getStartTime();
    public native float getConfidence();
    public native ResultToken[] getContext();
    public native AbstractField getField();
    public native PartialResultTokenSequence getPartialResultTokenSequence();
    public native Properties getInitialFeatureProperties();
    public native void setLeftContext(ResultToken[] context);
    public native void setAudioId(int audioId);
    public native void setResultId(int resultId);
    public native void setCorrectedLabel(LabelIterator correctedLabel);
    public native void setStartTime(long startTime);
    public native ResultToken[] getResultTokens();
    public native IRuleParse getParse();
    public native IConfidenceGraphIterator getConfidenceGraph();
    public native void saveObject(com.jalmevan.xcalibur.base.ObjectOutputStream objectOutput, com.talmezo.cds.cdslib.CodeVersion codeVersion);
}
