package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * One transcribed utterance of a TrsUtteranceSet: its audio file, channel, times, speakers and
 * transcription.
 */
public class TrsUtterance extends RefObject {
   /**
    * No public constructor; instances only wrap an existing engine handle.
    */
   protected TrsUtterance(long handle) { super(handle); }
   public native String toString();
}
