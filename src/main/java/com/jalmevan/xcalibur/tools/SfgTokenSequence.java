package com.jalmevan.xcalibur.tools;

/**
 * The tokens of a written form as an SfgTokenizer splits it.
 */
public class SfgTokenSequence extends TokenSequence {
   /**
    * No public constructor; instances only wrap an existing engine handle.
    */
   protected SfgTokenSequence(long handle) { super(handle); }
}
