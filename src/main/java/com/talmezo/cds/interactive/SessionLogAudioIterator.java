package com.talmezo.cds.interactive;

/**
 * Iterator that runs through sample streams in an EditableAudioStream of a SessionLog
 * audio. It only provides not empty SampleStream references in the range of audio
 * segments saved for each result. The segment provided by one call of next can be 
 * provided again from same(). Internally the EditableAudioStream can hold more (empty) 
 * SampleStream instances than provided by the iterator.
 */
public class SessionLogAudioIterator implements java.util.Iterator<com.talmezo.audio.ISampleStream> {

    /**
     * Starts at -1 so the first call of next moves to segment 0, and same() throws until next has
     * been called.
     */
    int                                                 segX_               = -1;       // index of current segment
    com.jalmevan.xcalibur.hmm.LabelIterator       labelIter_;
    SegmentResult[]                                     results_; 
    int                                                 firstAudioId_;
    /**
     * Stays null when the log has no first audio id, so dispose then has nothing to release.
     */
    com.jalmevan.xcalibur.audio.EditableAudioStream eas_;
    int                                                 streamN_;
    /**
     * Padding added after each segment, in whole milliseconds.
     */
    int                                                 streamEndPadding_;


    /**
     * Constructs iterator on the segment information in the SessionLog saved as vector of 
     * SegmentResult and the audio items in the EditableAudioStream of the SessionLog. 
     * The segments will be padded at the end by the passed padding value in seconds. 
     * The first segment the iterator will provide next is the first in the array. Check 
     * after creation if it gives usable sample streams at all by calling hasNext. If there 
     * are 0 segments in the log it has no next item.
     */
    public SessionLogAudioIterator(SessionLog sessionLog, float padding) {
        // Read before the first audio id check, then replaced by an empty array if that check
        // fails, so results_ is never null.
        results_ = sessionLog.getResults();
        if (!sessionLog.hasFirstAudioId()) {
            com.jalmevan.xcalibur.base.Log.getErr().write("WARNING: ignoring pre-CDS-3090 SessionLog\n");
            // With no segments hasNext is false, so the stream fields left unset are never read.
            results_ = new SegmentResult[0];
            return;
        }
        firstAudioId_ = sessionLog.getFirstAudioId();
        eas_ = sessionLog.getAudio();
        streamN_ = eas_.getStreamN();
        
        // Add one millisecond to make it safe against rounding
        streamEndPadding_ = (int)(padding * 1000 + 1); 
    }


    /**
     * Releases only the audio stream; the iterator is unusable after this call.
     */
    public void dispose() {
        if (eas_ != null) eas_.dispose();
    }

    // -- Iterator implementation--
        
    public boolean hasNext() {
        return segX_ + 1 < results_.length;
    }


    public com.talmezo.audio.ISampleStream next() {
        // Moves forward without checking bounds; past the end, same() throws
        // NoSuchElementException.
        segX_++;
        return this.same();
    }


    public void remove() {
        throw new UnsupportedOperationException("Cannot remove segments");
    }


    /**
     * Returns a fresh cut of the current segment on every call. Each result must be disposed by
     * the caller.
     */
    public com.talmezo.audio.ISampleStream same() {
        if (segX_ < 0 || segX_ >= results_.length) {
            throw new java.util.NoSuchElementException("Segment index " + segX_ + " is not in interval [0, " + results_.length + ").");
        }
        SegmentResult segResult = results_[segX_];
        
        // Audio ids count up from the log's first audio id, so the difference is the index of the
        // stream in the audio.
        int streamX = segResult.getAudioId() - firstAudioId_;       
        if (streamX < 0 || streamX >= streamN_) {
            throw new IllegalStateException("Invalid stream index in SegmentResult. SegmentResult resultId=" + segResult.getResultId() + " audioId=" + segResult.getAudioId() + " EAS firstAudioId=" + firstAudioId_ + " streamX=" + streamX + " EAS streamN= " + streamN_);
        }
        
        com.talmezo.audio.ISampleStream sampleStream = eas_.getStream(streamX);
        segResult.getStartTime();
        long streamStartTime = sampleStream.getStartTime();
        // Offset of the segment inside its stream, in milliseconds.
        long startTimeInStream = segResult.getStartTime() - sampleStream.getStartTime(); 
        if (startTimeInStream < 0) {
            throw new IllegalStateException("Invalid startTime in SegmentResult. SegmentResult resultId=" + segResult.getResultId() + " audioId=" + segResult.getAudioId() + " resultStartTime=" + segResult.getStartTime() + " EAS firstAudioId=" + firstAudioId_ + " streamX=" + streamX + " streamStartTime=" + sampleStream.getStartTime());
        }
        
        // cast to int is safe if we are in one stream and it's short
        int begFrame = (int)(startTimeInStream * sampleStream.getFrameRate() / 1000);
        // Example: 3000 ms of audio plus 250 ms padding at 16000 frames per second gives 52000
        // frames after begFrame.
        int endFrame = (int)(begFrame + (segResult.getResultAudioLength() + streamEndPadding_) * (long)sampleStream.getFrameRate() / 1000);
        com.talmezo.audio.ISampleStream res = com.jalmevan.xcalibur.audio.SampleStreamCutter.construct(sampleStream, begFrame, endFrame);
        // The cutter is built before the source stream is disposed.
        sampleStream.dispose();
        
        return res;
    }
    
    /**
     * Nested type that hides java.lang.IllegalStateException inside this class, so the throws
     * above use this subclass.
     */
    public static class IllegalStateException extends java.lang.IllegalStateException {
        private static final long serialVersionUID = 1L;
        public IllegalStateException (String msg) {
            super(msg);
        }
    }
}
